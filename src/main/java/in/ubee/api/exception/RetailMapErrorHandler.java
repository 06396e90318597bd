/*
 * Converts retail map error keys into exceptions: shouldHandler accepts only retail_map, and
 * handle always throws.
 */
package in.ubee.api.exception;

import in.ubee.private_.ErrorHandler;

/**
 * Error handler for handling RetailMap Exception
 */
final class RetailMapErrorHandler extends ErrorHandler {

    @Override
    public void handle(String messageKey) throws RetailMapException {

        // Exact matches decide the type: retail_map.not_found gives RetailMapNotFoundException,
        // retail_map.vectorial_image_not_found gives RetailMapImageNotFoundException, and anything
        // else gives a plain RetailMapException with an empty message. A null key throws
        // NullPointerException from the switch.
        switch (messageKey) {
            case RetailMapException.RETAIL_MAP_NOT_FOUND_ERROR:
                throw new RetailMapNotFoundException("Retail map not found");
            case RetailMapException.RETAIL_MAP_VETORIAL_IMAGE_FOUND_ERROR:
                throw new RetailMapImageNotFoundException("RetailMap image not found");
            default:
                throw new RetailMapException("");
        }
    }

    @Override
    public boolean shouldHandler(String messageKey) {
        return messageKey.equals(RetailMapException.RETAIL_MAP);
    }

}
