/*
 * Keeps the list of saved account names in memory and writes it back to SharedPreferences
 * "usernamelist" under key "username" as one comma-joined string. StringCut fills the shared
 * static list from a stored string, and delUserName saves a list. The in-memory list and the
 * stored string are linked only through these calls.
 */
package cn.prilatix.mstmerchantapp.start;

import android.content.Context;
import android.content.SharedPreferences;

import cn.prilatix.mstmerchantapp.custom.MyApplication;

import java.util.ArrayList;

/**
 * 已保存账号名列表（逗号分隔保存在 usernamelist / username）
 */
public class StringUtils {
	/**
	 * Shared, mutable and public; StringCut only appends, so calling it twice with the same string
	 * adds each name twice.
	 */
	public static ArrayList<String> array = new ArrayList<String>();

	/**
	 * 把逗号分隔的账号名拆开加入array，空段跳过，例如 "a,,b" 加入 a 和 b
	 */
	public static void StringCut(String names) {
		if (array == null) {
			array = new ArrayList<String>();
		}
		if (names == null) {
			return;
		}
		// split drops trailing empty strings, and the length check skips the leading and middle
		// ones.
		String[] parts = names.split(",");
		for (String name : parts) {
			if (name.length() > 0) {
				array.add(name);
			}
		}
	}

	/**
	 * 把剩下的账号名以逗号连接写回保存
	 */
	public static void delUserName(ArrayList<String> names) {
		StringBuilder sb = new StringBuilder();
		if (names != null) {
			for (String name : names) {
				if (name == null || name.length() == 0) {
					continue;
				}
				// A comma goes only between kept names, e.g. [a, "", b] gives "a,b".
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(name);
			}
		}
		SharedPreferences.Editor editor = MyApplication.getInstance()
				.getSharedPreferences("usernamelist", Context.MODE_PRIVATE).edit();
		editor.putString("username", sb.toString());
		// commit writes synchronously, so the new value is on disk when this returns.
		editor.commit();
	}
}
