/*
 * Runs the SDK startup sequence. It initialises the app context, records the host app's version,
 * then runs a chain of the version-file task followed by the manifest task. Only if the chain's
 * success callback has set initSuccess does it register remote request names, crash handlers and
 * the log collector, refresh the version cache and store the pre-init flag. Task callbacks fill
 * the three fields, so getErrorMessage and checkVersionCache depend on initialize having run
 * first.
 */
package cn.dallevan.ftimpl.preinit;

import android.content.Context;

import cn.dallevan.apps.AppInfo;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.remote.RemoteRequestRegistry;
import cn.dallevan.base.task.ChainedTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.taskpool.UiTaskPool;
import cn.dallevan.base.taskpool.WorkerTaskPool;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.AsyncHandler;
import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.UIHandler;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.base.utils.pref.PrefFactory;
import cn.dallevan.ftimpl.protocol.RemoteObjName;
import cn.dallevan.log.LogCollector;
import cn.dallevan.log.crash.ExitOnCrashHandler;
import cn.dallevan.log.crash.LogCrashHandler;

public class PreInitializer {
    /**
     * Set only by the chain's onSuccess callback and never reset, so it stays false unless the
     * whole chain reported success.
     */
    private boolean initSuccess;
    /**
     * Written by a failing task's callback; stays null when no task failed.
     */
    private String errorMessage;
    private String sdkVersion;

    /**
     * A crash on the UI handler goes to ExitOnCrashHandler, while the async handler and both task
     * pools get a LogCrashHandler each.
     */
    private void registerCrashHandlers() {
        UIHandler.setCrashHandler(new ExitOnCrashHandler());
        AsyncHandler.setCrashHandler(new LogCrashHandler());
        WorkerTaskPool.setCrashHandler(new LogCrashHandler());
        UiTaskPool.setCrashHandler(new LogCrashHandler());
    }

    private void startInitTasks() {
        Task versionTask = new VersionFileTask(new Task.Callback<String>() {
            public void handleVersionFailed(String s) {
                errorMessage = "获取飞天SDK版本号失败,请检查assets/flysdk/version文件是否完好";
            }

            public void handleVersionLoaded(String s) {
                // Asserts that a loaded version is never empty before it is recorded.
                Check.d(!StringUtil.isEmpty(s));
                sdkVersion = s;// 记录下本次SDK的版本号
            }

            @Override
            public void onFailed(String s) {
                this.handleVersionFailed(s);
            }

            @Override
            public void onSuccess(String s) {
                this.handleVersionLoaded(s);
            }
        });

        Task gameInfoTask = new ExtractManifestTask(new Task.EmptyCallback<Void>() {
            public void handleGameInfoFailed(Void v) {
                errorMessage = "get game info failed!";
            }

            @Override
            public void onFailed(Void v) {
                this.handleGameInfoFailed(v);
            }
        });

        // The version task comes first, so sdkVersion is set before the manifest task runs; each
        // task is followed by stopWhenFailed.
        ChainedTask taskList = new ChainedTask.ChainedTaskBuilder()
                                              .append(versionTask).stopWhenFailed()
                                              .append(gameInfoTask).stopWhenFailed()
                                              .setCallback(new Task.EmptyCallback<Void>() {
                                                  public void onChainSuccess(Void aVoid) {
                                                      initSuccess = true;
                                                  }

                                                  @Override
                                                  public void onSuccess(Void aVoid) {
                                                      this.onChainSuccess(aVoid);
                                                  }
                                              }).build();
        // initialize reads initSuccess as soon as this call returns, so only a success callback
        // delivered during run counts.
        taskList.run();
    }

    private boolean checkVersionCache() {
        // A missing or different cached version wipes all of versionPrefs and stores the current
        // one, returning true; a match leaves the cache alone and returns false. For example,
        // cached "1.2" against current "1.3" clears the prefs and stores "1.3".
        String cacheVersion = PrefFactory.versionPrefs.get("cn.dallevan.pref.cver", null);
        if (cacheVersion == null || !StringUtil.equals(sdkVersion, cacheVersion)) {
            PrefFactory.versionPrefs.clear();
            PrefFactory.versionPrefs.put("cn.dallevan.pref.cver", sdkVersion);
            return true;
        }
        return false;
    }

    public boolean initialize(Context context) {
        // Must come first, because both tasks read the app context and package manager through
        // AppContextHelper.
        AppContextHelper.init(context);
        PersistStore.putValue("ft_game_ver_name", AppInfo.getVersionName());
        PersistStore.putValue("ft_game_ver_code", AppInfo.getVersionCode());
        startInitTasks();
        // On failure it returns before any registration, so this call never stores ft_pre_inited.
        if (!this.initSuccess)
            return false;
        //注册远程请求
        RemoteRequestRegistry.getInstance().register(RemoteObjName.class);
        // 注册错误处理
        this.registerCrashHandlers();
        // 注册日志收集器
        LogHelper.setLogCollector(LogCollector.getInstance());
        // The version stored here is what ClientInfo and FtRequest later read under the same
        // preference key; the boolean result is ignored.
        checkVersionCache();
        // Written last, so the flag is stored only after every step above has run.
        PersistStore.putValue("ft_pre_inited", Boolean.TRUE);
        return true;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }
}
