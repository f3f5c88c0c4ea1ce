/*
 * Reports device connectivity through the ConnectivityManager from AppContextHelper: whether the
 * active network is connected, the first non-loopback IP address, and a NetworkType.
 * getNetworkType picks a code and getNetWorkTypeByCode names it from a SparseArray filled on first
 * lookup; wifi is stored under -2, so it shares one table with the mobile subtype codes.
 */
package cn.dallevan.base.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.SparseArray;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtil {
	/**
	 * Maps a code to a generation label; setDefaultNetMapping fills it on first use.
	 */
	private static final SparseArray<String> mNetTypeMap = new SparseArray<String>();

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = AppContextHelper.getConnectivityManager();
		 
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only the CONNECTED state counts, so CONNECTING or no active network gives false.
        if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
         
        return false;
	}

	public static String getIP() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Returns the first non-loopback address across all interfaces, which may be
					// IPv4 or IPv6; if none is found or a SocketException occurs, the result is an
					// empty string.
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
		}
		return "";
	}

	public static NetworkType getNetworkType() {
		NetworkType nwt = null;
		NetworkInfo info = null;
		try {
			ConnectivityManager manager = AppContextHelper.getConnectivityManager();		
			info = manager.getActiveNetworkInfo();
			 
            // With no active network, fall back to whichever of wifi or mobile reports available,
            // trying wifi first.
            if (info == null) {
                final NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                final NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (wifiInfo != null && wifiInfo.isAvailable()) {
                    info = wifiInfo;
                } else if (mobileInfo != null && mobileInfo.isAvailable()) {
                    info = mobileInfo;
                }
            }
            if (info != null && (info.isConnectedOrConnecting() || info.isRoaming())) {
                // Wifi has no mobile subtype, so it is looked up under -2; otherwise the mobile
                // subtype is used, e.g. 13 maps to "4g".
                if (info.getType() == ConnectivityManager.TYPE_WIFI)
                	nwt = getNetWorkTypeByCode(-2);
                else
                	nwt = getNetWorkTypeByCode(info.getSubtype());
            }	
		} catch (Exception ex) {
		}
		// Any exception or disconnected state ends here as code 0, named "unknown"; a subtype
		// absent from the map gets a null name.
		if (nwt == null)
			nwt = getNetWorkTypeByCode(0);
		return nwt;
	}

	
	// TelephonyManager.NETWORK_TYPE_UNKNOWN = 0;
	private static NetworkType getNetWorkTypeByCode(int code) {
		if (mNetTypeMap == null || mNetTypeMap.size() == 0)
			setDefaultNetMapping();
		NetworkType nwt = new NetworkType();
		nwt.setCode(code);
		nwt.setName(mNetTypeMap.get(code));
		return nwt;
	}
	
	private static void setDefaultNetMapping() {
		mNetTypeMap.put(-2, "wifi");
		mNetTypeMap.put(0, "unknown");// Unknown
		mNetTypeMap.put(1, "2g");// GPRS
		mNetTypeMap.put(2, "2g");// EDGE
		mNetTypeMap.put(3, "3g");// UMTS
		mNetTypeMap.put(4, "2g");// CDMA: Either IS95A or IS95B
		mNetTypeMap.put(5, "3g");// EVDO revision 0
		mNetTypeMap.put(6, "3g");// EVDO revision A
		mNetTypeMap.put(7, "2g");// 1xRTT
		mNetTypeMap.put(8, "3g");// HSDPA
		mNetTypeMap.put(9, "3g");// HSUPA
		mNetTypeMap.put(10, "3g");// HSPA
		mNetTypeMap.put(11, "2g");// iDen
		mNetTypeMap.put(12, "3g");// EVDO revision B
		mNetTypeMap.put(13, "4g");// LTE
		mNetTypeMap.put(14, "3g");// eHRPD
		mNetTypeMap.put(15, "3g");// HSPA+
		mNetTypeMap.put(16, "2g");// GSM
		mNetTypeMap.put(17, "3g");// TD_SCDMA
		mNetTypeMap.put(18, "4g");// IWLAN
	}
}
