/*
 * Retail not-found failure with an optional retail id. getRetailId yields an empty string when
 * none was given, which is the case when RetailErrorHandler throws it.
 */
package in.ubee.api.exception;

public class RetailNotFoundException extends RetailException {
    private static final long serialVersionUID = 7841334768060882049L;

    private String mRetailId;


    public RetailNotFoundException(String message) {
        super(message);
    }


    public RetailNotFoundException(String message, String retailId, Exception exception) {
        super(message, exception);
        mRetailId = retailId;
    }


    // Accessors
    public String getRetailId() {
        return (mRetailId != null) ? mRetailId : "";
    }
}
