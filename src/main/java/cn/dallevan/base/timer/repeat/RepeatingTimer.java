package cn.dallevan.base.timer.repeat;

import cn.dallevan.base.timer.HandlerTimer;

/**
 * Runs a task every interval on the AsyncHandler thread until stopped.
 */
public class RepeatingTimer extends HandlerTimer.AsyncTimer {

    /**
     * Replaces any running schedule; the first run comes after one interval.
     */
    public void start(long intervalMs, Runnable runnable) {
        // Start and stop are other names for schedule and cancel of the base timer.
        schedule(intervalMs, runnable);
    }

    public void stop() {
        cancel();
    }
}
