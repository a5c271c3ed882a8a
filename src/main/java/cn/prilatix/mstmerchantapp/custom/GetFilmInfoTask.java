/*
 * Looks up one show by showid in the background. doInBackground reads the configured showinfo
 * address, adds the stored access token when there is one, issues a GET through HttpUtility and
 * copies four fields of the JSON reply into an array. The activity is held weakly, so the screen
 * can still be collected while the request runs. A request error is kept in e, and onCancelled
 * shows it.
 */
package cn.prilatix.mstmerchantapp.custom;

import android.app.Activity;
import android.widget.Toast;

import cn.prilatix.mstmerchantapp.kit.ConfigProvider;
import cn.prilatix.mstmerchantapp.kit.HttpMethod;
import cn.prilatix.mstmerchantapp.kit.HttpUtility;
import cn.prilatix.mstmerchantapp.kit.MyAsyncTask;
import cn.prilatix.mstmerchantapp.kit.Tool;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the show being checked in. The result is {code, film name, play medium, start time}, or
 * null when the server can't be reached or answers something that is not JSON.
 */
public class GetFilmInfoTask extends MyAsyncTask<Void, Void, String[]> {
	private WeakReference<Activity> mActivityWeakReference;
	/**
	 * Set only when HttpUtility throws, for example when the showinfo address is missing or
	 * malformed.
	 */
	private CustormException e;
	private String showid;

	public GetFilmInfoTask(Activity activity, String showid) {
		mActivityWeakReference = new WeakReference<Activity>(activity);
		this.showid = showid;
	}

	@Override
	protected String[] doInBackground(Void... voids) {
		try {
			String url = ConfigProvider.getConfigUrl("showinfo");
			Map<String, String> paras = new HashMap<String, String>();
			paras.put("showid", showid);
			AccountBean account = AccountDBTask.getAccountBean();
			if (account != null && account.getAccessToken() != null) {
				paras.put("token", account.getAccessToken());
			}
			String data = HttpUtility.getInstance().executeNormalTask(HttpMethod.Get, url, paras);
			// The brace check screens out empty or plain-text bodies before parsing. optString
			// gives "" for an absent key, so a reply without a field still returns an array with
			// an empty entry there.
			if (data != null && data.contains("{")) {
				try {
					JSONObject json = new JSONObject(data);
					String[] result = new String[4];
					result[0] = json.optString("code");
					result[1] = json.optString("filmname");
					result[2] = json.optString("playmedium");
					result[3] = json.optString("starttime");
					return result;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (CustormException e) {
			this.e = e;
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onCancelled(String[] result) {
		super.onCancelled(result);
		// The activity may already be gone; the toast is skipped then, and also when no error was
		// recorded.
		final Activity activity = mActivityWeakReference.get();
		if (activity != null && e != null) {
			Tool.ShowToast(activity, e.getError(), Toast.LENGTH_SHORT, Tool.setGravity_center);
		}
	}
}
