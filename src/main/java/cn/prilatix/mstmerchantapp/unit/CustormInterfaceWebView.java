/*
 * Holds the Activity for the JavaScript interface object; it exposes no methods of its own.
 */
package cn.prilatix.mstmerchantapp.unit;

import android.app.Activity;

/**
 * 以"Juyan"为名注册到WebView中的JavaScript接口
 */
public class CustormInterfaceWebView {
	private Activity activity;

	public CustormInterfaceWebView(Activity activity) {
		this.activity = activity;
	}
}
