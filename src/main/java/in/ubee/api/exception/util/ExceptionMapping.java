/*
 * Turns any throwable from the SDK's request, retail, map, advertisement and login layers into a
 * UbeeAPIException that callers can show, and logs the resulting message as a warning.
 * parseException is the public entry: it delegates to parseExceptionAux and then logs whatever
 * that returns. parseExceptionAux tests exception families from most to least specific, returning
 * early on the first match. Anything unmatched falls through to a final split into
 * RuntimeException, Error and everything else.
 */
package in.ubee.api.exception.util;

import android.util.Log;

import in.ubee.api.Config;
import in.ubee.api.exception.AdvertisementException;
import in.ubee.api.exception.AdvertisementsUnavailableException;
import in.ubee.api.exception.InvalidAndroidSDKVersion;
import in.ubee.api.exception.MapInvalidImageException;
import in.ubee.api.exception.NetworkUnavailableException;
import in.ubee.api.exception.RetailException;
import in.ubee.api.exception.RetailMapException;
import in.ubee.api.exception.RetailMapImageInvalidException;
import in.ubee.api.exception.RetailMapImageNotFoundException;
import in.ubee.api.exception.RetailMapNotFoundException;
import in.ubee.api.exception.RetailNotFoundException;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.exception.UbeeUnavailableException;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.exceptions.LoginException;
import in.ubee.private_.AdNetworkException;
import in.ubee.private_.AdUnauthorizedException;
import in.ubee.private_.SdkLogger;
import in.ubee.private_.LogHelper;
import in.ubee.private_.RequestException;
import in.ubee.private_.UrlException;

public final class ExceptionMapping {

    /**
     * Log tag, used only when logging an unrecognised throwable.
     */
    private static final String TAG = LogHelper.tagFor(ExceptionMapping.class);

    private ExceptionMapping() {}

    /**
     * Every result is logged through SdkLogger before it is returned, including the generic one
     * built for a null input.
     */
    public static UbeeAPIException parseException(final Throwable exception) {
        final UbeeAPIException ubeeAPIException = parseExceptionAux(exception);
        SdkLogger.warn(ubeeAPIException.getFormattedMessage());
        return ubeeAPIException;
    }

    private static UbeeAPIException parseExceptionAux(Throwable exception) {
        UbeeAPIException ubeeAPIException;
        // A null throwable gives a plain "Undefined Error" with no cause attached.
        if (exception == null) {
            ubeeAPIException = new UbeeAPIException("Undefined Error");
        } else {
            if (exception instanceof Exception) {
                final Exception exc = (Exception) exception;
                // Inside each family the subtypes are tested before that family's generic
                // fallback. For example, an AdNetworkException that is also a UrlException becomes
                // a NetworkUnavailableException rather than a formatted-message wrapper.
                if (exc instanceof InvalidAndroidSDKVersion) {
                    return new UbeeAPIException(RequestException
                            .getFormattedMessage(exc), exc);
                } else if (exc instanceof UrlException) {
                    if (exc instanceof AdNetworkException) {
                        return new NetworkUnavailableException(
                                "The network is unavailable. Connect and try again", exc);
                    } else if (exc instanceof AdUnauthorizedException) {
                        return new UbeeAPIException(
                                "You do not have authorization to access this feature. " +
                                        "Did you put your application id and secret?", exc);
                    } else {
                        // Any other UrlException keeps its cause and uses RequestException's
                        // formatted text as the message.
                        return new UbeeAPIException(RequestException
                                .getFormattedMessage(exc), exc);
                    }
                } else if (exc instanceof RetailException) {
                    if (exc instanceof RetailNotFoundException) {
                        // The retail id is put into the message, so the caller sees which id was
                        // rejected.
                        return new UbeeAPIException("Invalid retail id "
                                + ((RetailNotFoundException) exc).getRetailId());
                    } else {
                        return new UbeeAPIException(
                                "An unregistered retail error was received", exc);
                    }
                } else if (exc instanceof RetailMapException) {
                    if (exc instanceof RetailMapNotFoundException) {
                        return new UbeeAPIException("Invalid retail map id "
                                + ((RetailMapNotFoundException) exc).getRetailMapId());
                    } else if (exc instanceof RetailMapImageNotFoundException) {
                        // A missing map image and an invalid map image (below) both come out as
                        // RetailMapImageInvalidException, so callers can catch one type for both.
                        return new RetailMapImageInvalidException(
                                "No image was found for the selected retail map");
                    } else {
                        return new UbeeAPIException("An unregistered retail map " +
                                "error was received", exc);
                    }
                } else if (exc instanceof MapInvalidImageException) {
                    return new RetailMapImageInvalidException(exc.getMessage(), exc);
                } else if (exc instanceof AdvertisementException) {
                    if (exc instanceof AdvertisementsUnavailableException) {
                        return new UbeeAPIException("No advertisement available to " +
                                "the user at his current position", exc);
                    } else {
                        return new UbeeAPIException("And unregistered advertisement " +
                                "exception was received", exc);
                    }
                } else if (exc instanceof LoginException) {
                    if (exc instanceof InvalidMappingException) {
                        return new UbeeAPIException(exc.getMessage(), exc);
                    } else {
                        return new UbeeAPIException("And unregistered model exception" +
                                " was received", exc);
                    }
                } else if (exc instanceof UbeeAPIException) {
                    // This is tested after all the SDK families, so an exception that already is a
                    // UbeeAPIException passes through unchanged only when no earlier branch
                    // matched it.
                    return (UbeeAPIException) exc;
                }
            }
            // Reached by every Exception that matched no branch above, and by every non-Exception
            // Throwable. A RuntimeException keeps its cause.
            if (exception instanceof RuntimeException) {
                ubeeAPIException = new UbeeAPIException("Critical error occurred ("
                        + RequestException.getFormattedMessage(exception) + ")", (Exception) exception);
            } else if (exception instanceof Error) {
                // The cause parameter is typed Exception, as the cast above shows, so an Error is
                // reported by its message only.
                ubeeAPIException = new UbeeAPIException("Critical error occurred ("
                        + RequestException.getFormattedMessage(exception) + ")");
            } else {
                // Other checked exceptions and throwables are logged with their full stack trace
                // here, because the returned UbeeUnavailableException carries no cause.
                if (Config.logEnabled) {
                    Log.e(TAG, "An unregistered error was received", exception);
                }
                ubeeAPIException = new UbeeUnavailableException("An unregistered error was received" );
            }
        }
        return ubeeAPIException;
    }
}
