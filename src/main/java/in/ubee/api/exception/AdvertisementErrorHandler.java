/*
 * Turns an advertisement error key into a typed exception. shouldHandler claims the three
 * advertisement keys, and handle always throws, picking the subclass by the exact key.
 */
package in.ubee.api.exception;

import in.ubee.private_.ErrorHandler;

/**
 * Error handler for handling Advertisement Exception
 */
final class AdvertisementErrorHandler extends ErrorHandler {

    @Override
    public void handle(String messageKey) throws AdvertisementException {

        // A String switch compares with equals and throws NullPointerException on a null key.
        // Default, though listed first, only catches unlisted keys; for example, foo becomes an
        // AdvertisementException with the message Advertisement request error: foo.
        switch (messageKey) {
            default:
                throw new AdvertisementException("Advertisement request error: " + messageKey);
            case AdvertisementException.ADVERTISEMENT_UNAVAILABLE:
                throw new AdvertisementsUnavailableException();
            case AdvertisementException.AVERTISEMENT_INVALID_AD_TYPE:
                throw new AdvertisementRequestException("Invalid AdType requested");
            case AdvertisementException.AVERTISEMENT_INVALID_APP:
                throw new AdvertisementException("Invalid application");
        }
    }

    @Override
    public boolean shouldHandler(String messageKey) {
        return messageKey.equals(AdvertisementException.ADVERTISEMENT) || messageKey.equals(AdvertisementException.ADVERTISEMENT_IMAGE_TOKEN) || messageKey.equals(AdvertisementException.ADVERTISEMENT_CLICK_TOKEN);
    }

}
