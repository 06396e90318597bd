package in.ubee.private_;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Timestamped set of access points, converted to and from ScanBatchProto.
 */
public class WifiScanBatch {
    private final long timestamp;
    private final AccessPoint[] apps;

    public WifiScanBatch(long timestamp, AccessPoint[] apps) {
        this.timestamp = timestamp;
        this.apps = apps;
    }

    /**
     * Keeps the proto's order; only fromList sorts.
     */
    public static WifiScanBatch fromProto(ScanBatchProto scanBatch) {
        AccessPoint[] apps = new AccessPoint[scanBatch.getAccessPointCount()];

        for(int i = 0; i < apps.length; ++i)
            apps[i] = AccessPoint.fromProto(scanBatch.getAccessPoint(i));

        return new WifiScanBatch(scanBatch.getTimestamp(), apps);
    }

    /**
     * Every element must be a WifiScanResult, or the cast throws ClassCastException.
     */
    public static WifiScanBatch fromList(List scanResults, long timestamp) {
        AccessPoint[] apps = new AccessPoint[scanResults.size()];

        int i = 0;
        for (Object obj : scanResults) {
            apps[i] = AccessPoint.fromScanResult((WifiScanResult)obj);
            ++i;
        }

        // Sorted in AccessPoint's natural order, so equal scans give the same array order.
        Arrays.sort(apps);

        return new WifiScanBatch(timestamp, apps);
    }

    public ScanBatchProto toProto() {
        List apProtos = new ArrayList<>(apps.length);
        for (AccessPoint app : apps) apProtos.add(app.toProto());

        return ScanBatchProto.newBuilder().setTimestamp(timestamp).addAllAccessPoint(apProtos).build();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("WifiScan with " + apps.length + " apps in " + timestamp + " ms:\n");

        for (AccessPoint app : apps) {
            builder.append(app.toString());
            builder.append('\n');
        }

        return builder.toString();
    }
}
