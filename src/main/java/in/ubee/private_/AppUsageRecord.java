/*
 * Holds one heard access point: its BSSID kept as a long id, plus SSID, capabilities, frequency
 * and a timestamp. A record is built from a WifiScanResult or a WifiProtos.AccessPoint, and
 * toProto writes the id back as text through MacAddress.formatMacAddress. Both set methods
 * overwrite every field, so an instance can be refilled in place.
 */
package in.ubee.private_;

public class AppUsageRecord {
    private long id;
    private String ssid;
    private String capabilities;
    private int frequency;
    private long timestamp;

    public AppUsageRecord(long id, String ssid, String capabilities, int frequency, long timestamp) {
        set(id, ssid, capabilities, frequency, timestamp);
    }

    public AppUsageRecord(WifiScanResult scanResult, long timestamp) {
        set(scanResult, timestamp);
    }

    /**
     * The proto's text key is parsed into the numeric id; getKey formats it back to text when the
     * record is written out.
     */
    public static AppUsageRecord fromProto(WifiProtos.AccessPoint accessPoint) {
        long id = MacAddress.parseMacAddress(accessPoint.getKey());
        return new AppUsageRecord(id, accessPoint.getSsid(), accessPoint.getCapabilities(), accessPoint.getFrequency(), accessPoint.getTimestamp());
    }

    public WifiProtos.AccessPoint toProto() {
        return WifiProtos.AccessPoint.newBuilder()
            .setKey(getKey())
            .setSsid(ssid)
            .setCapabilities(capabilities)
            .setFrequency(frequency)
            .setTimestamp(timestamp)
            .build();
    }

    public void set(long id, String ssid, String capabilities, int frequency, long timestamp) {
        this.id = id;
        this.ssid = ssid;
        this.capabilities = capabilities;
        this.frequency = frequency;
        this.timestamp = timestamp;
    }

    /**
     * The record of an access point heard: its SSID, capabilities and frequency.
     */
    public void set(WifiScanResult scanResult, long timestamp) {
        set(MacAddress.parseMacAddress(scanResult.getBssid()), scanResult.getSsid(), scanResult.getCapabilities(), scanResult.getFrequency(), timestamp);
    }

    /**
     * Built from id on every call; no text form of the key is stored.
     */
    public String getKey() {
        return MacAddress.formatMacAddress(id);
    }

    public long getId() {
        return id;
    }

    public String getSsid() {
        return ssid;
    }

    @Override
    public String toString() {
        return getKey() + ": " + getSsid();
    }
}
