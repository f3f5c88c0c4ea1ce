package cn.dallevan.base.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * Handler of one background HandlerThread. With a crash handler set, a message that throws is
 * reported to it and the thread keeps running.
 */
public class AsyncHandler {

    private static volatile Thread.UncaughtExceptionHandler crashHandler;
    private static final Handler handler;

    static {
        // Started once, at class load; the thread lives for the whole process.
        HandlerThread thread = new HandlerThread("AsyncHandler");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                try {
                    // Wraps dispatchMessage rather than handleMessage, so posted Runnables are
                    // covered too.
                    super.dispatchMessage(msg);
                } catch (Throwable e) {
                    Thread.UncaughtExceptionHandler h = crashHandler;
                    if (h == null) {
                        // Without a handler, the throwable ends the looper thread, and later
                        // messages are never handled.
                        throw e;
                    }
                    h.uncaughtException(Thread.currentThread(), e);
                }
            }
        };
    }

    public static Handler getHandler() {
        return handler;
    }

    public static void setCrashHandler(Thread.UncaughtExceptionHandler handler) {
        crashHandler = handler;
    }
}
