/*
 * Reports network state through ConnectivityManager: whether an active network is connected, and a
 * short name for its type.
 */
package cn.prilatix.mstmerchantapp.kit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

/**
 * 网络状态工具
 */
public class NetWorkUtil {

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without the system service the method answers as if there were no network, so callers
		// get false or "NONE".
		if (cm == null) {
			return null;
		}
		return cm.getActiveNetworkInfo();
	}

	/**
	 * 是否有已连接的网络
	 */
	public static boolean isNetConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * 网络类型名称：WIFI；移动网络为子类型名（如 LTE），取不到时为 MOBILE；无网络为 NONE
	 */
	public static String getNetTypeName(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			String subtype = info.getSubtypeName();
			// A mobile network reports its subtype name, such as "LTE"; when that is empty the
			// fallback is "MOBILE".
			return TextUtils.isEmpty(subtype) ? "MOBILE" : subtype;
		}
		// Other connected types, for example Ethernet, return the platform's own type name.
		return info.getTypeName();
	}
}
