/*
 * Static factories for common request header maps (JSON, browser-like, Basic auth and accept-all),
 * plus a media type matcher and the client-credentials form body.
 */
package in.ubee.private_;

import android.content.Context;
import android.util.Base64;

import java.util.HashMap;

/**
 * Every factory returns a new mutable map.
 */
public final class HttpHeaders {



    public static HashMap jsonHeaders() {

        final HashMap headers = new HashMap();

        headers.put("Accept", "application/json");

        return headers;
    }

    public static HashMap browserHeaders(Context context) {

        final HashMap headers = new HashMap();

        headers.put("Accept", "text/html");
        // UserAgent.getUserAgent may block on its first call while it loads the value.
        headers.put("User-Agent", UserAgent.getUserAgent(context));

        return headers;
    }


    public static HashMap basicAuthHeaders(String user, String pass) {

        final HashMap headers = new HashMap();

        // Example: user a and pass b give a:b, which encodes to YTpi, so the header is Basic YTpi.
        // The bytes use the platform default charset.
        final String usernamePassword = user + ":" + pass;
        // NO_WRAP keeps the header value on one line.
        final String authString = "Basic " + Base64.encodeToString(usernamePassword.getBytes(), Base64.NO_WRAP);

        headers.put("Authorization", authString);
        // Pairs with clientCredentialsBody, which is form-encoded.
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

        return headers;
    }

    public static HashMap acceptAllHeaders() {
        HashMap headers = new HashMap();
        headers.put("Accept", "*/*");
        return headers;
    }

    public static boolean mimeMatches(String acceptContentType, String contentType) {

        // Both arguments need a slash; without one, index 1 is out of range and the call throws.
        final String[] acceptType = acceptContentType.split("/");
        final String[] type = contentType.split("/");

        if (acceptType[0].contains("*")) {
            acceptType[0] = acceptType[0].replace("*", ".*");
        }

        if (acceptType[1].contains("*")) {
            acceptType[1] = acceptType[1].replace("*", ".*");
        }

        // both the type and the subtype must match the accepted pattern
        return type[0].matches(acceptType[0]) && type[1].matches(acceptType[1]);
    }

    public static String clientCredentialsBody() {
        return "grant_type=client_credentials";
    }

}
