/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (billing, not rebuilt
 * here). This is not the vendor's code. The API it hands out answers as if WeChat were not
 * installed: registerApp, isWXAppInstalled and isWXAppSupportAPI return false, and sendReq sends
 * nothing and returns false, so no payment is ever made. Only a test may change that, through
 * setApiForTests.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
	private static IWXAPI testApi;

	/**
	 * For tests only: createWXAPI returns the given API from now on; null restores the default
	 * one that answers "not installed".
	 */
	public static synchronized void setApiForTests(IWXAPI api) {
		testApi = api;
	}

	/**
	 * context and appId are ignored here; the SDK builds its API for that context and app id.
	 */
	public static synchronized IWXAPI createWXAPI(Context context, String appId) {
		if (testApi != null) {
			return testApi;
		}
		return new NotInstalledApi();
	}

	private static class NotInstalledApi implements IWXAPI {
		@Override
		public boolean registerApp(String appId) {
			return false;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			return false;
		}

		@Override
		public boolean isWXAppInstalled() {
			return false;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return false;
		}
	}
}
