/*
 * Runs a runnable once on an executor thread and records that thread, so a dispose from the same
 * thread cancels without interrupting.
 */
package app.rx.scheduler;

import java.util.concurrent.Callable;

public final class SubmittedTask extends FutureDisposable implements Callable<Void> {
    public SubmittedTask(Runnable runnable) {
        super(runnable);
    }

    @Override
    public Void call() {
        runner = Thread.currentThread();
        try {
            runnable.run();
        } finally {
            // Set in finally, so even a throwing runnable leaves the task reported as disposed and
            // a later setFuture ignored.
            lazySet(FINISHED);
            runner = null;
        }
        return null;
    }
}
