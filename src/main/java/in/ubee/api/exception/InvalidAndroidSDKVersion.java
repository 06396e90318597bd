/*
 * Unchecked exception extending RuntimeException, so callers need not declare it. It carries only
 * the message given by the caller.
 */
package in.ubee.api.exception;

/**
 * The platform is older than the SDK supports.
 */
public class InvalidAndroidSDKVersion extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public InvalidAndroidSDKVersion(String message) {
        super(message);
    }

}
