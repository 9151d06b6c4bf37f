package app.rx.scheduler;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;

/**
 * Common base class for the scheduling of a runnable via an Executor,
 * which is canceled/disposed by using the Future mechanism.
 */
abstract class FutureDisposable extends AtomicReference<Future<?>> implements Disposable {

    /**
     * FINISHED and DISPOSED are sentinel futures compared by identity; they are never run.
     */
    protected static final FutureTask<Void> FINISHED;

    protected static final FutureTask<Void> DISPOSED;
    static {
        Runnable emptyRunnable = Functions.EMPTY_RUNNABLE;
        FINISHED = new FutureTask<>(emptyRunnable, null);
        DISPOSED = new FutureTask<>(emptyRunnable, null);
    }

    protected final Runnable runnable;

    /**
     * The running thread sets this, so a dispose from inside the task does not interrupt its own
     * thread.
     */
    protected Thread runner;

    FutureDisposable(Runnable runnable) {
        this.runnable = runnable;
    }

    /**
     * Atomically sets the task's future, or cancels the given future
     * if this task has already been disposed.
     * @param future the future to set
     */
    public final void setFuture(Future<?> future) {
        for (; ; ) {
            Future<?> current = get();
            if (current == FINISHED) {
                return;
            }
            if (current == DISPOSED) {
                // Disposed before the future arrived: cancel it now, interrupting only when
                // another thread is running the task.
                future.cancel(runner != Thread.currentThread());
                return;
            }
            // If dispose or completion changed the state since the read, loop and re-check.
            if (compareAndSet(current, future)) {
                return;
            }
        }
    }

    @Override
    public final void dispose() {
        Future<?> current = get();
        if (current != FINISHED && current != DISPOSED) {
            // Only the thread that wins the swap cancels, so the future is cancelled at most once.
            // A null value means no future has been set yet.
            if (compareAndSet(current, DISPOSED)) {
                if (current != null) {
                    current.cancel(runner != Thread.currentThread());
                }
            }
        }
    }

    @Override
    public final boolean isDisposed() {
        // A task that has completed also reports itself as disposed.
        Future<?> current = get();
        return current == FINISHED || current == DISPOSED;
    }
}
