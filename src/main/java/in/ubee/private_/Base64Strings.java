/*
 * Converts strings to and from Base64 using android.util.Base64 with NO_WRAP, so encoded output is
 * a single line with no line breaks. Strings become bytes, and decoded bytes become strings,
 * through the platform default charset. The collection methods apply the single-item methods
 * element by element.
 */
package in.ubee.private_;

import android.util.Base64;

import java.util.Collection;

public final class Base64Strings {
    /**
     * Encodes the given string to a base64 string.
     *
     * @param string String to encode
     */
    public static String encode(String string) {
        return encode(string.getBytes());
    }

    /**
     * Encodes the given byte array to a base64 string.
     *
     * @param bytes Array of bytes to encode
     */
    public static String encode(byte[] bytes) {
        // Example: "hi" encodes to "aGk=", padded with = to a multiple of four characters.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Encodes a list of string to a list of base64 encoded strings.
     *
     * @param input  list of strings to encode
     * @param output encoded list of strings, previous values will be cleared
     */
    public static void encodeAll(Collection<String> input, Collection<String> output) {
        // Output is cleared before filling, so it must be a different collection from input.
        output.clear();
        for (String s : input) {
            output.add(encode(s));
        }
    }

    /**
     * Decodes the given base64 encoded string.
     *
     * @param base64 Base64 encoded string
     */
    public static String decode(String base64) {
        return decode(base64.getBytes());
    }

    /**
     * Decodes the given base64 encoded bytes.
     *
     * @param base64 Base64 encoded bytes
     */
    public static String decode(byte[] base64) {
        // Invalid Base64 makes Base64.decode throw IllegalArgumentException.
        return new String(Base64.decode(base64, Base64.NO_WRAP));
    }

    /**
     * Decodes a list of base64 encoded strings to their string representation.
     *
     * @param base64 list of base64 encoded strings
     * @param raw    decoded string values, previous values will be cleared
     */
    public static void decodeAll(Collection<String> base64, Collection<String> raw) {
        // Same rule as encodeAll: raw is cleared first and must differ from base64.
        raw.clear();
        for (String s : base64) {
            raw.add(decode(s));
        }
    }
}
