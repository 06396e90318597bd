/*
 * Base exception for retail map failures; its subclasses separate a missing map from a missing
 * vector image.
 */
package in.ubee.api.exception;

import in.ubee.private_.ErrorHandler;

public class RetailMapException extends UbeeAPIException {
    private static final long serialVersionUID = 7831428233871175099L;

    /**
     * These are constant keys so they can serve as case labels in RetailMapErrorHandler. The
     * handler switches on the two detailed keys, while shouldHandler checks retail_map.
     */
    protected static final String RETAIL_MAP = "retail_map";
    protected static final String RETAIL_MAP_NOT_FOUND_ERROR = "retail_map.not_found";
    protected static final String RETAIL_MAP_VETORIAL_IMAGE_FOUND_ERROR = "retail_map.vectorial_image_not_found";

    public static final ErrorHandler ERROR_HANDLER = new RetailMapErrorHandler();


    public RetailMapException(String message) {
        super(message);
    }


    public RetailMapException(String message, Exception exception) {
        super(message, exception);
    }
}
