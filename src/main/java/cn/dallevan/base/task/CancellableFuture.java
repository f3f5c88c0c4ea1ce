/*
 * Wraps a Future that a subclass assigns in start(). Until then the state queries return false and
 * cancel does nothing.
 */
package cn.dallevan.base.task;

import java.util.concurrent.Future;

public abstract class CancellableFuture {
    public Future<?> future;

    public abstract void start();

    public boolean isStarted() {
        return future != null;
    }

    public void cancel() {
        if (future == null) {
            return;
        }

        if (future.isCancelled() || future.isDone()) {
            return;
        }

        // Passing false lets a task that is already running go on uninterrupted.
        future.cancel(false);
    }

    public boolean isCancelled() {
        if (future == null) {
            return false;
        }

        return future.isCancelled();
    }

    public boolean isDone() {
        if (future == null) {
            return false;
        }

        return future.isDone();
    }
}
