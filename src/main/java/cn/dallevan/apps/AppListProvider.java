package cn.dallevan.apps;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.dallevan.base.utils.AppContextHelper;

import java.util.ArrayList;
import java.util.List;

public class AppListProvider {
    /**
     * Returns one entry per installed package with label, package name and version name. A package
     * with no applicationInfo would throw here.
     */
    public static ArrayList<AppInfo> listInstalledApps(){
        ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
        PackageManager packageManager = AppContextHelper.packageManager();
        // Flags 0 means only basic package info is requested.
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);

            AppInfo tmpInfo =  new AppInfo();
            tmpInfo.appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
            tmpInfo.packageName = packageInfo.packageName;
            tmpInfo.versionName = packageInfo.versionName;
            appList.add(tmpInfo);
        }
        return appList;
    }
}
