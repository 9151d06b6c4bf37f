/*
 * Creates threads whose names combine the prefix with a counter kept in the inherited AtomicLong,
 * then applies the fixed priority and daemon flag to each thread.
 */
package app.rx.scheduler;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * ThreadFactory that names its daemon threads with a prefix and a running number.
 */
public final class RxThreadFactory extends AtomicLong implements ThreadFactory {
    final String prefix;

    final int priority;

    /**
     * Selects the NonBlockingThread subclass, which adds no behaviour beyond its type.
     */
    final boolean nonBlocking;

    public RxThreadFactory(String prefix) {
        this(prefix, Thread.NORM_PRIORITY, false);
    }

    public RxThreadFactory(String prefix, int priority) {
        this(prefix, priority, false);
    }

    public RxThreadFactory(String prefix, int priority, boolean nonBlocking) {
        this.prefix = prefix;
        this.priority = priority;
        this.nonBlocking = nonBlocking;
    }

    @Override
    public Thread newThread(Runnable r) {
        // incrementAndGet starts at 1, so the first thread from prefix "RxNewThreadScheduler" is
        // "RxNewThreadScheduler-1"; concurrent calls still get distinct numbers.
        String name = prefix + '-' + incrementAndGet();
        Thread t;

        if (nonBlocking) {
            t = new NonBlockingThread(r, name);
        } else {
            t = new Thread(r, name);
        }
        // Throws IllegalArgumentException if priority lies outside MIN_PRIORITY to MAX_PRIORITY,
        // and the constructors do not check it.
        t.setPriority(priority);
        // Daemon threads do not keep the JVM alive after non-daemon threads end.
        t.setDaemon(true);

        return t;
    }

    @Override
    public String toString() {
        return "RxThreadFactory[" + prefix + "]";
    }

    static final class NonBlockingThread extends Thread {

        NonBlockingThread(Runnable run, String name) {
            super(run, name);
        }
    }
}
