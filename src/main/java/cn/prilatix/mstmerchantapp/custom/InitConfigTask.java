/*
 * Loads the API configuration off the main thread and, back on the main thread, shows a centered
 * failure toast if loading did not work. doInBackground calls ConfigProvider.initApiUrl. On a
 * false result or an exception it calls itself again, and every call shares the same attempt
 * counter. onPostExecute reads the one-slot result together with the stored exception.
 */
package cn.prilatix.mstmerchantapp.custom;

import android.app.Activity;

import cn.prilatix.mstmerchantapp.kit.ConfigProvider;
import cn.prilatix.mstmerchantapp.kit.MyAsyncTask;
import cn.prilatix.mstmerchantapp.kit.Tool;

import java.lang.ref.WeakReference;

public class InitConfigTask extends MyAsyncTask<Void, Void, String[]> {
	private WeakReference<Activity> mMainActivityWeakReference;
	private Exception e;
	private Activity m_activity;
	/**
	 * Counts calls to initApiUrl. It starts at 1 and goes up before each retry, so failures at 1,
	 * 2 and 3 leave it at 4 and stop further calls.
	 */
	private int attempt = 1;

	public InitConfigTask(Activity activity) {
		attempt = 1;
		m_activity = activity;
		mMainActivityWeakReference = new WeakReference<Activity>(activity);
	}

	@Override
	protected String[] doInBackground(Void... params) {
		// Slot 0 stays null unless this call's initApiUrl, or a retry's, returned true.
		String[] resultStrings = new String[1];
		final Activity activity = mMainActivityWeakReference.get();
		boolean result = false;
		try {
			result = ConfigProvider.initApiUrl();
			// retry up to three attempts in total
			if (!result) {
				attempt++;
				if (attempt <= 3) {
					return doInBackground();
				}
			}
		} catch (Exception e) {
			this.e = e;
			e.printStackTrace();
			attempt++;
			if (attempt <= 3) {
				return doInBackground();
			}
		}
		if (result) {
			resultStrings[0] = "success";
		}
		return resultStrings;
	}

	@Override
	protected void onPostExecute(String[] resultStrings) {
		super.onPostExecute(resultStrings);
		Activity activity = mMainActivityWeakReference.get();
		if (activity == null) {
			return;
		}
		// The exception field is set by any attempt that threw, and a null slot means no attempt
		// returned true; either one brings up the toast.
		if (resultStrings[0] == null || e != null) {
			Tool.ShowToast(activity, "系统初始化失败，请检查网络", 3000, Tool.setGravity_center);
		}
	}

}
