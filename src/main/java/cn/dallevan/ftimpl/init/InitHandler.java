/*
 * Runs SDK initialization as a single chained task list: extract the built-in key, apply cached
 * config, run the initial download, show the loading dialog, fetch the security key and system
 * config, flush logs, then check for and offer game resource updates. Step callbacks write shared
 * fields such as updateParams, which the update step reads back through getUpdateParams. execute
 * sets delayInit and firstInstall before building and running the chain, and buildTaskList creates
 * loadingDialog, which the callbacks use. The final callback records activation stats, hands the
 * primary config without route to the listener, and closes the splash at once or after
 * channel-init events.
 */
package cn.dallevan.ftimpl.init;

import android.app.Activity;
import android.content.Context;

import cn.dallevan.base.config.ConfigManager;
import cn.dallevan.base.event.BaseReceiver;
import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.event.Subscribe;
import cn.dallevan.base.gson.JsonObject;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.security.AesManager;
import cn.dallevan.base.stream.StreamUtil;
import cn.dallevan.base.task.ChainedTask;
import cn.dallevan.base.task.RemoteTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.task.UiTask;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.base.utils.pref.PrefFactory;
import cn.dallevan.ftimpl.BizHandler;
import cn.dallevan.ftimpl.init.checkupdate.GameUpdateParamsProvider;
import cn.dallevan.ftimpl.init.checkupdate.UpdateCheckTask;
import cn.dallevan.ftimpl.init.checkupdate.UpdateInfo;
import cn.dallevan.ftimpl.init.config.ConfigLoadTask;
import cn.dallevan.ftimpl.init.config.ConfigResponseHandler;
import cn.dallevan.ftimpl.init.patch.InitDownloadTask;
import cn.dallevan.ftimpl.init.patch.LogFlushTask;
import cn.dallevan.ftimpl.init.patch.PatchLoader;
import cn.dallevan.ftimpl.init.security.ResourceUpdater;
import cn.dallevan.ftimpl.init.security.SecurityKeyConfig;
import cn.dallevan.ftimpl.init.splash.ProgressTask;
import cn.dallevan.ftimpl.init.update.UpdateDownloadTask;
import cn.dallevan.ftimpl.storage.StoragePaths;
import cn.dallevan.log.enums.BizStat;

import java.io.InputStream;

public class InitHandler extends BizHandler implements GameUpdateParamsProvider {
  private static final String TAG = InitHandler.class.getSimpleName();

  /**
   * Static, so one receiver is shared by all instances; handleSplash releases any previous one
   * before creating another, and release resets this field to null.
   */
  private static SplashReceiver splashReceiver;

  public InitHandler(IEventPublisher bus, Listener listener) {
    super(bus, listener);
  }

  /**
   * 展示在加载界面的对话框
   */
  private ProgressTask loadingDialog;

  /**
   * Set from delayInitLoading, false when absent; when true the splash waits for channel-init
   * events, and a failed update step reruns the loading dialog.
   */
  private boolean delayInit;
  private boolean firstInstall;

  /**
   * Filled by checkUpdateCallback and handed to UpdateDownloadTask through this provider; stays
   * null until an update check succeeds.
   */
  private UpdateInfo updateParams;

