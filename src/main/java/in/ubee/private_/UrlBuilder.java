/*
 * Builds request URLs in two ways. An instance wraps an Android Uri.Builder parsed from a URL and
 * renders it in toString, while the static appendParams appends URL-encoded query parameters to a
 * string. Arrays and collections become one parameter whose encoded items are joined by commas.
 */
package in.ubee.private_;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UrlBuilder {

    private final Uri.Builder builder;

    public UrlBuilder() {
        this.builder = new Uri.Builder();
    }

    public UrlBuilder(String url) {
        this.builder = (Uri.parse(url)).buildUpon();
    }

    public static String encode(String value) throws UnsupportedEncodingException {
        // Form encoding turns a space into + and a comma in a value into %2C, so a value's comma
        // is not mistaken for the list separator.
        return URLEncoder.encode(value, "UTF-8");
    }

    public static String appendParams(String url, HashMap params) throws UnsupportedEncodingException {

        StringBuilder builder = new StringBuilder(url);

        // Parameters follow the HashMap's iteration order, which is not the insertion order.
        Set<Map.Entry<String,Object>> entrySet = params.entrySet();

        for(Map.Entry<String, Object> entry : entrySet) {
            String key = entry.getKey();
            Object value = entry.getValue();

            // Empty arrays and collections add nothing; any other value is written through its
            // toString.
            if(value.getClass().isArray()) {
                Object[] values = (Object[])value;

                if(values.length > 0) {
                    // Example: ids set to [1, 2] gives ?ids=1,2, with the commas written
                    // unencoded.
                    appendArray(builder, values, key);
                }

            } else if(value instanceof Collection) {
                Collection values = (Collection)value;

                if(values.size() > 0) {
                    appendCollection(builder, values, key);
                }

            } else {
                // Uses ? for the first parameter and & afterwards, including when the given URL
                // already has a query.
                builder.append(builder.toString().contains("?") ? "&" : "?");
                builder.append(String.format("%s=%s", encode(key), encode(value.toString())));
            }

        }

        return builder.toString();
    }

    private static void appendCollection(StringBuilder builder, Collection collection, String name) throws UnsupportedEncodingException {
        builder.append(builder.toString().contains("?") ? "&" : "?");
        builder.append(encode(name)).append("=");

        int size = collection.size();
        int index = 0;
        Iterator iterator = collection.iterator();

        while(iterator.hasNext()) {
            Object item = iterator.next();

            // Null items are skipped without a placeholder.
            if(item != null) {
                builder.append(encode(item.toString()));

                // No comma goes after the last position, and index counts every item, null ones
                // included.
                if(index+1 != size) {
                    builder.append(',');
                }
            }

            index++;
        }

    }

    static void appendArray(StringBuilder builder, Object[] array, String name) throws UnsupportedEncodingException {
        builder.append(builder.toString().contains("?") ? "&" : "?");
        builder.append(encode(name)).append("=");

        int length = array.length;

        for(int index = 0; index < length; index++) {
            Object item = array[index];
            if(item != null) {
                builder.append(encode(item.toString()));

                if(index+1 != length) {
                    builder.append(',');
                }
            }
        }

    }

    /**
     * Renders the parsed Uri; nothing in this class changes builder after construction.
     */
    public String toString() {
        return builder.build().toString();
    }
}
