/*
 * Advertisement failure used when no ad can be served. It always carries the same fixed message.
 */
package in.ubee.api.exception;

public class AdvertisementsUnavailableException extends AdvertisementException {
    private static final long serialVersionUID = 1L;

    public AdvertisementsUnavailableException() {
        super("No advertisement available");
    }

}
