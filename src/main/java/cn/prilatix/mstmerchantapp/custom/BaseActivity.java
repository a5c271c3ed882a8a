/*
 * Base activity that keeps the shared header field for subclasses and reads string extras from the
 * launching Intent, with a fallback.
 */
package cn.prilatix.mstmerchantapp.custom;

import android.app.Activity;
import android.content.Intent;

import cn.prilatix.mstmerchantapp.unit.Header;

/**
 * 界面基类
 */
public class BaseActivity extends Activity {
	// 顶部标题栏，由子类创建
	protected Header header;

	/**
	 * 取Intent中的字符串参数，没有时返回def
	 */
	protected String args(String key, String def) {
		Intent intent = getIntent();
		if (intent == null) {
			return def;
		}
		// getStringExtra gives null for a missing key or a non-String extra, so both fall back to
		// def; an empty string that was passed is returned as is.
		String value = intent.getStringExtra(key);
		return value == null ? def : value;
	}
}
