/*
 * A LocationException that carries only a message.
 */
package in.ubee.private_;

public class InvalidRequestException extends LocationException {
    private static final long serialVersionUID = 1L;

    public InvalidRequestException(String message) {
        super(message);
    }
}
