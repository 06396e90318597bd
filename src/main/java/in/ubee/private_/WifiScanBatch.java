/*
 * A timestamped array of AccessPoint values, built from a ScanBatchProto or from a list of
 * WifiScanResult, and written back with toProto. fromList sorts the access points by their natural
 * order, while fromProto and the constructor keep the order given. toProto and toString both
 * follow the stored order.
 */
package in.ubee.private_;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WifiScanBatch {
    private final long timestamp;
    private final AccessPoint[] accessPoints;

    /**
     * The array is stored as given, not copied, so later changes to it show in this batch.
     */
    public WifiScanBatch(long timestamp, AccessPoint[] accessPoints) {
        this.timestamp = timestamp;
        this.accessPoints = accessPoints;
    }

    public static WifiScanBatch fromProto(ScanBatchProto scanBatch) {
        AccessPoint[] accessPoints = new AccessPoint[scanBatch.getAccessPointCount()];

        for(int i = 0; i < accessPoints.length; ++i)
            accessPoints[i] = AccessPoint.fromProto(scanBatch.getAccessPoint(i));

        return new WifiScanBatch(scanBatch.getTimestamp(), accessPoints);
    }

    /**
     * Every element must be a WifiScanResult, or the cast throws ClassCastException.
     */
    public static WifiScanBatch fromList(List scanResults, long timestamp) {
        AccessPoint[] accessPoints = new AccessPoint[scanResults.size()];

        int i = 0;
        for (Object obj : scanResults) {
            accessPoints[i] = AccessPoint.fromScanResult((WifiScanResult)obj);
            ++i;
        }

        Arrays.sort(accessPoints);

        return new WifiScanBatch(timestamp, accessPoints);
    }

    public ScanBatchProto toProto() {
        List apProtos = new ArrayList<>(accessPoints.length);
        for (AccessPoint accessPoint : accessPoints) apProtos.add(accessPoint.toProto());

        return ScanBatchProto.newBuilder().setTimestamp(timestamp).addAllAccessPoint(apProtos).build();
    }

    @Override
    public String toString() {
        // Example header: "WifiScan with 3 apps in 1500 ms:", then one line for each access point.
        StringBuilder builder = new StringBuilder("WifiScan with " + accessPoints.length + " apps in " + timestamp + " ms:\n");

        for (AccessPoint accessPoint : accessPoints) {
            builder.append(accessPoint.toString());
            builder.append('\n');
        }

        return builder.toString();
    }
}
