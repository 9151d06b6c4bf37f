/*
 * Wraps a task for an executor and keeps three atomic slots: parent container, Future and running
 * thread. Run, dispose and setFuture can race, so each changes a slot only by compareAndSet to a
 * marker object, and the first to succeed decides the outcome. A dispose that comes before the
 * future makes setFuture cancel it. A finished run removes itself from the parent unless dispose
 * already did.
 */
package app.rx.scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReferenceArray;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableContainer;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Represents an Runnable task with lifecycle and resource tracking capability.
 */
public final class ScheduledRunnable extends AtomicReferenceArray<Object> implements Runnable, Callable<Object>, Disposable {
    /**
     * Markers are compared by identity and never equal a real parent, Future or thread.
     */
    static final Object DISPOSED = new Object();
    static final Object CANCELLED = new Object();
    static final Object INTERRUPTED = new Object();
    static final Object FINISHED = new Object();

    static final int PARENT_INDEX = 0;
    static final int FUTURE_INDEX = 1;
    static final int THREAD_INDEX = 2;

    final Runnable task;

    public ScheduledRunnable(Runnable task, DisposableContainer parent) {
        // Three slots, one for each index constant below.
        super(3);
        this.task = task;
        // lazySet is enough because no other thread holds this object yet.
        this.lazySet(PARENT_INDEX, parent);
    }

    public void setFuture(Future<?> future) {
        for (; ; ) {
            Object o = get(FUTURE_INDEX);
            if (o == FINISHED) {
                return;
            }
            if (o == CANCELLED) {
                // CANCELLED means the task disposed itself on its own thread, so it is cancelled
                // without interrupt. INTERRUPTED below means another thread disposed it.
                future.cancel(false);
                return;
            }
            if (o == INTERRUPTED) {
                future.cancel(true);
                return;
            }
            if (compareAndSet(FUTURE_INDEX, o, future)) {
                return;
            }
        }
    }

    @Override
    public Object call() {
        run();
        return null;
    }

    @Override
    public void dispose() {
        for (; ; ) {
            Object o = get(FUTURE_INDEX);
            if (o == FINISHED || o == CANCELLED || o == INTERRUPTED) {
                break;
            }
            // A task disposing itself from inside run must not interrupt its own thread, so it
            // records CANCELLED; any other caller records INTERRUPTED and cancels with interrupt.
            boolean mayInterruptIfRunning = get(THREAD_INDEX) != Thread.currentThread();

            Object newO;

            if (mayInterruptIfRunning) {
                newO = INTERRUPTED;
            } else {
                newO = CANCELLED;
            }

            if (compareAndSet(FUTURE_INDEX, o, newO)) {
                // o is null when dispose comes before setFuture; setFuture then sees the marker
                // and cancels the future itself.
                if (o != null) {
                    ((Future<?>)o).cancel(mayInterruptIfRunning);
                }
                break;
            }
        }

        for (; ; ) {
            Object o = get(PARENT_INDEX);
            // A null parent means there is no container to notify.
            if (o == FINISHED || o == DISPOSED || o == null) {
                break;
            }
            if (compareAndSet(PARENT_INDEX, o, DISPOSED)) {
                ((DisposableContainer)o).delete(this);
                break;
            }
        }
    }

    @Override
    public boolean isDisposed() {
        Object o = get(PARENT_INDEX);
        // Checks only the parent slot, so a task that finished normally also reports disposed.
        return o == DISPOSED || o == FINISHED;
    }

    @Override
    public void run() {
        // Records the running thread so dispose can tell whether it is called from inside the
        // task.
        lazySet(THREAD_INDEX, Thread.currentThread());
        try {
            task.run();
        } catch (Throwable ex) {
            // Errors from the task go to RxJavaPlugins.onError instead of reaching the executor.
            RxJavaPlugins.onError(ex);
        } finally {
            lazySet(THREAD_INDEX, null);
            Object o = get(PARENT_INDEX);
            // If dispose already set DISPOSED, it has already removed this task from the parent.
            if (o != DISPOSED) {
                if (compareAndSet(PARENT_INDEX, o, FINISHED)) {
                    if (o != null) {
                        ((DisposableContainer)o).delete(this);
                    }
                }
            }

            for (; ; ) {
                o = get(FUTURE_INDEX);
                // Keeps a cancel marker set by dispose. Otherwise it marks FINISHED, so a late
                // setFuture returns without storing its future.
                if (o == CANCELLED || o == INTERRUPTED || compareAndSet(FUTURE_INDEX, o, FINISHED)) {
                    break;
                }
            }

        }

    }
}
