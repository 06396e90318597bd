/*
 * Retail map not-found failure that can carry the map id. getRetailMapId returns an empty string
 * when the id is null, as it is with the one-argument constructor the handler uses.
 */
package in.ubee.api.exception;

public class RetailMapNotFoundException extends RetailMapException {
    private static final long serialVersionUID = 7841334768060882049L;

    private String mMapRetailId;


    public RetailMapNotFoundException(String message) {
        super(message);
    }


    public RetailMapNotFoundException(String message, String mapRetailId, Exception exception) {
        super(message, exception);
        mMapRetailId = mapRetailId;
    }


    // Accessors
    public String getRetailMapId() {
        return (mMapRetailId != null) ? mMapRetailId : "";
    }
}
