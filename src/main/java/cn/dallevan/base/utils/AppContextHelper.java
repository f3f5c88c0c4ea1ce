package cn.dallevan.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;

/**
 * Holds the application context; init must run before anything reads it.
 */
public class AppContextHelper {

    private static Context appContext;

    /**
     * @param context the application context
     */
    public static void init(Context context) {
        // Pass the application context: it is held for the life of the process, so an activity
        // passed here would be kept alive.
        appContext = context;
    }

    public static Context appContext() {
        return appContext;
    }

    public static String packageName() {
        // Every getter here throws NullPointerException if init has not run.
        return appContext.getPackageName();
    }

    public static PackageManager packageManager() {
        return appContext.getPackageManager();
    }

    public static Resources resources() {
        return appContext.getResources();
    }

    public static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
