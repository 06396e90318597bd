/*
 * Three-stage lifecycle of a first scan: not started, underway, done.
 */
package in.ubee.private_;

/**
 * State of a ScanManager's first scan.
 */
public enum ScanState {
    INACTIVE,
    RUNNING,
    FINISHED
}
