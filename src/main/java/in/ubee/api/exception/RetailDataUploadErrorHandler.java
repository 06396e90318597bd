/*
 * Maps crowd fingerprint upload errors to RetailDataUploadException. shouldHandler accepts only
 * the exact key crowd_fingerprint, and handle throws for whatever key it gets, always with the
 * message Invalid data sent.
 */
package in.ubee.api.exception;

import in.ubee.private_.ErrorHandler;

/**
 * Error handler for handling Retail Data Upload Exception
 */
final class RetailDataUploadErrorHandler extends ErrorHandler {

    @Override
    public void handle(String messageKey) throws RetailDataUploadException {

        // Calling equals on messageKey makes a null key throw NullPointerException before any
        // upload exception is raised.
        if (messageKey.equals(RetailDataUploadException.CROWD_FINGERPRINT_INVALILD)) {
            throw new RetailDataUploadException("Invalid data sent");
        }

        throw new RetailDataUploadException("Invalid data sent");
    }

    @Override
    public boolean shouldHandler(String messageKey) {
        return messageKey.equals(RetailDataUploadException.CROWD_FINGERPRINT);
    }

}
