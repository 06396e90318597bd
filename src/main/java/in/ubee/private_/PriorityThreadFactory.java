/*
 * Creates non-daemon threads at normal priority with numbered names, for use by an executor.
 */
package in.ubee.private_;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory for threads with NORMAL priority
 */
public class PriorityThreadFactory implements ThreadFactory {

    /**
     * Shared by all factories, so each factory gets its own pool number. The first factory built
     * with "Net" names its threads Net Pool-1-thread-1 and Net Pool-1-thread-2, and a second one
     * starts at Net Pool-2-thread-1.
     */
    private static final AtomicInteger poolCount = new AtomicInteger(1);
    private final ThreadGroup group;
    private final AtomicInteger threadCount = new AtomicInteger(1);
    private final String namePrefix;

    public PriorityThreadFactory(String name) {
        SecurityManager securityManager = System.getSecurityManager();
        group = securityManager != null ? securityManager.getThreadGroup() :
                Thread.currentThread().getThreadGroup();
        namePrefix = name + " Pool-" + poolCount.getAndIncrement() + "-thread-";
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread th = new Thread(group, r, namePrefix + threadCount.getAndIncrement(), 0);
        // A new Thread inherits daemon status and priority from the thread that creates it, so
        // both are reset here.
        if (th.isDaemon()) {
            th.setDaemon(false);
        }
        if (th.getPriority() != Thread.NORM_PRIORITY) {
            th.setPriority(Thread.NORM_PRIORITY);
        }

        return th;
    }
}
