/*
 * Collects the device description sent to the server, kept as one shared instance. The constructor
 * sets the static build facts once, while parseArgsFromSDK refreshes the id, screen, network and
 * carrier values from the SDK's context and channel on each start. toJson flattens the scalar
 * fields and the bindIds and metrics maps into a JSONObject, and toString returns that JSON text.
 * SDK.initBase calls parseArgsFromSDK and then hands the result to DeviceInfoManager.
 */
package cn.uc.dp.sdk;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息, 单例模式
 */
public class DeviceInfo {
    /**
     * Set once from the clock at construction; parseArgsFromSDK does not refresh it.
     */
    private long ts;
    private String deviceId;
    /**
     * Starts empty, and setNgdid turns null into empty, so this field is never null.
     */
    private String ngdid = "";
    private String ch;
    private String sdkVersion;
    private Map<String, Object> bindIds = new HashMap<String, Object>();
    private Map<String, Object> metrics = new HashMap<String, Object>();

    private DeviceInfo() {
        this.sdkVersion = Constants.SDK_VERSION;
        this.metrics.put("brand", Build.BRAND);
        this.metrics.put("model", Build.MODEL);
        this.metrics.put("os", "android");
        this.metrics.put("fr", Build.VERSION.RELEASE);
        setTs(System.currentTimeMillis());
    }

    public static DeviceInfo getInstance() {
        return SingletonHolder.instance;
    }

    //每次启动根据sdk获取最新的设备参数
    public DeviceInfo parseArgsFromSDK(SDK sdk) {
        Context context = sdk.getContext();
        String s = Utils.getDeviceId(context);
        // Falls back to a generated id when Utils returns an empty string.
        setDeviceId(s.isEmpty() ? DeviceIDGenerator.getUniquePsuedoID() : s);

        DisplayMetrics displaysMetrics = new DisplayMetrics();
        final WindowManager wm = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
        wm.getDefaultDisplay().getMetrics(displaysMetrics);
        // Stored as width*height in pixels, for example 1080*1920.
        setMetric("res", displaysMetrics.widthPixels + "*" + displaysMetrics.heightPixels);
        setMetric("net", Utils.getNetworkType(context));
        setMetric("ip", Utils.getIPAddress(true));
        setMetric("imei", Utils.getIMEI(context));
        setMetric("imsi", Utils.getIMSI(context));
        setMetric("mac", Utils.getMACAddress(null));
        setMetric("isp", Utils.getIsp(context));
        // Latitude and longitude are fixed at 0.0 here.
        setMetric("latitude", 0.0);
        setMetric("longitude", 0.0);

        this.setCh(sdk.getCh());
        return this;
    }

    public String getNgdid() {
        return ngdid;
    }

    public void setNgdid(String ngdid) {
        this.ngdid = (ngdid == null) ? "" : ngdid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String uuid) {
        this.deviceId = uuid;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    /**
     * Returns the live map, so changes made through it appear in the next toJson.
     */
    public Map<String, Object> getMetrics() {
        return metrics;
    }

    public void setMetrics(Map<String, Object> metrics) {
        this.metrics = metrics;
    }

    public Map<String, Object> getBindIds() {
        return bindIds;
    }

    public void setBindIds(Map<String, Object> bindIds) {
        this.bindIds = bindIds;
    }

    public void setMetric(String key, Object val) {
        this.metrics.put(key, val);
    }

    public void setBindId(String key, Object val) {
        this.bindIds.put(key, val);
    }

    public String getCh() {
        return ch;
    }

    public void setCh(String ch) {
        this.ch = ch;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public String toString() {
        return toJson().toString();
    }

    public JSONObject toJson() {
        JSONObject deviceInfoJson = new JSONObject();
        try {
            deviceInfoJson.put("ts", getTs());
            deviceInfoJson.put("deviceId", getDeviceId());
            deviceInfoJson.put("ngdid", getNgdid());
            deviceInfoJson.put("ch", getCh());
            deviceInfoJson.put("sdkVersion", getSdkVersion());
            // The maps are wrapped at call time, so the JSON reflects their contents at this
            // moment.
            deviceInfoJson.put("bindIds", new JSONObject(this.bindIds));
            deviceInfoJson.put("metrics", new JSONObject(this.metrics));
        } catch (JSONException e) {
            Logger.error("Cannot translate to JSON", e);
        }
        return deviceInfoJson;
    }

    /**
     * The instance is built when getInstance first loads this holder class, and class
     * initialization makes that happen once.
     */
    private static class SingletonHolder {
        static final DeviceInfo instance = new DeviceInfo();
    }
}
