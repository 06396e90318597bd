/*
 * Retail map failure thrown when the map's vector image is not found.
 */
package in.ubee.api.exception;

public class RetailMapImageNotFoundException extends RetailMapException {

    private static final long serialVersionUID = -5522034854584099318L;

    public RetailMapImageNotFoundException(String message) {
        super(message);
    }

}
