/*
 * Lifecycle states of a request: inactive, canceled or finished.
 */
package in.ubee.private_;

public enum RequestState {
    INACTIVE, CANCELED, FINISHED
}
