package in.ubee.private_;

/**
 * Represents an access point.
 * <p/>
 * The access point is primarily identified by MAC address. Separately,
 * it may also be associated with a signal strength: Signal strength
 * is not considered for equality or for ordering.
 */
public class AccessPoint implements Comparable {

    /**
     * @param macAddress A Media Access Control (MAC) address.
     */
    public AccessPoint(final long macAddress, final int signalStrength) {
        this.macAddress = macAddress;
        this.signalStrength = signalStrength;
    }

    /**
     * @param macAddressString A Media Access Control (MAC) address as a string.
     */
    public AccessPoint(final String macAddressString, final int signalStrength) {
        // Expects six hex pairs at character offsets 0, 3, 6, 9, 12 and 15, as in
        // "00:1A:2B:3C:4D:5E"; the separator characters are never read.
        this(MacAddress.parseMacAddress(macAddressString), signalStrength);
    }

    /**
     * Converts a Protobuf-defined access point into a new object.
     *
     * @param proto A Protobuf-defined access point.
     * @return A new access point.
     */
    public static AccessPoint fromProto(final LocationProtos.AccessPointProto proto) {
        return new AccessPoint(proto.getMac(), proto.getSignalStrength());
    }

    /**
     * Converts an access point heard in a scan into a
     * new object.
     *
     * @param scanResult An access point heard in a scan.
     * @return A new access point.
     */
    public static AccessPoint fromScanResult(final WifiScanResult scanResult) {
        return new AccessPoint(scanResult.getBssid(), scanResult.getLevel());
    }

    /**
     * Compares the MAC addresses of this access point and a
     * given contender.
     *
     * @param compareAccessPoint An access point to be compared.
     * @return Less than, equal to, or greater than zero if this
     * access point is less than, equal to, or greater than the
     * contender.
     */
    public int compareMac(final AccessPoint compareAccessPoint) {
        // Long.signum maps the long difference to -1, 0 or 1, so it fits the int result. The
        // subtraction cannot overflow while both addresses stay within 48 bits, as parseMacAddress
        // produces.
        return Long.signum(macAddress - compareAccessPoint.macAddress);
    }

    /**
     * @return A new Protobuf.
     */
    public LocationProtos.AccessPointProto toProto() {
        return LocationProtos.AccessPointProto.newBuilder().setMac(macAddress).
                setSignalStrength(signalStrength).build();
    }

    /**
     * Compares the MAC addresses of this object and a given
     * access point.
     *
     * @param compareObject An access point to be compared.
     * @return Less than, equal to, or greater than zero if this
     * object is less than, equal to, or greater than the given
     * access point.
     */
    public int compareTo(final Object compareObject) {
        // A null argument fails with NullPointerException in compareMac, and a non-AccessPoint
        // argument fails with ClassCastException.
        final AccessPoint compareAccessPoint = (AccessPoint) compareObject;
        return compareMac(compareAccessPoint);
    }

    /**
     * Compares the MAC addresses of this object with a given object.
     * Strength is not considered.
     *
     * @param object An object to be compared.
     * @return True if the given object is an access point and this
     * object represents the same access point as the given object.
     * Otherwise, false.
     */
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        else if (object == null) {
            return false;
        }
        else if (!(object instanceof AccessPoint)) {
            return false;
        }
        else {
            final AccessPoint compareAccessPoint = (AccessPoint) object;
            // Only the MAC address counts here, so points with different signal strengths are
            // equal. This keeps equals consistent with compareTo and hashCode.
            return (this.compareMac(compareAccessPoint) == 0);
        }
    }

    /**
     * @return A hash code based on the MAC address of this
     * access point.
     */
    public int hashCode() {
        // Folds the high 32 bits into the low 32, as Long.hashCode does. It depends only on the
        // MAC address, as equals requires.
        return (int) (macAddress ^ (macAddress >>> 32)) + 31;
    }

    /**
     * @return A string containing the MAC address and signal
     * strength of this access point.
     */
    public String toString() {
        // Example: "00:1A:2B:3C:4D:5E (-60)".
        return MacAddress.formatMacAddress(macAddress) +
                " (" + signalStrength + ")";
    }

    private final long macAddress;
    private final int signalStrength;
}
