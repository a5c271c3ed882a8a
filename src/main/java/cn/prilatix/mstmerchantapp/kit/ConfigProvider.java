/*
 * Stores the server address table. initApiUrl downloads the config through InitConfigDao and
 * writes every key of the apiurl, weburl and apkmessage sections into one flat SharedPreferences
 * file. getConfigUrl reads single values back by key. Both reach the context through
 * MyApplication.getInstance, so they require the application to be created.
 */
package cn.prilatix.mstmerchantapp.kit;

import android.content.Context;
import android.content.SharedPreferences;

import cn.prilatix.mstmerchantapp.custom.CustormException;
import cn.prilatix.mstmerchantapp.custom.InitConfigDao;
import cn.prilatix.mstmerchantapp.custom.MyApplication;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口地址配置：从配置地址下载，按键平铺保存在SharedPreferences（AppConstants.APP_WEB_CONFIG）
 */
public class ConfigProvider {

	/**
	 * 下载并保存配置（apiurl、weburl、apkmessage三段的所有键）。须在后台线程调用。
	 * 
	 * @return 取到并保存了至少一段时为true
	 */
	public static boolean initApiUrl() {
		String body;
		try {
			body = new InitConfigDao().getConfig();
		} catch (CustormException e) {
			e.printStackTrace();
			return false;
		}
		// Tool.getJSONType has to return 1 for the body to be parsed; any other result ends the
		// call with nothing stored.
		if (body == null || Tool.getJSONType(body) != 1) {
			return false;
		}
		try {
			JSONObject json = new JSONObject(body);
			SharedPreferences.Editor editor = getPreferences().edit();
			String[] sections = { AppConstants.APK_CONFIG_APIURL, AppConstants.APK_CONFIG_WEBURL,
					AppConstants.APK_CONFIG_APKMESSAGE };
			// Counts the sections that are present, so a reply with none of them stores nothing.
			int found = 0;
			for (String section : sections) {
				JSONObject values = json.optJSONObject(section);
				if (values == null) {
					continue;
				}
				found++;
				Iterator<String> keys = values.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// The sections share one namespace: a key present in both apiurl and
					// apkmessage ends up with the apkmessage value, because later puts replace
					// earlier ones. Keys from earlier downloads that are not in this reply are
					// kept.
					editor.putString(key, values.optString(key));
				}
			}
			// Returns without commit, so the pending editor changes are discarded.
			if (found == 0) {
				return false;
			}
			// The result is whether commit wrote the preferences to storage.
			return editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 取配置值，例如 getConfigUrl("login")；没有时为null
	 */
	public static String getConfigUrl(String key) {
		return getPreferences().getString(key, null);
	}

	private static SharedPreferences getPreferences() {
		return MyApplication.getInstance().getSharedPreferences(AppConstants.APP_WEB_CONFIG,
				Context.MODE_PRIVATE);
	}
}
