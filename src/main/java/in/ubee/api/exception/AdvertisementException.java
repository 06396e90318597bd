/*
 * Base exception for advertisement request failures. It also holds the error keys its handler
 * matches and exposes that handler as ERROR_HANDLER.
 */
package in.ubee.api.exception;

import in.ubee.private_.ErrorHandler;

public class AdvertisementException extends UbeeAPIException {
    private static final long serialVersionUID = 841726579282987656L;

    /**
     * These are compile-time String constants, which the handler's switch needs for its case
     * labels; protected limits them to subclasses and this package.
     */
    protected static final String ADVERTISEMENT = "advertisement";
    protected static final String ADVERTISEMENT_UNAVAILABLE = "advertisement.no_ad_available";
    protected static final String ADVERTISEMENT_IMAGE_TOKEN = "adv_img_view_token";
    protected static final String ADVERTISEMENT_CLICK_TOKEN = "adv_clk_token";

    protected static final String AVERTISEMENT_INVALID_APP = "advertisement.invalid_app";
    protected static final String AVERTISEMENT_INVALID_AD_TYPE = "advertisement.invalid_style_type";

    /**
     * One shared handler instance. Its class is package-private, so code outside this package
     * reaches it only through this field.
     */
    public static final ErrorHandler ERROR_HANDLER = new AdvertisementErrorHandler();


    public AdvertisementException(String message) {
        super(message);
    }


    public AdvertisementException(String message, Exception exception) {
        super(message, exception);
    }
}
