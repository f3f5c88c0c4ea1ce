/*
 * A log record is an ordered map of string keys and values plus an integer type, and both are
 * exposed to Gson under the names keyValue and type. Each record gets a time key when it is built.
 * Factory methods in subclasses then add a shared set of device and session values with
 * fillDefaults, and their own keys with put. Before a record is uploaded, ensureSessionId fills in
 * a session id that was missing when the defaults were taken.
 */
package cn.dallevan.log.model;

import cn.dallevan.base.gson.annotations.Expose;
import cn.dallevan.base.gson.annotations.SerializedName;
import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.base.utils.pref.PrefFactory;
import cn.dallevan.ftimpl.protocol.ClientInfo;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class LogEntry {
    /**
     * These values are read once, when the class loads, so every later record gets that same
     * snapshot, even if the stores or prefs change afterwards.
     */
    private static final Map<String, String> defaultValues = new LinkedHashMap<>();
    static {
        defaultValues.put("gameid", PersistStore.getValueOrDefault("ft_game_id", 0).toString());
        defaultValues.put("channelid", PersistStore.getValueOrDefault("ft_channel_id", ""));
        defaultValues.put("si", PrefFactory.defaultPrefs.get("cn.dallevan.pref.si", ""));
        defaultValues.put("ftVerName", PrefFactory.versionPrefs.get("cn.dallevan.pref.cver", ""));
        defaultValues.put("gameVerName", PersistStore.getValueOrDefault("ft_game_ver_name", ""));
        defaultValues.put("channelVerName", PersistStore.getValueOrDefault("ft_channel_ver", ""));
        defaultValues.put("net", ClientInfo.getInstance().getDeviceInfo().getNetworkType());
        defaultValues.put("imei", ClientInfo.getInstance().getDeviceInfo().getImei());
        defaultValues.put("imsi", ClientInfo.getInstance().getDeviceInfo().getImsi());
        defaultValues.put("mac", ClientInfo.getInstance().getDeviceInfo().getMac());
    }
    @Expose
    @SerializedName("keyValue")
    private Map<String, String> keyValues = new LinkedHashMap<>();
    @Expose
    @SerializedName("type")
    public int type;

    public LogEntry() {
        // The time is stored as a decimal string of epoch milliseconds.
        keyValues.put("time", String.valueOf(System.currentTimeMillis()));
    }

    public LogEntry(int logType) {
        type = logType;
        keyValues.put("time", String.valueOf(System.currentTimeMillis()));
    }

    protected void fillDefaults() {
        // This copies the defaults straight into the map and skips put's guard; since it runs
        // after the constructor, the key order is time, then defaults, then the caller's keys.
        keyValues.putAll(defaultValues);
    }

    public String getType() {
        return String.valueOf(type);
    }

    public String getValue(String key) {
        return keyValues.get(key);
    }

    public LogEntry put(String key, String value) {
        // A key that is also a default is rejected: Check.d is told, the value is dropped, and
        // this is still returned, so a chained put keeps going.
        if (defaultValues.containsKey(key)) {
            Check.d(false, "Do not put a key that exists in Constants already.");
            return this;
        }

        keyValues.put(key, value);
        return this;
    }

    public Collection<String> keys() {
        // Both keys and values are live views of the map, in insertion order.
        return keyValues.keySet();
    }

    public Collection<String> values() {
        return keyValues.values();
    }

    public boolean ensureSessionId() {
        String val = keyValues.get("si");
        if (!StringUtil.isEmpty(val)) {
            return true;
        }

        // This rereads the pref because the default snapshot may have held an empty id, and the
        // value is written straight into the map, since put would refuse the default key si.
        String si = PrefFactory.defaultPrefs.get("cn.dallevan.pref.si", "");
        if (!StringUtil.isEmpty(si)) {
            keyValues.put("si", si);
            return true;
        }

        return false;
    }

    @Override
    public String toString() {
        return keyValues.toString();
    }
}
