/*
 * Holds the client and device details that RequestEnvelope serialises under "client" in every
 * request, using the short JSON keys from @SerializedName. A single instance is created lazily and
 * takes all its values in its instance initialisers, from build info, version prefs, the
 * persistent store and default prefs. Only sessionId is read again later, and only while it is
 * still empty, so any other value stored after first use is not picked up.
 */
package cn.dallevan.ftimpl.protocol;

import android.content.res.Configuration;
import android.os.Build;

import cn.dallevan.base.gson.annotations.Expose;
import cn.dallevan.base.gson.annotations.SerializedName;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.DeviceUtil;
import cn.dallevan.base.utils.NetworkUtil;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.base.utils.pref.PrefFactory;

/**
 * 客户端信息
 */
public class ClientInfo {

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private ClientInfo() {
    }

    @Expose
    @SerializedName("ve")
    private String cacheVersion;

    @Expose
    @SerializedName("os")
    private final String os = "android";

    @Expose
    @SerializedName("fr")
    private final String systemInfo;

    @Expose
    @SerializedName("gameId")
    private String gameId;

    @Expose
    @SerializedName("channelId")
    private String channelId;

    @Expose
    @SerializedName("si")
    private String sessionId;

    @Expose
    @SerializedName("ex")
    private DeviceInfo extra;

    /**
     * 设备信息,包括设备ID,型号,分辨率等
     */
    public static class DeviceInfo {

        @Expose
        @SerializedName("imei")
        private String imei;

        @Expose
        @SerializedName("imsi")
        private String imsi;

        @Expose
        @SerializedName("model")
        private String model;

        @Expose
        @SerializedName("mf")
        private String manufacturer;

        @Expose
        @SerializedName("net")
        private String networkType;

        @Expose
        @SerializedName("mobile")
        private String mobile;

        @Expose
        @SerializedName("resX")
        private String screenWidth;

        @Expose
        @SerializedName("resY")
        private String screenHeight;

        @Expose
        @SerializedName("mac")
        private String mac;

        @Expose
        @SerializedName("orient")
        private String orientation;
        {
            imei = DeviceUtil.getIMEI();
            imsi = DeviceUtil.getIMSI();
            model = Build.MODEL;
            manufacturer = Build.MANUFACTURER;
            networkType = NetworkUtil.getNetworkType().getName();
            // Always sent as an empty string.
            mobile = "";
            // Width and height come from the current display metrics, so they swap with
            // orientation, for example 1080 by 1920 in portrait.
            screenWidth = String.valueOf(AppContextHelper.resources()
                                                    .getDisplayMetrics().widthPixels);
            screenHeight = String.valueOf(AppContextHelper.resources()
                                                     .getDisplayMetrics().heightPixels);
            mac = DeviceUtil.getMAC();
            orientation = resolveOrientation();
        }

        private static String resolveOrientation() {
            int ori = AppContextHelper.resources()
                                      .getConfiguration().orientation;
            // Every value other than portrait, including undefined, maps to "L".
            return ori == Configuration.ORIENTATION_PORTRAIT ? "P" : "L";
        }

        public String getNetworkType() {
            return networkType;
        }

        public String getImei() {
            return imei;
        }

        public String getImsi() {
            return imsi;
        }

        public String getMac() {
            return mac;
        }

        public String getModel() {
            return model;
        }
    }

    {
        // Produces text shaped like "API Level-<sdk> - <manufacturer> <model>-<release>".
        systemInfo = "API Level-" + Build.VERSION.SDK + " - " + Build.MANUFACTURER + " " + Build
                .MODEL + "-" + Build.VERSION.RELEASE;
        cacheVersion = PrefFactory.versionPrefs.get("cn.dallevan.pref.cver", "");
        // The cast makes String.valueOf use its Object overload, so the stored int becomes text,
        // such as "1024", and a missing value becomes "null".
        gameId = String.valueOf((Object) PersistStore.getValue("ft_game_id"));
        // Expects the String that ExtractManifestTask stores; stays null if nothing was stored.
        channelId =(String) PersistStore.getValue("ft_channel_id");
        sessionId = PrefFactory.defaultPrefs.get("cn.dallevan.pref.si", "");
        extra = new DeviceInfo();
    }

    public DeviceInfo getDeviceInfo() {
        return extra;
    }

    public String getOs() {
        return os;
    }

    public String getSystemInfo() {
        return this.systemInfo;
    }

    private static ClientInfo instance;

    /**
     * Creates the instance on the first call, and every call then retries loading the session id
     * before returning.
     */
    public static ClientInfo getInstance() {
        if (null == instance) {
            instance = new ClientInfo();
        }
        instance.refreshSessionId();
        return instance;
    }

    /**
     * Reloads only while the id is empty; once it is set, later changes to the preference are not
     * seen.
     */
    private void refreshSessionId() {
        if (StringUtil.isEmpty(sessionId)) {
            sessionId = PrefFactory.defaultPrefs.get("cn.dallevan.pref.si", "");
        }
    }
}
