package in.ubee.private_;

public class MacAddress {

    /**
     * Any character that is not a hex digit reads as 0, so bad characters never throw.
     */
    private static byte parseHexNibble(char hexChar) {
        byte nibble = 0;

        if (('0' <= hexChar) && (hexChar <= '9')) {
            nibble = (byte) (hexChar - '0');
        }
        else if (('a' <= hexChar) && (hexChar <= 'f')) {
            nibble = (byte) (hexChar - 'a' + 10);
        }
        else if (('A' <= hexChar) && (hexChar <= 'F')) {
            nibble = (byte) (hexChar - 'A' + 10);
        }

        return nibble;
    }

    private static byte parseHexByte(char hexCharHigh, char hexCharLow) {
        return (byte) ((parseHexNibble(hexCharHigh) << 4) | parseHexNibble(hexCharLow));
    }

    /**
     * Strings shorter than 17 characters (six pairs with separators, the last at offset 15) give 0.
     */
    public static long parseMacAddress(final String macAddressString) {
        long macAddress = 0;
        if (macAddressString.length() >= 17) {
            for (int iByte = 0; iByte < 6; iByte++) {
                // The mask undoes byte sign extension, so "FF" adds 0xFF rather than -1.
                macAddress = (macAddress << 8) | ((long) parseHexByte(macAddressString.charAt(iByte * 3), macAddressString.charAt(iByte * 3 + 1)) & 0xFFL);
            }
        }
        return macAddress;
    }

    /**
     * <p>Takes a MAC address value and converts it to the text form of a MAC address:
     * six uppercase hex bytes separated by colons.</p>
     *
     * @param macAddress A MAC address in the lower 48 bits of a 64 bit integer
     * @return The formatted MAC address
     */
    public static String formatMacAddress(long macAddress) {
        final StringBuilder macAddressStringBuilder = new StringBuilder();

        // Emits the most significant byte first and ignores bits above 48.
        for (int iByte = 5; iByte >= 0; iByte--) {
            macAddressStringBuilder.append(String.format("%02X", (macAddress >> (iByte * 8)) & 0xFF));
            if (iByte != 0) {
                macAddressStringBuilder.append(':');
            }
        }

        return macAddressStringBuilder.toString();
    }

}
