/*
 * Builds the Authorization header for one endpoint, method, service and region, and keeps no other
 * state between calls. Each sign call stamps the current UTC time, so a signature covers only that
 * moment and the exact headers, query and body hash given. sign does everything in one pass, using
 * hash and hmac for SHA-256 and HMAC-SHA256 over UTF-8 text and format for the UTC timestamps.
 */
package in.ubee.private_;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs an AWS request with Signature Version 4 (HMAC-SHA256): the canonical request (method,
 * path, query, signed headers, body hash) goes into a string to sign under the credential scope
 * date/region/service/aws4_request, signed with the key derived from the secret for that scope.
 */
public class SignatureV4Signer {
    private static final String ALGORITHM = "AWS4-HMAC-SHA256";

    private final URL endpoint;
    private final String method;
    private final String service;
    private final String region;

    public SignatureV4Signer(URL endpoint, String method, String service, String region) {
        this.endpoint = endpoint;
        this.method = method;
        this.service = service;
        this.region = region;
    }

    /**
     * Both checked exceptions are wrapped in IllegalStateException; every Java platform must
     * provide SHA-256 and UTF-8, so the throw is not expected. sign places bodyHash in the
     * canonical request exactly as given.
     */
    public static byte[] hash(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds the x-amz-date and host headers to the given ones and returns the Authorization header
     * value signing them.
     */
    public String sign(Map<String, String> headers, Map<String, String> query, String bodyHash, String accessKey, String secretKey) {
        // One Date feeds both strings, so the header time and the scope date always agree. The
        // long form is 8 digits, T, 6 digits, Z.
        Date now = new Date();
        String amzDate = format("yyyyMMdd'T'HHmmss'Z'", now);
        String date = format("yyyyMMdd", now);
        // These puts change the caller's map, and the request must then be sent with the same
        // x-amz-date and host values. An existing entry of the same name is replaced.
        headers.put("x-amz-date", amzDate);
        headers.put("host", endpoint.getHost());

        // Names are lowercased and sorted by the TreeMap. Two names that differ only in case
        // collapse into one, and the later one in the map's iteration order wins. Values lose
        // outer spaces but keep inner ones.
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            sorted.put(header.getKey().toLowerCase(Locale.US), header.getValue().trim());
        }
        StringBuilder canonicalHeaders = new StringBuilder();
        StringBuilder signedHeaders = new StringBuilder();
        for (Map.Entry<String, String> header : sorted.entrySet()) {
            canonicalHeaders.append(header.getKey()).append(':').append(header.getValue()).append('\n');
            // The same sorted names, joined with semicolons (for example host;x-amz-date), so the
            // list matches canonicalHeaders exactly.
            signedHeaders.append(signedHeaders.length() > 0 ? ";" : "").append(header.getKey());
        }
        StringBuilder canonicalQuery = new StringBuilder();
        if (query != null) {
            // Parameters are sorted by name and written as given, without encoding; a null or
            // empty query gives an empty line.
            for (Map.Entry<String, String> parameter : new TreeMap<String, String>(query).entrySet()) {
                canonicalQuery.append(canonicalQuery.length() > 0 ? "&" : "").append(parameter.getKey()).append('=').append(parameter.getValue());
            }
        }
        // An empty URL path is signed as /.
        String path = endpoint.getPath().isEmpty() ? "/" : endpoint.getPath();
        // canonicalHeaders already ends with a newline, so adding another leaves the blank line
        // between the header block and the signed names.
        String canonicalRequest = method + "\n" + path + "\n" + canonicalQuery + "\n" + canonicalHeaders + "\n" + signedHeaders + "\n" + bodyHash;

        String scope = date + "/" + region + "/" + service + "/aws4_request";
        String stringToSign = ALGORITHM + "\n" + amzDate + "\n" + scope + "\n" + HexUtils.toHex(hash(canonicalRequest));

        // The key is derived by chaining HMACs: the secret prefixed with AWS4 keys the date, that
        // result keys the region, then the service, then aws4_request. The last key signs the
        // string to sign.
        byte[] key = hmac(("AWS4" + secretKey).getBytes(), date);
        key = hmac(key, region);
        key = hmac(key, service);
        key = hmac(key, "aws4_request");
        String signature = HexUtils.toHex(hmac(key, stringToSign));

        // Credential carries the access key and scope, and SignedHeaders names the headers
        // covered; with these the receiving side can rebuild the same signature.
        return ALGORITHM + " Credential=" + accessKey + "/" + scope + ", SignedHeaders=" + signedHeaders + ", Signature=" + signature;
    }

    /**
     * A fresh SimpleDateFormat per call means no formatter is shared between threads. UTC and
     * Locale.US keep the text independent of device settings.
     */
    private static String format(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * A new Mac per call. Any failure, including a key the Mac rejects, is wrapped in
     * IllegalStateException.
     */
    private static byte[] hmac(byte[] key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
