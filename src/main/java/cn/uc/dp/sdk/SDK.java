/*
 * Central singleton that wires the reporting pipeline together. init builds the message processor,
 * event queue and device manager around one LocalStore, collects device info, and starts a
 * single-thread timer that calls run. Each run sends a heartbeat when one is due and, if the
 * network is up, lets MessageProcessor work; recordEvent and updateDeviceInfo feed data in between
 * runs. init must come first, because the other members use the fields it sets. onStop shuts the
 * timer down, and onCheck starts a new one.
 */
package cn.uc.dp.sdk;

import android.content.Context;

import cn.uc.dp.sdk.events.UserEvent;
import cn.uc.dp.sdk.helpers.AppHelper;
import cn.uc.dp.sdk.helpers.GameHelper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * dp sdk中心类, 单例模式
 * 1. 维护定时器
 * 2. 暴露接口
 * 3. 维护用户设备信息
 */
public class SDK implements Runnable {
    private long lastPostHeartbeatTime = 0;
    private DeviceInfo deviceInfo;
    private EventQueue eventQueue;
    private ScheduledExecutorService timer;
    private LocalStore localStore;
    /**
     * Built while localStore is still null; initBase replaces it with one bound to the created
     * store.
     */
    MessageProcessor messageProcessor = new MessageProcessor(localStore);
    private DeviceInfoManager deviceInfoManager;
    private Context context;
    private String appId;
    private String apiToken;
    private String ch;
    private Constants.Mode mode;
    private GameHelper geHelper;
    private AppHelper aeHelper;
    private boolean hasInit = false;

    private SDK() {
    }

    public static SDK getInstance() {
        return SingletonHolder.instance;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public String getCh() {
        return ch;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getApiToken() {
        return apiToken;
    }

    public Constants.Mode getMode() {
        return mode;
    }

    public String getServerBaseUrl() {
        // Throws NullPointerException until init has assigned mode.
        return getMode().getUrl();
    }

    /**
     * 初始化SDK
     */
    private void initBase(Context context, String appId, String apiToken, String ch) {
        this.localStore = new LocalStore(context);
        this.messageProcessor = new MessageProcessor(this.localStore);
        this.eventQueue = new EventQueue(this.localStore);
        this.deviceInfoManager = new DeviceInfoManager(this.localStore);
        this.appId = appId;
        this.apiToken = apiToken;
        this.ch = ch;
        this.context = context;
        // Must run after context and ch are set, because parseArgsFromSDK reads them back through
        // this SDK.
        this.deviceInfo = DeviceInfo.getInstance().parseArgsFromSDK(this);
        // Queued so the server knows the device before its events.
        this.deviceInfoManager.updateDevice(this.deviceInfo);
        this.geHelper = new GameHelper(this);
        this.aeHelper = new AppHelper(this);
        this.onCheck();
        Logger.info("DP SDK init " + ((timer == null) ? "failed" : "success"));
        this.aeHelper.appList(Utils.getAppList(context));
    }

    public void init(Context context, String appId, String apiToken, String ch, Constants.Mode mode) {
        // Later calls are ignored entirely, including any with a different mode or app id.
        if (!hasInit) {
            this.initBase(context, appId, apiToken, ch);
            // mode is assigned only after initBase returns; the first timer run is scheduled 15
            // seconds after onCheck.
            this.mode = mode;
            this.hasInit = true;
        }
    }

    /**
     * 录入事件
     */
    public void recordEvent(UserEvent userEvent) {
        // The event is still handed to the queue when no timer exists.
        if (timer == null) {
            Logger.warn("timer null");
        }
        Logger.debug("record event:" + userEvent.toString());
        this.eventQueue.recordEvent(userEvent);
    }

    public void updateDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfoManager.updateDevice(deviceInfo);
    }

    public GameHelper getGameEventHelper() {
        return geHelper;
    }

    public AppHelper getAppEventHelper() {
        return aeHelper;
    }

    public void setLoggerEnabled(boolean loggerEnabled) {
        Logger.logEnabled = loggerEnabled;
    }

    public void onStop() {
        Logger.warn("close timer");
        if (timer != null) {
            timer.shutdown();
        }
    }

    /**
     * 启动定时器
     */
    public void onCheck() {
        // Also restarts the timer after onStop, since a shut-down executor cannot take new tasks.
        if (timer == null || timer.isTerminated() || timer.isShutdown()) {
            this.timer = Executors.newSingleThreadScheduledExecutor();
            // The first run comes after 15 s, then each later run 3 s after the previous one ends,
            // so runs on this single thread never overlap.
            this.timer.scheduleWithFixedDelay(this, 15, Constants.postMessageInterval, TimeUnit.SECONDS);
            Logger.info("create timer:" + timer);
        }
    }

    /**
     * SDK中心是单例模式
     */
    private static class SingletonHolder {
        static final SDK instance = new SDK();
    }

    /**
     * Catching every Exception keeps the periodic task alive, because an exception escaping run
     * would stop its later executions.
     */
    public void run() {
        try {
            Logger.debug("dp-sdk run ...");
            heartbeat();
            boolean checkNetwork = Utils.checkNetWorkStatus(this.context);
            if (checkNetwork) {
                this.messageProcessor.run();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("run exception", e);
        }
    }

    private void heartbeat() {
        long currentTime = System.currentTimeMillis();
        // lastPostHeartbeatTime starts at 0, so the first run always sends a heartbeat. With the
        // 3-second delay, the next one goes out on the first run more than 120000 ms later.
        // Heartbeats are tried before the network check.
        if (currentTime - this.lastPostHeartbeatTime > Constants.heartbeatInterval) {
            this.lastPostHeartbeatTime = currentTime;
            aeHelper.appHeartbeat();
        }
    }
}
