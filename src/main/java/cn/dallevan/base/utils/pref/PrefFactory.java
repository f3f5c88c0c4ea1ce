/*
 * Holds two shared IPref stores, each a BasePref bound to its own preferences file name; every
 * operation on either reopens that file through openPreferences.
 */
package cn.dallevan.base.utils.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import cn.dallevan.base.utils.AppContextHelper;

/**
 * 内部工具类.
 *
 */

public class PrefFactory {



    public static final IPref defaultPrefs = new BasePref() {
        @Override
        public SharedPreferences getPreferences() {
            return PrefFactory.openPreferences("cn.dallevan.pref");
        }
    };


    /**
     * A separate file, so clear on one store leaves the other store's keys in place.
     */
    public static final IPref versionPrefs = new BasePref() {
        @Override
        public SharedPreferences getPreferences() {
            return PrefFactory.openPreferences("cn.dallevan.pref.ver");
        }
    };

    /**
     * MODE_MULTI_PROCESS exists only from HONEYCOMB on; older devices get MODE_PRIVATE.
     */
    private static SharedPreferences openPreferences(String name) {
        int mode = Context.MODE_PRIVATE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mode = Context.MODE_MULTI_PROCESS;
        }
        // Uses the application context from AppContextHelper, which must be available before
        // either store is first used.
        return AppContextHelper.appContext().getSharedPreferences(name, mode);
    }

}
