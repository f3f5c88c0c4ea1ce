package cn.dallevan.apps;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.dallevan.base.utils.AppContextHelper;

/**
 * One installed app (AppListProvider); the static getters describe the host game itself.
 */
public class AppInfo {
    public String appName;
    public String packageName;
    public String versionName;

    /**
     * The game's version name, null when it cannot be read.
     */
    public static String getVersionName() {
        PackageInfo info = gamePackageInfo();
        return info == null ? null : info.versionName;
    }

    /**
     * The game's version code, 0 when it cannot be read.
     */
    public static int getVersionCode() {
        PackageInfo info = gamePackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo gamePackageInfo() {
        try {
            // Requires AppContextHelper.init to have run. A NameNotFoundException gives null,
            // which the getters turn into null or 0.
            return AppContextHelper.packageManager().getPackageInfo(AppContextHelper.packageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
