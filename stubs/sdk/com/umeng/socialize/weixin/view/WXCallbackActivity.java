/*
 * Stand-in for Umeng social SDK's com.umeng.socialize.weixin.view.WXCallbackActivity (WeChat
 * share callback). This is not the vendor's code: with no WeChat SDK there is nothing to hand
 * on, so it finishes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
