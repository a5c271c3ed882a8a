/*
 * Stand-in for Umeng social SDK's com.umeng.socialize.facebook.controller.utils.ToastUtil.
 * This is not the vendor's code: it only shows the text as a short Toast.
 */
package com.umeng.socialize.facebook.controller.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
