/*
 * Exception for failed retail data uploads, carrying the crowd fingerprint error keys and the
 * shared handler that converts them.
 */
package in.ubee.api.exception;

import in.ubee.private_.ErrorHandler;

public class RetailDataUploadException extends UbeeAPIException {
    private static final long serialVersionUID = -1710324745435941671L;

    protected static final String RETAIL_NOT_FOUND_ERROR = "missing_params.retail";
    protected static final String CROWD_FINGERPRINT = "crowd_fingerprint";
    protected static final String CROWD_FINGERPRINT_INVALILD = "crowd_fingerprint.invalid";

    /**
     * The package-private RetailDataUploadErrorHandler is reachable from outside the package only
     * through this single shared instance.
     */
    public static final ErrorHandler ERROR_HANDLER = new RetailDataUploadErrorHandler();


    public RetailDataUploadException(String message) {
        super(message);
    }


    public RetailDataUploadException(String message, Exception exception) {
        super(message, exception);
    }
}
