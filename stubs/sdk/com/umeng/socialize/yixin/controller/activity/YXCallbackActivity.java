/*
 * Stand-in for Umeng social SDK's com.umeng.socialize.yixin.controller.activity.YXCallbackActivity
 * (Yixin share callback). This is not the vendor's code: with no Yixin SDK there is nothing to
 * hand on, so it finishes at once.
 */
package com.umeng.socialize.yixin.controller.activity;

import android.app.Activity;
import android.os.Bundle;

public class YXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
