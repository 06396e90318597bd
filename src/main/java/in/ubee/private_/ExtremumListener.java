/*
 * Callback through which HysteresisTracker reports each closed run.
 */
package in.ubee.private_;

/**
 * Receives each run that HysteresisTracker closes.
 */
public interface ExtremumListener {
    void onExtremum(Extremum extremum);
}
