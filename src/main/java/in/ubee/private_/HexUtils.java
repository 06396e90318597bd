/*
 * Turns a byte array into a lowercase hex string with two characters per byte.
 */
package in.ubee.private_;

import java.util.Locale;

public class HexUtils {

    public static String toHex(byte[] bytes) {

        StringBuilder builder = new StringBuilder(bytes.length * 2);

        for (byte b : bytes) {
            String hex = Integer.toHexString(b);

            // Integer.toHexString sign-extends negative bytes, so -128 becomes ffffff80 and is
            // trimmed to its last two characters, 80. A one-digit result, such as a for 10, gets a
            // leading zero.
            if (hex.length() == 1) {
                builder.append("0");
            } else if(hex.length() == 8) {
                hex = hex.substring(6);
            }

            builder.append(hex);
        }

        return builder.toString().toLowerCase(Locale.getDefault());
    }

}
