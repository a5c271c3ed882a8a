/*
 * Static helpers shared across the app, with no state of their own. They cover toasts, dp
 * conversion, login checks, string splitting and format checks, Base64 and MD5, query-string
 * parsing, network status, and clearing WebView cookies and cache files. isLogin and isWiFi read
 * app-wide objects (AccountDBTask and MyApplication.getInstance()), so those must be ready before
 * they are called. The other helpers work only on their arguments.
 */
package cn.prilatix.mstmerchantapp.kit;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.webkit.CookieManager;
import android.widget.Toast;

import cn.prilatix.mstmerchantapp.custom.AccountBean;
import cn.prilatix.mstmerchantapp.custom.AccountDBTask;
import cn.prilatix.mstmerchantapp.custom.MyApplication;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * 公用工具方法
 */
public class Tool {
	// Toast居中显示
	public static final int setGravity_center = Gravity.CENTER;

	/**
	 * 显示Toast。duration为3000（或LENGTH_LONG）时长显示，其余短显示
	 */
	public static void ShowToast(Context context, String text, int duration, int gravity) {
		// Example: 2000 gives a short toast, while 3000, 5000 or Toast.LENGTH_LONG give a long
		// one.
		int length = (duration == Toast.LENGTH_LONG || duration >= 3000) ? Toast.LENGTH_LONG
				: Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(context, text, length);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	/**
	 * dp转px，四舍五入
	 */
	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel for positive values, e.g. 1dp
		// at density 2.75 gives 3.25, which becomes 3.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * 已保存的账户有用户名时为登录状态
	 */
	public static boolean isLogin() {
		AccountBean accountBean = AccountDBTask.getAccountBean();
		return accountBean != null && accountBean.getUser() != null
				&& !TextUtils.isEmpty(accountBean.getUser().getUserName());
	}

	/**
	 * 按"|"分割，保留末尾的空字段，例如 "a||" 得到 [a, "", ""]；null得到空数组
	 */
	public static String[] getSplitMsg(String s) {
		if (s == null) {
			return new String[0];
		}
		// The bar is escaped because a bare "|" is regex alternation and would split between every
		// character.
		return s.split("\\|", -1);
	}

	/**
	 * 2 为JSON数组，1 为JSON对象，0 为其他
	 */
	public static int getJSONType(String s) {
		if (s == null) {
			return 0;
		}
		// Only the first non-blank character is checked, so "[oops" still returns 2; nothing here
		// proves the text is valid JSON.
		String str = s.trim();
		if (str.startsWith("[")) {
			return 2;
		}
		if (str.startsWith("{")) {
			return 1;
		}
		return 0;
	}

	/**
	 * null、空串或只有空白都算空
	 */
	public static boolean isEmptyString(String s) {
		// trim() removes every character up to U+0020, so tabs and newlines alone also count as
		// empty.
		return s == null || s.trim().length() == 0;
	}

	/**
	 * 颜色值：#RGB、#RRGGBB 或 #AARRGGBB
	 */
	public static boolean isColorValue(String s) {
		// Examples: "#FFF" and "#80FF0000" match, while "#FFFF" (four digits) and "FFF" (no #) do
		// not.
		return s != null && s.matches("^#([0-9a-fA-F]{3}|[0-9a-fA-F]{6}|[0-9a-fA-F]{8})$");
	}

	/**
	 * 票数：一到三位数字（提示音只有100个），五位的错误码如10005不算
	 */
	public static boolean isNumberValue(String s) {
		// Examples: "7" and "100" match, while "1000", "" and "-1" do not.
		return s != null && s.matches("^[0-9]{1,3}$");
	}

	/**
	 * UTF-8文本转Base64（不换行）
	 */
	public static String encryptBase64(String s) {
		if (s == null) {
			return null;
		}
		return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/**
	 * Base64转回UTF-8文本。不是合法Base64（或解出的不是UTF-8文本）时原样返回
	 */
	public static String decoderBase64(String s) {
		// These cheap checks catch most plain text; a word whose length is a multiple of four can
		// still pass them and is caught only by the strict UTF-8 decode below.
		if (s == null || s.length() == 0 || s.length() % 4 != 0
				|| !s.matches("^[A-Za-z0-9+/]+={0,2}$")) {
			return s;
		}
		try {
			byte[] bytes = Base64.decode(s, Base64.NO_WRAP);
			// REPORT makes bad byte sequences throw CharacterCodingException instead of becoming
			// replacement characters, so the fallback returns the input unchanged.
			return StandardCharsets.UTF_8.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes)).toString();
		} catch (IllegalArgumentException e) {
			return s;
		} catch (CharacterCodingException e) {
			return s;
		}
	}

