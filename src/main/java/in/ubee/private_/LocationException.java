/*
 * Exception type for location errors, plus a shared ErrorHandler. The handler accepts only errors
 * whose type is exactly "location" and turns each server error code into a thrown exception.
 */
package in.ubee.private_;

import in.ubee.api.exception.UbeeAPIException;

/**
 * Location exception, with a handler that maps server location error codes to exceptions.
 */
public class LocationException extends UbeeAPIException {

    public static final ErrorHandler handler = new ErrorHandler(){
        @Override
        public void handle(String errorCode) throws UnableToLocateException, InvalidRequestException, LocationTimeoutException {

            // handle never returns normally: every branch throws. Internal server errors and
            // unrecognised codes are both reported as InvalidRequestException, and timeouts as
            // LocationTimeoutException.
            switch(errorCode) {
                case "location.unimplemented_http_method":
                    throw new InvalidRequestException("Invalid HTTP Request");

                case "location.request_invalid":
                    throw new InvalidRequestException("Invalid Location Request");

                case "location.unable_to_locate":
                    throw new UnableToLocateException("Unable to locate");

                case "location.timeout":
                   throw new LocationTimeoutException();

                case "location.internal_server_error":
                    throw new InvalidRequestException("Internal Server Error");

                default:
                    throw new InvalidRequestException("Unregistered Error");
            }
        }

        @Override
        public boolean shouldHandler(String errorType){
            // The comparison is exact and case-sensitive.
            return errorType.equals("location");
        }
    };

    public LocationException(String message) {
        super(message);
    }
}
