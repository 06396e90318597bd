/*
 * Produces a lowercase hexadecimal MD5 digest of a string's bytes in the platform default charset.
 * It returns null for null input or when the digest cannot be computed.
 */
package in.ubee.private_;

import android.util.Log;

import java.security.MessageDigest;

/**
 * Utility class to generate md5 hashes
 */
public final class Md5Hasher {

    private static final String TAG = Md5Hasher.class.getSimpleName();

    private Md5Hasher() {
        // utility class, private constructor
    }

    /**
     * Generates an md5 hash for the given input string
     *
     * @param input String to generate the hash for
     */
    public static String md5(String input) {
        String md5 = null;
        if (null != input) {
            try {
                // Create MD5 hash digest
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(input.getBytes());
                byte[] messageDigest = digest.digest();

                // Create Hex String using string builder
                StringBuilder hexString = new StringBuilder();
                for (byte aMessageDigest : messageDigest) {
                    // 0xFF & widens the signed byte to 0..255 before formatting, so byte -85
                    // becomes 171 and prints as ab rather than ffffffab.
                    hexString.append(Integer.toHexString(0xFF & aMessageDigest));
                }
                md5 = hexString.toString();
            } catch (Exception e) {
                // Failures are swallowed: md5 stays null, and the error is logged only when
                // DebugFlags enables logging.
                if (DebugFlags.isLoggingEnabled()) {
                    Log.e(TAG, "Exception on closing MD5 input stream", e);
                }
            }
        }
        return md5;
    }
}
