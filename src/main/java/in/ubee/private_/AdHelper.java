/*
 * Static helpers for the ad pipeline. They map a failure to an AdError code and read an optional
 * config object from JSON or from an exception's extras. They also expose native ad content only
 * under a trusted config, and turn a response into the typed ad model, registering it in
 * AdRegistry.
 */
package in.ubee.private_;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.core.AdConfig;
import in.ubee.api.exception.AdvertisementException;
import in.ubee.api.exception.AdvertisementRequestException;
import in.ubee.api.exception.AdvertisementsUnavailableException;
import in.ubee.api.models.Ad;
import in.ubee.api.models.BaseAd;
import in.ubee.api.models.HtmlAd;
import in.ubee.api.models.NativeAd;
import in.ubee.api.models.NotificationAdData;
import in.ubee.models.exceptions.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdHelper {
    private static final String TAG = LogHelper.tagFor(AdHelper.class);

    private AdHelper() {}

    /**
     * Checks run in order and the first match wins; null or any unlisted throwable maps to
     * INTERNAL_ERROR.
     */
    public static AdError toAdError(Throwable th) {
        if (th instanceof AdTimeoutException) {
            return AdError.TIMEOUT;
        } else if (th instanceof AdvertisementRequestException) {
            return AdError.REQUEST_INVALID;
        } else if (th instanceof AdNetworkException) {
            return AdError.NETWORK_NOT_AVAILABLE;
        } else if (th instanceof AdvertisementsUnavailableException) {
            return AdError.NO_FILL;
        } else if (th instanceof AdUnauthorizedException) {
            return AdError.UNAUTHORIZED;
        } else {
            return AdError.INTERNAL_ERROR;
        }
    }

    /**
     * Returns null when the exception has no extras or no config key; a config value that is not a
     * JSON object throws JSONException.
     */
    public static AdConfig configFromException(AdvertisementException ex) throws InvalidMappingException, JSONException {
        JSONObject extras = ex.getExtras();
        AdConfig config = null;
        if (extras != null && extras.has("config")) {
            config = new AdConfig(extras.getJSONObject("config"));
        }
        return config;
    }

    /**
     * Same rule applied to a raw response; a null JSON object yields null.
     */
    public static AdConfig configFromJson(JSONObject json) throws InvalidMappingException, JSONException {
        AdConfig config = null;
        if (json != null && json.has("config")) {
            config = new AdConfig(json.getJSONObject("config"));
        }
        return config;
    }

    /**
     * Content is returned only for a non-null NativeAd under a trusted config. Other ad kinds
     * under a trusted config give null silently. A null or untrusted config logs a warning, and a
     * mapping failure is logged and also gives null.
     */
    public static Ad getAdContent(BaseAd ad, AdConfig config) {
        Ad adContent = null;
        try {
            if (ad != null) {
                if (config != null && config.isTrusted()) {
                    if (ad instanceof NativeAd) {
                        adContent = ((NativeAd) ad).toAd();
                    }
                } else {
                    SdkLogger.warn("You don't have access for the advertisement content");
                }
            }
        } catch (InvalidMappingException ex) {
            SdkLogger.warn(ex.toString());
        }
        return adContent;
    }

    /**
     * Picks the model class from the type, checking display, then native, then notification, and
     * registers each model before returning it. An AdvertisementException from a constructor is
     * rethrown as InvalidMappingException with its cause kept.
     */
    public static BaseAd createAd(JSONObject response, AdType adType) throws InvalidMappingException {
        try {
            BaseAd ad;
            if (adType.isDisplay()) {
                HtmlAd htmlAd = new HtmlAd(response, adType);
                ad = htmlAd;
                AdRegistry.register(htmlAd);
            } else if (adType.isNative()) {
                NativeAd nativeAd = new NativeAd(response, adType);
                ad = nativeAd;

                AdRegistry.register(nativeAd);
            } else if (adType.isNotification()) {
                NotificationAdData notificationAd = new NotificationAdData(response, adType);
                ad = notificationAd;

                AdRegistry.register(notificationAd);
            } else {
                throw new InvalidMappingException("Unsupported AdType received: " + adType);
            }

            return ad;
        } catch (AdvertisementException e) {
            throw new InvalidMappingException(e.getMessage(), e);
        }
    }
}
