/*
 * Parses UTF-8 byte arrays into org.json objects and arrays, and logs a JSON object at debug level
 * with indentation.
 */
package in.ubee.private_;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

    private static final String TAG = LogHelper.tagFor(JsonUtils.class);

    private JsonUtils() {
        // Private contructor to avoid instantiation
    }

    /**
     * Converts the given byte[] to a JSONObject
     */
    public static JSONObject parseObject(byte[] jsonBytes) throws UnsupportedEncodingException, JSONException {
        // The String(byte[], String) constructor is what declares UnsupportedEncodingException;
        // parseArray avoids it by passing a Charset.
        String response = new String(jsonBytes, "UTF-8");
        return new JSONObject(response);
    }

    /**
     * Logs the given JSONObject in a printable way
     */
    public static void logJson(String tag, JSONObject jsonObject) {
        try {
            // toString(1) indents one space per nesting level. If it fails, the compact form is
            // logged as a warning under this class's own tag instead of the caller's.
            Log.d(tag, jsonObject.toString(1));
        } catch (JSONException e) {
            Log.w(TAG, jsonObject.toString());
        }
    }

    /**
     * Converts the given byte[] to a JSONArray
     */
    public static JSONArray parseArray(byte[] jsonBytes) throws JSONException {
        String response = new String(jsonBytes, Charset.forName("UTF-8"));
        return new JSONArray(response);
    }
}
