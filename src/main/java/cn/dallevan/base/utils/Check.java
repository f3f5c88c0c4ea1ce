package cn.dallevan.base.utils;

import android.util.Log;

/**
 * Assertions. There is no debug switch, so a failed check only logs it with a stack trace and
 * never throws; callers handle the failed case themselves (e.g. SafetyFile returns right after
 * require(false, ...)).
 */
public class Check {

    private static final String TAG = "FlySDK(Check)";

    /**
     * Debug-time check.
     */
    public static void d(boolean condition) {
        d(condition, null);
    }

    public static void d(boolean condition, Object msg) {
        if (!condition) {
            // The new Throwable only records where the check failed; it is logged, never thrown.
            Log.e(TAG, "Check failed" + (msg != null ? ": " + msg : ""), new Throwable());
        }
    }

    /**
     * Reports an exception that should not happen.
     */
    public static void d(Throwable e) {
        Log.e(TAG, "Unexpected exception", e);
    }

    /**
     * Precondition on arguments.
     */
    public static void require(boolean condition) {
        // Like d, this does not stop the caller, which must return or handle the failed case
        // itself.
        d(condition, null);
    }

    public static void require(boolean condition, String msg) {
        d(condition, msg);
    }

    public static void assertTrue(boolean condition) {
        d(condition, null);
    }
}
