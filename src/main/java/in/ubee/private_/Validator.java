/*
 * Static checks shared across the code: null and emptiness tests for strings, collections and
 * maps, and argument guards that put the argument's name in the exception message. It also has
 * thread checks based on the current Looper and an API level test. The check methods throw
 * NullPointerException, IllegalArgumentException or RuntimeException. The is methods only return
 * booleans and treat null as empty.
 */
package in.ubee.private_;

import android.os.Build;
import android.os.Looper;
import android.webkit.URLUtil;

import java.util.Collection;
import java.util.Map;

public abstract class Validator {

    /**
     * Checks if the given object is null
     *
     * @param value        Value to be compared to null.
     * @param argumentName Name of the argument used to throw the exception.
     */
    public static void checkNotNull(Object value, String argumentName) {
        if (value == null) {
            throw new NullPointerException("Argument '" + argumentName + "' cannot be null");
        }
    }

    /**
     * Checks if the given url is a valid url
     *
     * @param urlValue     Value to be verified.
     * @param argumentName Name of the argument used to throw the exception.
     */
    public static void checkUrl(String urlValue, String argumentName) {
        // Running checkNotEmpty first means null or empty input gets the "null or empty"
        // IllegalArgumentException. URLUtil.isValidUrl is only ever given a non-empty string.
        checkNotEmpty(urlValue, argumentName);
        if (!URLUtil.isValidUrl(urlValue)) {
            throw new IllegalArgumentException("Url argument '" + argumentName + "' is invalid");
        }
    }

    /**
     * Check if the given collection is empty.
     *
     * @param values Collection to be tested.
     */
    public static boolean isEmpty(Collection values) {
        return values == null || values.size() == 0;
    }

    /**
     * Check if the given map is empty.
     *
     * @param values Map to be tested.
     */
    public static boolean isEmpty(Map values) {
        return values == null || values.size() == 0;
    }

    /**
     * Check if the given strings are not null or empty
     *
     * @param values Strings to be tested.
     */
    public static boolean allNotEmpty(final String... values) {
        // Passing no strings, or a null array, counts as failure. allNotEmpty("a", "") is false at
        // the second value, and allNotEmpty("a", "b") is true.
        if (values == null || values.length == 0) {
            return false;
        }
        for (String value : values) {
            if (Validator.isEmpty(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check that the given value is not null or empty and throws and exception
     * if its empty.
     *
     * @param value        Value to be compared to null.
     * @param argumentName Name of the argument used to throw the exception.
     */
    public static void checkNotEmpty(String value, String argumentName) {
        if (isEmpty(value)) {
            throw new IllegalArgumentException("Argument '" + argumentName + "' cannot be null or empty");
        }
    }

    /**
     * Check if the given string is null or empty.
     *
     * @param value Value to be tested.
     */
    public static boolean isEmpty(String value) {
        // Only length 0 counts as empty; a string of spaces is not empty.
        return value == null || value.length() == 0;
    }

    /**
     * Checks that the caller thread IS the ui-thread.
     *
     * @param message Message to be printed in the exception if this is not
     *                executed on the Ui Thread.
     */
    public static void checkUiThread(String message) {
        // Both thread checks rely on isUiThread, so threads without a Looper pass checkNotUiThread
        // and fail checkUiThread.
        if (!isUiThread()) {
            throw new RuntimeException("[" + message + "] You need to be on the UI Thread to perform this operation");
        }
    }

    /**
     * Checks that the caller thread IS NOT the ui-thread.
     *
     * @param message Message to be printed in the exception if this is executed on the Ui Thread.
     */
    public static void checkNotUiThread(String message) {
        if (isUiThread()) {
            throw new RuntimeException("[" + message + "] You can't execute this operation on the UI Thread");
        }
    }

    /**
     * Returns whether the caller thread is the ui-thread.
     */
    public static boolean isUiThread() {
        // A thread that never prepared a Looper gets null from myLooper, which the main Looper
        // never equals, so such threads count as not the UI thread.
        return Looper.getMainLooper().equals(Looper.myLooper());
    }

    /**
     * Check the current API version and return true if
     * it's above Froyo.
     *
     * @return true if the current Api is above
     * Froyo otherwise false.
     */
    public static boolean isAboveFroyo() {
        // FROYO is API 8, so this is true from API 9 onward.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO;
    }
}
