package cn.dallevan.base.utils;

import android.os.Handler;
import android.os.Looper;

import cn.dallevan.base.crash.CrashHandler;

/**
 * Handler of the main looper.
 */
public class UIHandler {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static Handler get() {
        return handler;
    }

    public static boolean post(Runnable runnable) {
        return handler.post(runnable);
    }

    /**
     * True when called on the main thread.
     */
    public static boolean nowOn() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Becomes the main thread's uncaught exception handler; a CrashHandler is installed, so it
     * chains to the handlers that were there before.
     */
    public static void setCrashHandler(Thread.UncaughtExceptionHandler crashHandler) {
        Thread mainThread = Looper.getMainLooper().getThread();
        if (crashHandler instanceof CrashHandler) {
            ((CrashHandler) crashHandler).install(mainThread);
        } else {
            mainThread.setUncaughtExceptionHandler(crashHandler);
        }
    }
}
