package cn.dallevan.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Device identifiers; each returns "" when it is unavailable or its permission is missing.
 */
public class DeviceUtil {

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI() {
        // Caught broadly: a missing permission throws SecurityException, and a missing service
        // gives a null manager; both give "".
        try {
            return orEmpty(telephony().getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMSI() {
        try {
            return orEmpty(telephony().getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMAC() {
        try {
            WifiManager wifi = (WifiManager) AppContextHelper.appContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // A null service or null connection info ends in the catch and gives "".
            return orEmpty(wifi.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Epoch milliseconds.
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) AppContextHelper.appContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String s) {
        // Null becomes "", so callers never see null.
        return s != null ? s : "";
    }
}
