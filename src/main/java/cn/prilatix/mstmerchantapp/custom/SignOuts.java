/*
 * Logs out without blocking the caller: HttpUtil.post sends the stored account's token and user
 * name to "storeuserout". On reply code "1", setInfo submits a JPush PushTask and deletes the
 * account from AccountDBTask and the user from UserSPTask. Outcomes reach the listener from
 * setOnTestListening as ONSUCCESS or ONFAILURE. A body without "{" reaches no listener at all.
 */
package cn.prilatix.mstmerchantapp.custom;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.prilatix.mstmerchantapp.interfaces.OnTestListening;
import cn.prilatix.mstmerchantapp.kit.AppConstants;
import cn.prilatix.mstmerchantapp.kit.ConfigProvider;
import cn.prilatix.mstmerchantapp.kit.MyAsyncTask;
import cn.prilatix.mstmerchantapp.start.HttpUtil;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

public class SignOuts implements OnTestListening {

	/**
	 * These are the only two values passed to the listener.
	 */
	public final int ONSUCCESS = 0;
	public final int ONFAILURE = 1;

	private Activity m_activity;
	OnTestListening mOnTestListening = null;

	public SignOuts(Activity m_activity) {
		this.m_activity = m_activity;

	}

	/**
	 * 功能：使用异步访问网络方式加载数据
	 */
	public void signOut() {
		// 获取手机信息
		TelephonyManager tm = (TelephonyManager) m_activity.getSystemService(Context.TELEPHONY_SERVICE);
		// 接口地址
		String url = ConfigProvider.getConfigUrl("storeuserout");
		// With no stored account, or an account without a user, the request is sent with empty
		// params.
		AccountBean accountBean = AccountDBTask.getAccountBean();
		// 请求参数
		RequestParams rp = new RequestParams();
		if (accountBean != null && accountBean.getUser() != null) {
			// 访问令牌
			String token = accountBean.getAccessToken();
			// 获取用户名
			String username = accountBean.getUser().getUserName();
			rp.put("usertoken", token);
			rp.put("username", username);
		}

		// The callbacks read mOnTestListening when they fire, not when signOut is called.
		HttpUtil.post(url, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (mOnTestListening != null) {
					// 退出接口失败
					mOnTestListening.TestListening(ONFAILURE);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {

				// A non-200 status or a null body reports ONFAILURE without parsing.
				if (statusCode == 200 && response != null) {
					try {
						// A decoding or JSON parse error is caught below and becomes ONFAILURE.
						String jsonData = new String(response, "UTF-8");
						if (jsonData != null && jsonData.contains("{")) {
							JSONObject jo = new JSONObject(jsonData);
							// Only slot 0 is filled before setInfo, and setInfo reads only slot 0.
							String[] result = new String[4];
							result[0] = jo.optString("code");
							// 错误码 1 为请求成功
							if (jo.optString("code").equals("1")) {
								// Local cleanup runs before the listener hears ONSUCCESS, so the
								// listener sees the account already removed.
								setInfo(result);
								if (mOnTestListening != null) {
									// 调用服务器接口成功
									mOnTestListening.TestListening(ONSUCCESS);
								}
							} else {
								// A code other than "1" is reported as ONFAILURE, without a toast.
								result[1] = jo.optString("message");
								if (mOnTestListening != null) {
									mOnTestListening.TestListening(ONFAILURE);
								}
							}
						}
					} catch (Exception e) {
						// 解析异常
						e.printStackTrace();
						// Exceptions thrown inside setInfo also land here and are reported as
						// ONFAILURE after any partial cleanup.
						if (mOnTestListening != null) {
							mOnTestListening.TestListening(ONFAILURE);
						}
					}
				} else {
					// 请求数据失败
					if (mOnTestListening != null) {
						// 调用服务器接口失败
						mOnTestListening.TestListening(ONFAILURE);
					}
				}
			}
		});
	}

	/**
	 * SignOuts' own listener method does nothing. Outcomes go only to mOnTestListening.
	 */
	@Override
	public void TestListening(int result) {

	}

	/**
	 * 功能：设置从请求中所要设置的各个数据
	 * 
	 * @param result
	 */
	private void setInfo(String[] result) {
		// 从SQLite获取账号对象
		AccountBean accountBean = AccountDBTask.getAccountBean();

		// With no stored account, nothing is pushed or deleted, yet the caller still receives
		// ONSUCCESS.
		if (accountBean != null) {
			// 访问令牌
			String token = accountBean.getAccessToken();
			// 获取用户名
			String username = accountBean.getUser() == null ? null : accountBean.getUser().getUserName();
			// 退出成功
			if (result[0].equals("1")) {
				/***************** 向极光推送服务提交配置信息 *****************/
				final String mregId = JPushInterface.getRegistrationID(m_activity);
				// A non-empty registration id sends push configuration. An empty one is logged and
				// cleanup still continues.
				if (!mregId.equals("") && mregId != null) {
					UserBean userBean = UserSPTask.getUserBean();
					PushTask regIdPushTask;
					// With a user id, the alias is set and identity fields are sent. Both branches
					// send flag "0" and false.
					if (!userBean.getUserId().equals("") && userBean.getUserId().length() > 0) {
						// 极光推送设置别名
						JPushInterface.setAlias(m_activity, "m_android_" + userBean.getUserName(),
								new TagAliasCallback() {
									// The alias result is ignored.
									@Override
									public void gotResult(int code, String alias, Set<String> tags) {
									}
								});
						regIdPushTask = new PushTask(m_activity, JPushInterface.getRegistrationID(m_activity),
								"m_android_" + userBean.getUserName(), userBean.getUserId(), userBean.getUserName(),
								"0", "1", false, "2", AppConstants.MAC);
					} else {
						// 解绑
						regIdPushTask = new PushTask(m_activity, JPushInterface.getRegistrationID(m_activity), "", "",
								"", "0", "1", false, "2", AppConstants.MAC);
					}
					// The PushTask runs on THREAD_POOL_EXECUTOR, and the deletes below do not wait
					// for it.
					regIdPushTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					// Only logs. The account and user are still deleted below.
					Log.e("极光推送", "极光推送redId为空");
				}
				/***************** 向极光推送服务提交配置信息 *****************/

				// 从SQLite删除账号
				AccountDBTask.deleteAccount(accountBean);
				// 删除保存在SharedPreferences的账号密码自动登录信息
				UserSPTask.deleteUser();
			}
		}
	}

	/**
	 * 定义网络请求接口方法
	 * 
	 * @param mOnTestListening
	 *            服务器接口回调对象
	 */
	public void setOnTestListening(OnTestListening mOnTestListening) {
		// Replaces any earlier listener. It takes effect for any response that has not yet
		// arrived.
		this.mOnTestListening = mOnTestListening;
	}

}