  private Task.Callback securityKeyCallback = new Task.EmptyCallback<SecurityKeyConfig>() {
    @Override
    public void onSuccess(SecurityKeyConfig response) {
      // Errors from applying the key are printed and kept inside the callback.
      try {
        // 更新资源中的密钥
        ResourceUpdater updater = new ResourceUpdater();
        updater.applyPublicKey(response.getSecurityKey());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  private Task.Callback sysConfigCallback = new Task.EmptyCallback<ConfigResponseHandler>() {
    @Override
    public void onSuccess(ConfigResponseHandler obj) {
      // Persisted flag recording that the remote system config was received.
      PersistStore.putValue("ft_remote_sysconfig_succ", true);
    }
  };

  private Task.Callback checkUpdateCallback = new Task.EmptyCallback<UpdateCheckTask>() {
    @Override
    public void onSuccess(UpdateCheckTask response) {
      if (response != null) {
        updateParams = response.getUpdateInfo();

        if (updateParams.hasUpdate()) {
          // Refreshes the dialog that the chain showed earlier, so it reflects that an update
          // exists.
          loadingDialog.postRefresh();
        }
      }
    }
  };

  private Task.Callback gameUpdateCallback = new Task.EmptyCallback<Void>() {
    @Override
    public void onFailed(Void obj) {
      // Reruns the loading dialog only in delayed mode, and only when the check reported an
      // update.
      if (delayInit) {
        if (updateParams != null && updateParams.hasUpdate()) {
          loadingDialog.run();
        }
      }
    }
  };

  @Override
  public UpdateInfo getUpdateParams() {
    return updateParams;
  }

  /**
   * 创建初始化任务队列
   *
   * @param activity     渠道上下文
   * @param sdkContainer 对接方某些初始化参数也是有用的
   * @return 可以执行的任务队列
   */
  ChainedTask buildTaskList(final Activity activity, SDKParams sdkContainer) {
    ChainedTask.ChainedTaskBuilder builder = new ChainedTask.ChainedTaskBuilder();

    PatchLoader extractRSAKeyTask = new PatchLoader();
    ConfigLoadTask applyCacheConfigFileTask = new ConfigLoadTask();
    InitDownloadTask initDownloadTask = new InitDownloadTask();
    // Assigned to a field because checkUpdateCallback and gameUpdateCallback call it; it must
    // exist before those remote steps run.
    loadingDialog = new ProgressTask(activity, sdkContainer);
    loadingDialog.setTitle(RHelper.getString("flysdk_init_title"));
    loadingDialog.setMessage(RHelper.getString("flysdk_init_msg"));
    // 从服务端获取密钥
    RemoteTask<SecurityKeyConfig> encryptKeyTask = new RemoteTask<>(
            "system.getSecurityKey", SecurityKeyConfig.class, securityKeyCallback);
    // 从服务端获取系统配置信息
    RemoteTask<ConfigResponseHandler> systemConfigTask = new RemoteTask<>(
            "system.config.check", ConfigResponseHandler.class, sysConfigCallback);
    // 刷新日志到服务端
    LogFlushTask initLogTask = new LogFlushTask();
    // 检查游戏资源更新
    RemoteTask<UpdateCheckTask> checkUpdateTask = new RemoteTask<>(
            "res.game.check", UpdateCheckTask.class, checkUpdateCallback);
    // 下载并更新游戏资源
    UpdateDownloadTask gameUpdateUITask = new UpdateDownloadTask(activity, this, gameUpdateCallback);

    // stopWhenFailed follows key extraction and each of the two server fetches; the cache,
    // download, dialog, log, check and update steps have none after them.
    ChainedTask taskList = builder
            // 提取内置RSA加密密钥
            .append(extractRSAKeyTask)
            .stopWhenFailed()
            // 应用内置配置和缓存配置信息
            .append(applyCacheConfigFileTask)
            .append(initDownloadTask)
            // 显示UI
            .append(loadingDialog)
            // 从服务端拉取密钥和配置信息
            .append(encryptKeyTask)
            .stopWhenFailed()
            .append(systemConfigTask)
            .stopWhenFailed()
            // 刷新缓存的日志
            .append(initLogTask)
            // 检查是否需要更新资源
            .append(checkUpdateTask)
            // 是否显示更新资源的信息
            .append(gameUpdateUITask)
            .setCallback(createInitCallback(activity, loadingDialog, sdkContainer))
            .build();

    return taskList;
  }

  private Task.Callback<Void> createInitCallback(Context context, final UiTask splashTask,
                                                 final SDKParams params) {
    return new Task.Callback<Void>() {
      @Override
      public void onFailed(Void p) {
        LogHelper.i("InitHandler", "init failed");
        // Activation is counted only when no "cn.dallevan.pref.si" value was stored before this run.
        if (firstInstall) {
          LogHelper.statFail(BizStat.ACTIVATE);
        }

        // On failure the splash is refreshed right away, whatever delayInit says.
        splashTask.postRefresh();

        // 通知渠道
        InitHandler.this.listener.onFailed(params);
      }

      @Override
      public void onSuccess(Void p) {
        LogHelper.i("InitHandler", "init success");
        // 记录激活成功的统计日志
        if (firstInstall) {
          LogHelper.statSucc(BizStat.ACTIVATE);
        }

        // 将配置信息交给渠道使用
        JsonObject json = ConfigManager.getInstance().getPrimary();
        if (json != null) {
          // 需要删除route
          json = GsonUtil.toJsonObject(json.toString());
          json.remove("route");
          // For example, a primary config of {"a":1,"route":{}} reaches the channel as {"a":1}
          // under ex.
          params.put("ex", json.toString());
        }

        handleSplash(splashTask);

        // 通知渠道
        InitHandler.this.listener.onSuccess(params);
      }
    };
  }

  private void handleSplash(UiTask splashTask) {
    // 延迟初始化时等渠道初始化结束再处理加载界面，否则直接处理
    if (delayInit) {
      // Only one receiver is subscribed: the old one detaches before the new one is created.
      if (splashReceiver != null) {
        splashReceiver.release();
      }

      splashReceiver = new SplashReceiver(splashTask);
    } else {
      splashTask.postRefresh();
    }
  }

  @Override
  public void execute(final Activity activity, final SDKParams sdkContainer) {
    delayInit = sdkContainer.get("delayInitLoading", false);
    // An empty or missing "cn.dallevan.pref.si" preference counts as a first install.
    firstInstall = StringUtil.isEmpty(PrefFactory.defaultPrefs.get("cn.dallevan.pref.si", null));

    ChainedTask taskList = buildTaskList(activity, sdkContainer);

    taskList.run();
  }

  /**
   * Refreshes the splash once when event 20001 or 20002 arrives, or detaches without refreshing on
   * 20015; both paths end in release.
   */
  private static class SplashReceiver extends BaseReceiver {
    private UiTask splashTask;

    public SplashReceiver(UiTask splashTask) {
      this.splashTask = splashTask;
    }

    @Subscribe(event = {20001, 20002})
    private void onChannelInitFinished() {
      LogHelper.d(TAG, "Recv channel init finished.");
      splashTask.postRefresh();

      // Drops the task reference so this detached receiver keeps no hold on it.
      splashTask = null;
      release();
    }

    @Subscribe(event = 20015)
    private void onDestroyEvent() {
      LogHelper.d(TAG, "Destroy event receiver.");
      release();
    }

    private void release() {
      detach();
      // Resets the shared static so the next handleSplash starts with no receiver.
      splashReceiver = null;
    }
  }

  /**
   * Opens the client config file from assets, reads and closes the stream, decrypts it with
   * AesManager's default key and parses the JSON; any exception, such as a missing asset, is
   * printed and null is returned.
   */
  private JsonObject readAssetConfig(Context context) {
    try {
      // 读取资源目录下的配置文件并解密
      InputStream inputStream = context.getAssets().open(StoragePaths.clientConfigFile.toString());
      if (inputStream == null) {
        return null;
      }

      byte[] buffer = StreamUtil.readAndClose(inputStream);
      AesManager aes = AesManager.getInstance();
      byte[] jsonData = aes.decryptDefault(buffer);
      return GsonUtil.toJsonObject(jsonData);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }
}
