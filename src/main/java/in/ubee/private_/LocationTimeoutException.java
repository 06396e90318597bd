/*
 * A checked location error that carries a fixed timeout message and no cause.
 */
package in.ubee.private_;

public class LocationTimeoutException extends LocationException {
    private static final long serialVersionUID = 1L;

    public LocationTimeoutException() {
        super("Location request timed out");
    }
}
