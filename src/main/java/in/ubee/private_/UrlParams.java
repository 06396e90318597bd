/*
 * Turns a URL's query string into a name-to-value map with Android's Uri parser.
 */
package in.ubee.private_;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Query parameters of a URL.
 */
public final class UrlParams {

    private UrlParams() {}

    /**
     * @return each query parameter name with its first value (decoded); empty for a URL without query
     */
    public static Map<String, String> parse(String url) {
        Map<String, String> params = new HashMap<String, String>();
        Uri uri = Uri.parse(url);
        // Each name comes once; a repeated name, as in a=1&a=2, maps to its first value, 1.
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }
}
