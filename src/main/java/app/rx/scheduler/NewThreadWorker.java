package app.rx.scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableContainer;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.schedulers.SchedulerPoolFactory;
import io.reactivex.plugins.RxJavaPlugins;

public class NewThreadWorker extends Scheduler.Worker implements Disposable {

    private final ScheduledExecutorService executor;

    /**
     * Volatile, so schedule calls on other threads see the disposal.
     */
    volatile boolean disposed;

    public NewThreadWorker(ThreadFactory threadFactory) {
        this.executor = SchedulerPoolFactory.create(threadFactory);
    }

    @Override
    public Disposable schedule(Runnable run) {
        return schedule(run, 0L, null);
    }

    @Override
    public Disposable schedule(Runnable action, long delayTime, TimeUnit unit) {
        // After disposal nothing is submitted, and an empty disposable is returned.
        if (disposed) {
            return EmptyDisposable.INSTANCE;
        }

        return scheduleActual(action, delayTime, unit, null);
    }

    @Override
    public void dispose() {
        if (!disposed) {
            disposed = true;
            // shutdownNow tries to stop running tasks and drops queued ones, whereas shutdown()
            // below lets submitted tasks finish.
            executor.shutdownNow();
        }
    }

    /**
     * Schedules the given task on this worker thread.
     * @param run the Runnable instance
     * @param parent the optional tracker to add and remove this task
     * @return the ScheduledRunnable instance
     */
    public ScheduledRunnable scheduleActual(final Runnable run, long delayTime, TimeUnit unit, DisposableContainer parent) {
        // The plugin hook may wrap or replace the runnable, and the returned one is what runs.
        Runnable decoratedRun = RxJavaPlugins.onSchedule(run);

        ScheduledRunnable sr = new ScheduledRunnable(decoratedRun, parent);

        // If parent.add returns false, the task is returned without ever being submitted.
        if (parent != null) {
            if (!parent.add(sr)) {
                return sr;
            }
        }

        Future<?> f;
        try {
            // A zero or negative delay submits at once, so unit may be null here, as
            // schedule(Runnable) passes it.
            if (delayTime <= 0) {
                f = executor.submit((Callable<Object>)sr);
            } else {
                f = executor.schedule((Callable<Object>)sr, delayTime, unit);
            }
            // If the task was disposed during submission, setFuture cancels f straight away.
            sr.setFuture(f);
        } catch (RejectedExecutionException ex) {
            if (parent != null) {
                parent.remove(sr);
            }
            RxJavaPlugins.onError(ex);
        }

        return sr;
    }

    /**
     * Schedules a Runnable for execution without any time-tracking.
     * @param run the task to schedule
     * @param delay the time to wait before executing
     * @param unit the time unit
     * @return the Disposable that cancels the task
     */
    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        // There is no parent tracking here, and a rejection returns an empty disposable rather
        // than the task.
        SubmittedTask task = new SubmittedTask(RxJavaPlugins.onSchedule(run));
        Future<?> f;
        try {
            if (delay <= 0) {
                f = executor.submit(task);
            } else {
                f = executor.schedule(task, delay, unit);
            }
            task.setFuture(f);
        } catch (RejectedExecutionException ex) {
            RxJavaPlugins.onError(ex);

            return EmptyDisposable.INSTANCE;
        }

        return task;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    /**
     * Unlike dispose(), tasks that were already submitted still run.
     */
    public void shutdown() {
        if (!disposed) {
            disposed = true;
            executor.shutdown();
        }
    }

}
