/*
 * A stateless check that runs before an AdView requests an ad.
 */
package in.ubee.private_;

import in.ubee.api.ads.AdType;
import in.ubee.api.ads.AdView;
import in.ubee.api.exception.AdvertisementRequestException;

/**
 * Checks an {@link AdView} before it requests an ad.
 */
public final class AdRequestValidator {

    private AdRequestValidator() {}

    /**
     * An AdView needs a type, and only in-content types (display banners or native ads) fit in it.
     */
    public static void validate(AdView adView) throws AdvertisementRequestException {
        AdType type = adView.getType();
        if (type == null) {
            throw new AdvertisementRequestException("AdView has no AdType. Set it with ub:ubAdType or setType()");
        }
        // Rejects full-screen and notification types even when they are also display or native,
        // and rejects any type that is neither display nor native.
        if (type.isFullScreen() || type.isNotification() || !(type.isDisplay() || type.isNative())) {
            throw new AdvertisementRequestException("AdType " + type.getValue() + " cannot be shown in an AdView");
        }
    }
}