	/**
	 * 32位小写MD5
	 */
	public static String md5(String s) {
		if (s == null) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// The & 0xff stops negative bytes from sign-extending, and %02x pads, so byte 0x0a
				// becomes "0a" and 16 digest bytes always give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 按正则分割，保留末尾的空字段
	 */
	public static String[] SplitS(String s, String regex) {
		if (s == null) {
			return new String[0];
		}
		// regex is used as given, so a caller passing "." must escape it; the -1 limit keeps
		// trailing empty fields.
		return s.split(regex, -1);
	}

	/**
	 * 取URL中"?"后的参数，值经过URL解码；没有参数时返回空map
	 */
	public static Map<String, String> urlStringToMap(String url) {
		Map<String, String> map = new HashMap<String, String>();
		if (url == null) {
			return map;
		}
		int index = url.indexOf('?');
		if (index == -1) {
			return map;
		}
		// Example: "a?x=1&y=%20#top" gives {x="1", y=" "}; the fragment after '#' is dropped
		// before splitting.
		String query = url.substring(index + 1);
		int hash = query.indexOf('#');
		if (hash != -1) {
			query = query.substring(0, hash);
		}
		String[] pairs = query.split("&");
		for (String pair : pairs) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			// A pair without '=' maps to an empty value, keys are not decoded, and a repeated key
			// keeps its last value because put overwrites.
			String key = eq == -1 ? pair : pair.substring(0, eq);
			String value = eq == -1 ? "" : pair.substring(eq + 1);
			try {
				// URLDecoder also turns '+' into a space.
				value = URLDecoder.decode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				// 不合法的%编码保持原样
			}
			map.put(key, value);
		}
		return map;
	}

	/**
	 * 第一个非回环的IPv4地址，没有时返回null
	 */
	public static String getLocalIpAddress() {
		try {
			// The first qualifying address in enumeration order is returned in dotted text form;
			// the order is whatever the system reports.
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			if (interfaces == null) {
				return null;
			}
			while (interfaces.hasMoreElements()) {
				NetworkInterface intf = interfaces.nextElement();
				Enumeration<InetAddress> addresses = intf.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 当前网络是否为WIFI
	 */
	public static boolean isWiFi() {
		// Uses the application context, so this works without an Activity.
		ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 当前网络是否已连接
	 */
	public static boolean NetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 清除WebView的cookie（clearCookie为true时）和缓存：path目录以及缓存目录下的webview文件
	 */
	public static void clearWebViewCache(boolean clearCookie, Activity activity, Context context, String path) {
		if (clearCookie) {
			CookieManager cookieManager = CookieManager.getInstance();
			// The null callback means the caller does not wait for removal; flush writes the
			// cookie store to storage.
			cookieManager.removeAllCookies(null);
			cookieManager.flush();
		}
		if (path != null) {
			deleteFile(new File(path));
		}
		// Only top-level entries of the cache directory whose name contains "webview" (any case)
		// are removed; other cache files stay.
		File cacheDir = context.getCacheDir();
		if (cacheDir != null) {
			File[] files = cacheDir.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.getName().toLowerCase().contains("webview")) {
						deleteFile(file);
					}
				}
			}
		}
	}

	// 递归删除文件或目录
	private static void deleteFile(File file) {
		if (!file.exists()) {
			return;
		}
		// Children are deleted first because File.delete fails on a non-empty directory; failures
		// are not reported.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}
}
