/*
 * API exception for stores that cannot be given. Its only constructor keeps the underlying cause.
 */
package in.ubee.api.exception;

public class StoresUnavailableException extends UbeeAPIException {
    private static final long serialVersionUID = 1L;

    public StoresUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }

}
