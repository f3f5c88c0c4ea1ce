package cn.dallevan.base.timer;

/**
 * Runs a task every interval until cancelled.
 */
public interface Scheduler {

    /**
     * Replaces any earlier schedule; the first run comes after one interval.
     */
    void schedule(long intervalMs, Runnable runnable);

    /**
     * Stops the runs that schedule set up.
     */
    void cancel();

    /**
     * Runs on the AsyncHandler thread.
     */
    class DefaultScheduler extends HandlerTimer.AsyncTimer implements Scheduler {
    }
}
