package cn.dallevan.ftimpl.applist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.log.enums.BizStat;

/**
 * 安装,卸载事件收集: records each package added or removed, with its name.
 */
public class InstalledAppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The data is "package:<name>".
        String packageName = intent.getData().getSchemeSpecificPart();
        LogHelper.stat(BizStat.EVENT_APP_INSTALL).markSuccess()
                .putExtra("packageName", packageName)
                .putExtra("action", intent.getAction())
                .send();
    }
}
