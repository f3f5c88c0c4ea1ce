package cn.dallevan.base.timer;

import android.os.Handler;

import cn.dallevan.base.utils.AsyncHandler;
import cn.dallevan.base.utils.UIHandler;

/**
 * Scheduled execute task <br/>
 * Similar to <tt>java.util.Timer</tt>
 */
public class HandlerTimer {

    private Handler handler;
    private Runnable task;
    private boolean fireImmediately;

    /**
     * fireImmediately defaults to false, so the first run waits one interval.
     */
    private HandlerTimer(Handler handler) {
        this.handler = handler;
    }

    private HandlerTimer(Handler handler, boolean fireImmediately) {
        this.handler = handler;
        this.fireImmediately = fireImmediately;
    }

    public static class UiTimer extends HandlerTimer {

        public UiTimer() {
            super(UIHandler.get());
        }

        public UiTimer(boolean fireImmediately) {
            super(UIHandler.get(), fireImmediately);
        }
    }

    public static class AsyncTimer extends HandlerTimer {

        public AsyncTimer() {
            super(AsyncHandler.getHandler());
        }

        public AsyncTimer(boolean fireImmediately) {
            super(AsyncHandler.getHandler(), fireImmediately);
        }
    }

    public synchronized boolean isRunning() {
        return task != null;
    }

    /**
     * 设置一个定时器
     * @param interval  间隔时间(ms)
     * @param runnable  事件
     */
    public synchronized void schedule(final long interval, final Runnable runnable) {
        // A timer holds one task; scheduling again replaces the previous one.
        if (task != null) {
            cancel();
        }
        // Posted as a separate runnable, so cancel() cannot remove this immediate run once posted.
        if (fireImmediately) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    runnable.run();
                }
            });
        }
        task = new Runnable() {

            @Override
            public void run() {
                runnable.run();
                // Reposts after each run, so runs are spaced by interval plus the run's own
                // duration; only while still the current task, since a cancel() or schedule()
                // made inside the run has already stopped or replaced it.
                synchronized (HandlerTimer.this) {
                    if (task == this) {
                        handler.postDelayed(this, interval);
                    }
                }
            }
        };

        handler.postDelayed(task, interval);
    }

    /**
     * 取消定时器
     */
    public synchronized void cancel() {
        if (task != null) {
            // Removes only the repeating task, not a pending immediate run.
            handler.removeCallbacks(task);
            task = null;
        }
    }

    /**
     * 是否激活
     */
    public boolean isActive() {
        return task != null;
    }
}
