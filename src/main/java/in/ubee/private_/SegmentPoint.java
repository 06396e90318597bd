/*
 * Collects the Wi-Fi scan batches and steps for one place, each list kept in insertion order, and
 * converts them to and from the protobuf Point message. fromProto and toProto walk the same two
 * lists in the same order, so a round trip keeps both orders. getSummary reads only the first and
 * last step, and getEnd reads only the last scan.
 */
package in.ubee.private_;

import java.util.ArrayList;
import java.util.List;

/**
 * One point of a crowd-sourcing segment: the Wi-Fi scans heard at a place and the steps walked
 * from it. A point without steps is scan-only.
 */
public class SegmentPoint {

    /**
     * Raw lists: scans holds only WifiScanBatch and steps only Step, as every add and cast here
     * assumes. Any other type would fail with ClassCastException in toProto, getSummary or getEnd.
     * getSteps hands out the live list, so a caller's changes show up here.
     */
    private final List scans = new ArrayList();
    private final List steps = new ArrayList();

    public SegmentPoint() {
    }

    public SegmentPoint(WifiScanBatch scan) {
        scans.add(scan);
    }

    public static SegmentPoint fromProto(CrowdsourcingProtos.Point proto) {
        SegmentPoint point = new SegmentPoint();
        for (Object scan : proto.getScansList()) {
            point.addScan(WifiScanBatch.fromProto((ScanBatchProto) scan));
        }
        for (Object step : proto.getStepsList()) {
            point.addStep(Step.fromProto((StepProto.Step) step));
        }
        return point;
    }

    public CrowdsourcingProtos.Point toProto() {
        CrowdsourcingProtos.Point.Builder builder = CrowdsourcingProtos.Point.newBuilder();
        for (Object scan : scans) {
            builder.addScans(((WifiScanBatch) scan).toProto());
        }
        for (Object step : steps) {
            builder.addSteps(((Step) step).toProto());
        }
        return builder.build();
    }

    public void addScan(WifiScanBatch scan) {
        scans.add(scan);
    }

    public void addStep(Step step) {
        steps.add(step);
    }

    public boolean isScanOnly() {
        return steps.isEmpty();
    }

    public List getSteps() {
        return steps;
    }

    /**
     * The time the steps of this point span.
     */
    public Summary getSummary() {
        // The duration runs from the first step's start to the last step's end, so it is
        // meaningful only when steps are in time order. For example, a first start of 10.0 and a
        // last end of 12.5 give 2.5. With no steps the summary is 0 to 0, a duration of 0.
        return steps.isEmpty() ? new Summary(0, 0)
                : new Summary(((Step) steps.get(0)).getStartTime(), ((Step) steps.get(steps.size() - 1)).getEndTime());
    }

    /**
     * The place this point ends at: a scan-only point with its last scan.
     */
    public SegmentPoint getEnd() {
        // With no scans it returns an empty point rather than null. The returned point holds the
        // same WifiScanBatch object as this one, not a copy.
        return scans.isEmpty() ? new SegmentPoint() : new SegmentPoint((WifiScanBatch) scans.get(scans.size() - 1));
    }

    public static class Summary {
        private final double start;
        private final double end;

        Summary(double start, double end) {
            this.start = start;
            this.end = end;
        }

        public double getDuration() {
            return end - start;
        }
    }
}
