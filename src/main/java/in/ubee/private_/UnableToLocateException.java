/*
 * A LocationException subtype that carries only a message.
 */
package in.ubee.private_;

public class UnableToLocateException extends LocationException {
    private static final long serialVersionUID = 1L;

    public UnableToLocateException(String message) {
        super(message);
    }
}
