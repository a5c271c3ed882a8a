/*
 * Runs login as a MyAsyncTask. onPreExecute shows a ProgressFragment, and doInBackground calls
 * SignInDao.signIn. On code "1" it parses the data into token, expiry, user id and dialog time,
 * puts the token in preCookieMap, saves UserBean and AccountBean, and starts a JPush bind or
 * unbind PushTask. onPostExecute dismisses the dialog and shows a toast for a null or non-"1"
 * result. Cancelling the dialog cancels the task, which leads to onCancelled, where the dialog is
 * dismissed and any caught CustormException is shown.
 */
package cn.prilatix.mstmerchantapp.custom;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.kit.AppConstants;
import cn.prilatix.mstmerchantapp.kit.AsyncHttpRequest;
import cn.prilatix.mstmerchantapp.kit.MyAsyncTask;
import cn.prilatix.mstmerchantapp.kit.Tool;

import java.lang.ref.WeakReference;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInTask extends MyAsyncTask<Void, Void, String[]> {
	private String username;
	private String password;
	private String ttoken;
	/**
	 * Holds the CustormException caught in doInBackground. Only onCancelled reads it to show its
	 * error text.
	 */
	private CustormException e;
	/**
	 * The dialog is created when the task is constructed, with its instance retained across
	 * configuration changes by newInstance.
	 */
	private ProgressFragment progressFragment = ProgressFragment.newInstance();
	/**
	 * UI callbacks go through this weak reference and skip their work once the activity is gone.
	 * The background JPush calls use m_activity instead.
	 */
	private WeakReference<Activity> mActivityWeakReference;
	private String url;
	private boolean isOpenShop = true;
	private boolean isBindMobile = true;
	// 保存uri
	private String uri;
	// 内部浏览器
	private WebView wv;
	private Activity m_activity;

	/**
	 * 功能：SignInTask构造函数
	 * 
	 * @param context
	 */
	public SignInTask(Activity context, String m_username, String m_password, String m_ttoken) {
		mActivityWeakReference = new WeakReference<Activity>(context);
		username = m_username;
		password = m_password;
		ttoken = m_ttoken;
		m_activity = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// The task is linked before the dialog is shown, so a cancel from the dialog can reach
		// this task. The dialog is shown only while the activity is still alive.
		progressFragment.setAsyncTask(this);
		Activity activity = mActivityWeakReference.get();
		if (activity != null) {
			progressFragment.show(activity.getFragmentManager(), "");
		}
	}

	@Override
	protected String[] doInBackground(Void... params) {
		try {
			// newresult slots: 0 token, 1 token expiry, 2 userid, 3 dialog show time.
			String[] result = new SignInDao(username, password, ttoken).signIn(), newresult = new String[4];
			// result[0] comes from optString in SignInDao, so it is a string whenever result is
			// non-null.
			if (result != null && result[0].equals("1")) {
				try {
					// If parsing fails, the stack trace is printed and the saving steps below
					// still run with the slots filled so far.
					JSONObject jo = new JSONObject(result[1]);
					newresult[0] = jo.optString("token");
					newresult[1] = jo.optString("token_expiration_time");
					newresult[2] = jo.optString("userid");
					newresult[3] = jo.optString("dialogshow_time");
					// An empty dialog time defaults to "3", for example when data has no
					// "dialogshow_time".
					if (TextUtils.isEmpty(newresult[3])) {
						newresult[3] = "3";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String key = Tool.md5(Tool.decoderBase64(username));
				// 保存token到Cookies
				String cookieToken = newresult[0];
				// The token goes under the cookie key "token". SignIn uses "mkey" instead.
				AsyncHttpRequest.preCookieMap.put("token", cookieToken);
				// 准备用户对象
				UserBean user = new UserBean();
				// 用户ID
				user.setUserId(newresult[2]);
				// 用户名
				user.setUserName(username);
				// 获取对话框显示时间设置
				user.setDialogShowTime(newresult[3]);
				// 存入SP
				UserSPTask.addOrUpdateUser(user);

				// 准备用户账号对象
				AccountBean account = new AccountBean();
				// 访问令牌
				account.setAccessToken(newresult[0]);
				// 用户
				account.setUser(user);
				// 有效期
				account.setExpiryDate(newresult[1]);
				// 存入SQLite
				AccountDBTask.addOrUpdateAccount(account);

				/***************** 向极光推送服务提交配置信息 *****************/
				final String mregId = JPushInterface.getRegistrationID(m_activity);
				// Push setup runs only for a non-empty JPush registration id.
				if (!mregId.equals("") && mregId != null) {
					UserBean userBean = UserSPTask.getUserBean();
					PushTask regIdPushTask;
					// The alias here is built from the Base64-decoded user name, while the
					// PushTask below receives the stored name as is.
					if (!userBean.getUserId().equals("") && userBean.getUserId().length() > 0) {
						// 极光推送设置别名
						JPushInterface.setAlias(m_activity,
								"m_android_" + Tool.decoderBase64(userBean.getUserName()), new TagAliasCallback() {

									@Override
									public void gotResult(int code, String alias, Set<String> tags) {
									}
								});
						// 绑定
						regIdPushTask = new PushTask(m_activity, JPushInterface.getRegistrationID(m_activity),
								"m_android_" + userBean.getUserName(), userBean.getUserId(), userBean.getUserName(),
								"1", "1", true, "2", AppConstants.MAC);
					} else {
						// 解绑
						regIdPushTask = new PushTask(m_activity, JPushInterface.getRegistrationID(m_activity), "", "",
								"", "0", "1", true, "2", AppConstants.MAC);
					}
					// The PushTask runs on THREAD_POOL_EXECUTOR, and doInBackground does not wait
					// for it.
					regIdPushTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
				}
				/***************** 向极光推送服务提交配置信息 *****************/

			}
			// The raw DAO array is returned, not newresult, so onPostExecute checks slot 0 for
			// "1".
			return result;
		} catch (CustormException e) {
			// The exception is kept for onCancelled. If the task is not cancelled, onPostExecute
			// receives null and shows the timeout text.
			this.e = e;
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onCancelled(String[] strings) {
		super.onCancelled(strings);
		// dismissAllowingStateLoss avoids an exception when the activity state has already been
		// saved.
		if (progressFragment != null) {
			progressFragment.dismissAllowingStateLoss();
		}

		Activity activity = mActivityWeakReference.get();
		// A toast appears only if doInBackground caught a CustormException before the cancel.
		if (activity != null && e != null) {
			Tool.ShowToast(activity, e.getError(), 3000, Tool.setGravity_center);
		}
	}

	@Override
	protected void onPostExecute(String[] result) {
		super.onPostExecute(result);
		if (progressFragment != null) {
			progressFragment.dismissAllowingStateLoss();
		}

		Activity activity = mActivityWeakReference.get();
		// A successful login shows no toast. Only a null result or a non-"1" code shows one.
		if (activity != null && (result == null || !result[0].equals("1"))) {
			String message = activity.getResources().getString(R.string.timeout);
			if (result != null) {
				// Codes 10001 to 10003 replace the timeout text with a fixed message. For example,
				// ["10002","10002",null] selects the second case.
				switch (result[0]) {
				case "10001":
					message = "用户不存在";
					break;
				case "10002":
					message = "密码错误";
					break;
				case "10003":
					message = "用户状态未激活";
					break;
				default:
					break;
				}
			}
			Tool.ShowToast(activity, message, 3000, Tool.setGravity_center);

		}
	}

	/**
	 * 功能：显示加载进度对话框
	 * 
	 */
	public static class ProgressFragment extends DialogFragment {

		/**
		 * This is the task cancelled when the user dismisses the dialog. SignInTask sets it in
		 * onPreExecute.
		 */
		private MyAsyncTask asyncTask = null;

		public ProgressFragment() {

		}

		public static ProgressFragment newInstance() {
			ProgressFragment frag = new ProgressFragment();
			// Retaining the instance keeps the fragment, and its task link, across activity
			// recreation.
			frag.setRetainInstance(true);
			Bundle args = new Bundle();
			frag.setArguments(args);

			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ProgressDialog dialog = new ProgressDialog(getActivity());
			dialog.setIndeterminate(false);
			dialog.setMessage(getString(R.string.signIn));
			// A cancelable dialog lets back or an outside tap trigger onCancel.
			dialog.setCancelable(true);

			return dialog;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			if (this.asyncTask != null) {
				// cancel(true) can interrupt doInBackground, and the task then finishes through
				// onCancelled.
				this.asyncTask.cancel(true);
			}

			super.onCancel(dialog);
		}

		void setAsyncTask(MyAsyncTask asyncTask) {
			this.asyncTask = asyncTask;
		}
	}
}
