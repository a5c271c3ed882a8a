/*
 * Builds intents for the two main screens. MainActivity receives the url, header type and footer
 * flags for a single page. TabMainActivity receives a tab index chosen by tab name or given
 * directly. The TabMainGo overload that takes a url stores it in the static AppConstants.th_url
 * before starting the activity, so the target reads it from there rather than from the intent.
 */
package cn.prilatix.mstmerchantapp.start;

import android.app.Activity;
import android.content.Intent;

import cn.prilatix.mstmerchantapp.activity.MainActivity;
import cn.prilatix.mstmerchantapp.activity.TabMainActivity;
import cn.prilatix.mstmerchantapp.kit.AppConstants;

/**
 * 界面跳转
 */
public class UiJump {

	/**
	 * 在新的MainActivity中打开url
	 */
	public static void MainGo(Activity activity, String headerType, String url) {
		// Uses a fresh intent and footerIndex 0.
		MainGo(activity, new Intent(), url, 0, headerType);
	}

	/**
	 * 用给定的intent在新的MainActivity中打开url（非主标签页，显示底部栏）
	 */
	public static void MainGo(Activity activity, Intent intent, String url, int footerIndex, String headerType) {
		// The caller's intent is reused, so any extras it already carries are kept unless
		// overwritten here. footerIndex is not put into the intent.
		intent.setClass(activity, MainActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("headerType", headerType);
		intent.putExtra("footerType", "visiable");
		intent.putExtra("isMainTab", false);
		activity.startActivity(intent);
	}

	/**
	 * 打开主标签页，显示名为tab的标签（home、cart、openshop，其他为首页）
	 */
	public static void TabMainGo(Activity activity, String tab, String footerType) {
		Intent intent = new Intent();
		intent.putExtra("footerType", footerType);
		goTab(activity, intent, tab);
	}

	/**
	 * 用给定的intent打开主标签页，显示名为tab的标签，url记在AppConstants.th_url
	 */
	public static void TabMainGo(Activity activity, Intent intent, String url, int footerIndex, String tab) {
		// null becomes "", so the static field never holds null after this call.
		AppConstants.th_url = url == null ? "" : url;
		goTab(activity, intent, tab);
	}

	/**
	 * 用给定的intent打开主标签页的第tabindex个标签
	 */
	public static void TabMainHeaderGo(Activity activity, Intent intent, String headerType, int tabindex) {
		intent.setClass(activity, TabMainActivity.class);
		intent.putExtra("headerType", headerType);
		intent.putExtra("tabindex", tabindex);
		activity.startActivity(intent);
	}

	private static void goTab(Activity activity, Intent intent, String tab) {
		intent.setClass(activity, TabMainActivity.class);
		// The tab name is turned into an index, e.g. "cart" gives 1.
		intent.putExtra("tabindex", tabIndex(tab));
		activity.startActivity(intent);
	}

	// 标签名对应TabMainActivity中添加的顺序
	private static int tabIndex(String tab) {
		// Any name not listed, including "home" and null, falls through to index 0.
		if ("cart".equals(tab)) {
			return 1;
		}
		if ("openshop".equals(tab)) {
			return 2;
		}
		return 0;
	}
}
