package in.ubee.private_;

/**
 * Usage record keyed by a long id that MacAddress parses from, and formats back to, a string key.
 */
public class AppUsageRecord {
    private long id;
    private String packageName;
    private String version;
    private int category;
    private long timestamp;

    public AppUsageRecord(long id, String packageName, String version, int category, long timestamp) {
        set(id, packageName, version, category, timestamp);
    }

    /**
     * Uses the given timestamp, not one from the proto.
     */
    public AppUsageRecord(WifiScanResult scanResult, long timestamp) {
        set(scanResult, timestamp);
    }

    public static AppUsageRecord fromProto(WifiProtos.AccessPoint appUsage) {
        // The key string is stored only as the parsed id, so getKey returns MacAddress's
        // formatting of it.
        long id = MacAddress.parseMacAddress(appUsage.getKey());
        return new AppUsageRecord(id, appUsage.getPackageName(), appUsage.getVersion(), appUsage.getCategory(), appUsage.getTimestamp());
    }

    public WifiProtos.AccessPoint toProto() {
        return WifiProtos.AccessPoint.newBuilder()
            .setKey(getKey())
            .setPackageName(packageName)
            .setVersion(version)
            .setCategory(category)
            .setTimestamp(timestamp)
            .build();
    }

    public void set(long id, String packageName, String version, int category, long timestamp) {
        this.id = id;
        this.packageName = packageName;
        this.version = version;
        this.category = category;
        this.timestamp = timestamp;
    }

    /**
     * The record of an access point heard: its SSID, capabilities and frequency.
     */
    public void set(WifiScanResult scanResult, long timestamp) {
        set(MacAddress.parseMacAddress(scanResult.getBssid()), scanResult.getSsid(), scanResult.getCapabilities(), scanResult.getFrequency(), timestamp);
    }

    public String getKey() {
        return MacAddress.formatMacAddress(id);
    }

    public long getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public String toString() {
        return getKey() + ": " + getPackageName();
    }
}
