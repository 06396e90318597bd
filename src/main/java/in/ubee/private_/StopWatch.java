/*
 * Starts timing at construction; elapsed gives whole milliseconds since then from the monotonic
 * nanoTime clock.
 */
package in.ubee.private_;

/**
 * Measures the milliseconds since it was made.
 */
public class StopWatch {

    private final long start = System.nanoTime();

    public long elapsed() {
        return (System.nanoTime() - start) / 1000000L;
    }
}
