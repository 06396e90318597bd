/*
 * API exception for an unusable retail map image. It is built either from a message alone or from
 * a message together with the cause that made the image invalid.
 */
package in.ubee.api.exception;

public class RetailMapImageInvalidException extends UbeeAPIException {
    private static final long serialVersionUID = 1L;

    public RetailMapImageInvalidException(String message) {
        super(message);
    }

    public RetailMapImageInvalidException(String message, Throwable cause) {
        super(message, cause);
    }

}
