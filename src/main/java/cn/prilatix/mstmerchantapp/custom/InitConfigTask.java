package cn.prilatix.mstmerchantapp.custom;

import android.app.Activity;

import cn.prilatix.mstmerchantapp.kit.ConfigProvider;
import cn.prilatix.mstmerchantapp.kit.MyAsyncTask;
import cn.prilatix.mstmerchantapp.kit.Tool;

import java.lang.ref.WeakReference;

/**
 * Loads the API base configuration in the background, trying up to three times, and shows a
 * centred toast if setup did not succeed.
 */
public class InitConfigTask extends MyAsyncTask<Void, Void, String[]> {
	private WeakReference<Activity> mMainActivityWeakReference;
	private Exception e;
	private Activity m_activity;
	/**
	 * Attempt counter. It starts at 1 and is shared by the recursive calls, so calls stop once it
	 * passes 3.
	 */
	private int i = 1;

	public InitConfigTask(Activity activity) {
		i = 1;
		m_activity = activity;
		mMainActivityWeakReference = new WeakReference<Activity>(activity);
	}

	@Override
	protected String[] doInBackground(Void... params) {
		// Slot 0 stays null unless this call's initApiUrl, or a retry's, returned true.
		String[] resutStrings = new String[1];
		final Activity activity = mMainActivityWeakReference.get();
		boolean result = false;
		try {
			result = ConfigProvider.initApiUrl();
			// retry up to three attempts in total
			if (!result) {
				i++;
				if (i <= 3) {
					return doInBackground();
				}
			}
		} catch (Exception e) {
			this.e = e;
			e.printStackTrace();
			i++;
			if (i <= 3) {
				return doInBackground();
			}
		}
		if (result) {
			resutStrings[0] = "success";
		}
		return resutStrings;
	}

	@Override
	protected void onPostExecute(String[] resutStrings) {
		super.onPostExecute(resutStrings);
		Activity activity = mMainActivityWeakReference.get();
		if (activity == null) {
			return;
		}
		// e is set by any attempt that threw, so one exception is enough to show the toast.
		if (resutStrings[0] == null || e != null) {
			Tool.ShowToast(activity, "系统初始化失败，请检查网络", 3000, Tool.setGravity_center);
		}
	}

}
