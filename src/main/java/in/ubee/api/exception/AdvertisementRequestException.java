/*
 * Advertisement failure for a bad request, thrown by the advertisement handler when the key
 * reports an invalid ad type; the constructors only forward to AdvertisementException.
 */
package in.ubee.api.exception;

public class AdvertisementRequestException extends AdvertisementException {
    private static final long serialVersionUID = -7012442823974304425L;


    public AdvertisementRequestException(String message) {
        super(message);
    }


    public AdvertisementRequestException(String message, Exception exception) {
        super(message, exception);
    }
}
