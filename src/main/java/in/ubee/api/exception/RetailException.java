/*
 * Base exception for retail lookups. It holds the keys RetailErrorHandler compares against and
 * exposes that handler as ERROR_HANDLER, the only outside route to it, since the handler class is
 * package-private.
 */
package in.ubee.api.exception;

import in.ubee.private_.ErrorHandler;

public class RetailException extends UbeeAPIException {
    private static final long serialVersionUID = 7831428233871175099L;

    protected static final String RETAIL = "retail";
    protected static final String RETAIL_NOT_FOUND_ERROR = "retail.not_found";

    public static final ErrorHandler ERROR_HANDLER = new RetailErrorHandler();


    public RetailException(String message) {
        super(message);
    }


    public RetailException(String message, Exception exception) {
        super(message, exception);
    }
}
