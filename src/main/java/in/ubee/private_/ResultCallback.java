/*
 * Single-method callback that hands an HTTP task's response to its caller.
 */
package in.ubee.private_;

/**
 * Receives the response of an HTTP task, an error response included.
 */
public interface ResultCallback {
    void onResult(HttpResponse response);
}
