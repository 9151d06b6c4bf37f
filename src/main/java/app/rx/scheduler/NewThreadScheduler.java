package app.rx.scheduler;

import java.util.concurrent.ThreadFactory;

import io.reactivex.Scheduler;

/**
 * Scheduler whose workers each run on their own executor created from the thread factory.
 */
public final class NewThreadScheduler extends Scheduler {
    private static final String THREAD_NAME_PREFIX = "RxNewThreadScheduler";
    /**
     * For example, rx2.newthread-priority=20 is clamped to 10, and an unset property gives 5.
     */
    private static final RxThreadFactory DEFAULT_THREAD_FACTORY;

    static {
        // The priority comes from a system property, clamped to the valid thread priority range
        DEFAULT_THREAD_FACTORY =
                new RxThreadFactory(THREAD_NAME_PREFIX, Math.max(Thread.MIN_PRIORITY,
                        Math.min(Thread.MAX_PRIORITY, Integer.getInteger("rx2.newthread-priority", Thread.NORM_PRIORITY))));
    }

    final ThreadFactory threadFactory;

    public NewThreadScheduler() {
        this(DEFAULT_THREAD_FACTORY);
    }

    public NewThreadScheduler(ThreadFactory threadFactory) {
        this.threadFactory = threadFactory;
    }

    @Override
    public Scheduler.Worker createWorker() {
        // Each worker builds its own executor from the shared factory; disposing one worker shuts
        // down only that worker's executor.
        return new NewThreadWorker(threadFactory);
    }
}
