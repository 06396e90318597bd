/*
 * Signals that JSON could not be mapped onto a model, carrying a message and optionally the
 * underlying cause.
 */
package in.ubee.models.exceptions;

public class InvalidMappingException extends LoginException {
    private static final long serialVersionUID = -8016750570813760376L;

    public InvalidMappingException(String error) {
        super(error);
    }

    public InvalidMappingException(String message, Exception e) {
        super(message, e);
    }
}
