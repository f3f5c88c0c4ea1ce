package cn.dallevan.ftimpl.applist;

import cn.dallevan.apps.AppInfo;
import cn.dallevan.apps.AppListProvider;
import cn.dallevan.base.task.Task;
import cn.uc.dp.sdk.SDK;
import cn.uc.dp.sdk.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用列表: hands the installed apps to the analytics client, which queues them as an app-list
 * event; its timer posts the queue. Calls back with the list, or fails when the analytics client
 * was never initialised.
 */
public class AppListTask extends Task<List<AppInfo>> {

    /**
     * The analytics client posts only while its timer runs (SDK.recordEvent). SDK.init starts it and
     * each onResume starts it again, so FTAdapter passes false; true starts it here.
     */
    private boolean startTimer;

    public AppListTask(boolean startTimer) {
        super(null);
        this.startTimer = startTimer;
    }

    @Override
    public void run() {
        AppHelper helper = SDK.getInstance().getAppEventHelper();
        if (helper == null) {
            if (callback != null) {
                callback.onFailed(null);
            }
            return;
        }

        List<AppInfo> apps = AppListProvider.listInstalledApps();
        // The same entries as the client's own Utils.getAppList.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (AppInfo info : apps) {
            Map<String, String> app = new HashMap<String, String>();
            app.put("name", info.appName);
            app.put("package", info.packageName);
            app.put("version", info.versionName);
            list.add(app);
        }
        helper.appList(list);
        if (startTimer) {
            SDK.getInstance().onCheck();
        }

        if (callback != null) {
            callback.onSuccess(apps);
        }
    }
}
