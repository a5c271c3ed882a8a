/*
 * Logs a user in without blocking the caller: HttpUtil.post sends username and password to the
 * "login_interface" URL, and the response handler parses the JSON reply. On code "1", setInfo
 * stores the key, user id and merchant id in AsyncHttpRequest.preCookieMap. It also saves a
 * UserBean through UserSPTask and an AccountBean through AccountDBTask, then starts a JPush bind
 * or unbind PushTask. Every outcome reaches the listener set by setOnTestListening as ONSUCCESS or
 * ONFAILURE, and a non-"1" code also shows a toast.
 */
package cn.prilatix.mstmerchantapp.custom;

import android.app.Activity;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.interfaces.OnTestListening;
import cn.prilatix.mstmerchantapp.kit.AppConstants;
import cn.prilatix.mstmerchantapp.kit.AsyncHttpRequest;
import cn.prilatix.mstmerchantapp.kit.ConfigProvider;
import cn.prilatix.mstmerchantapp.kit.MyAsyncTask;
import cn.prilatix.mstmerchantapp.kit.Tool;
import cn.prilatix.mstmerchantapp.start.HttpUtil;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

public class SignIn implements OnTestListening {

	/**
	 * These are the only two values passed to the listener. They are instance fields, not static,
	 * so they are read through an instance.
	 */
	public final int ONSUCCESS = 0;
	public final int ONFAILURE = 1;

	private String username;
	private String password;
	private Activity context;
	/**
	 * Stays null until setOnTestListening is called. Each callback checks for null, so with no
	 * listener set the outcome is dropped.
	 */
	OnTestListening mOnTestListening = null;

	public SignIn(Activity context, String username, String password) {
		this.context = context;
		this.username = username;
		this.password = password;
	}

	/**
	 * 功能：使用异步访问网络方式加载数据
	 */
	public void signIn() {
		// 接口地址
		String url = ConfigProvider.getConfigUrl("login_interface");
		// 请求参数
		RequestParams rp = new RequestParams();

		rp.put("username", username);
		rp.put("password", password);
		// The handler runs after the request completes. The listener field is read when the
		// callback fires, not when signIn is called.
		HttpUtil.post(url, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (mOnTestListening != null) {
					// 登录接口失败
					mOnTestListening.TestListening(ONFAILURE);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// A non-200 status or a null body skips parsing and goes to the else branch, which
				// reports ONFAILURE.
				if (statusCode == 200 && response != null) {
					try {
						// An encoding or JSON error anywhere in this block lands in the catch
						// below and becomes ONFAILURE.
						String jsonData = new String(response, "UTF-8");
						// A body without "{" is reported as ONFAILURE, without a toast.
						if (jsonData != null && jsonData.contains("{")) {
							JSONObject jo = new JSONObject(jsonData);
							// Slot layout: 0 code, 1 key (or message on failure), 2 userid, 3
							// token expiry, 4 merchant id. setInfo reads slots 1 to 4 by these
							// indexes.
							String[] result = new String[5];
							result[0] = jo.optString("code");
							// 错误码 1 为请求成功
							if (jo.optString("code").equals("1")) {
								// "data" is read as a string and parsed again. If it is missing or
								// not a JSON object, a JSONException is thrown and reported as
								// ONFAILURE.
								JSONObject object = new JSONObject(jo.optString("data"));
								result[1] = object.optString("key");
								result[2] = object.optString("userid");
								result[3] = object.optString("token_expiration_time");
								result[4] = object.optString("washcar_merchants_id");
								// Example: data {"key":"k","userid":"7"} has no merchant id, so
								// result[4] becomes "3".
								if (TextUtils.isEmpty(result[4])) {
									result[4] = "3";
								}
								// Saving happens before the listener is told ONSUCCESS, so the
								// listener can already read the stored account.
								setInfo(result);
								if (mOnTestListening != null) {
									// 调用服务器接口成功
									mOnTestListening.TestListening(ONSUCCESS);
								}
							} else {
								// The message goes into slot 1, but only slot 0 picks the toast
								// text below.
								result[1] = jo.optString("message");
								if (mOnTestListening != null) {
									// 登录失败
									mOnTestListening.TestListening(ONFAILURE);
								}
								// 使用错误码解析错误信息，显示给用户
								String message = context.getResources().getString(R.string.timeout);
								if (result != null) {
									// Codes other than 10001 to 10003 keep the timeout text.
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
								// The toast comes after the listener call and is shown for 3000
								// with centered gravity.
								Tool.ShowToast(context, message, 3000,
										Tool.setGravity_center);

							}
						} else if (mOnTestListening != null) {
							mOnTestListening.TestListening(ONFAILURE);
						}
					} catch (Exception e) {
						// 解析异常
						e.printStackTrace();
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
	 * SignIn's own listener method does nothing. Outcomes go only to mOnTestListening.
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
		// 保存sessionId到Cookies
		AsyncHttpRequest.preCookieMap.put("mkey", result[1]);
		// 保存userId到cookie
		AsyncHttpRequest.preCookieMap.put("userid", result[2]);
		// 保存商户人ID
		AsyncHttpRequest.preCookieMap.put("washcar_merchants_id", result[4]);

		// 准备用户对象
		UserBean user = new UserBean();
		// 用户名
		user.setUserName(username);
		// 用户ID
		user.setUserId(result[2]);
		// 获取对话框显示时间设置
		user.setDialogShowTime(result[4]);
		// 存入SP
		UserSPTask.addOrUpdateUser(user);

		// 准备用户账号对象
		AccountBean account = new AccountBean();
		// 访问令牌
		account.setAccessToken(result[1]);
		// 用户
		account.setUser(user);
		// 有效期
		account.setExpiryDate(result[3]);
		// 存入SQLite
		AccountDBTask.addOrUpdateAccount(account);

		/***************** 向极光推送服务提交配置信息 *****************/
		final String mregId = JPushInterface.getRegistrationID(context);
		// Push configuration is sent only when JPush returns a non-empty registration id.
		if (!mregId.equals("") && mregId != null) {
			// Reads the user back from UserSPTask after addOrUpdateUser above, so the branch below
			// uses the stored user id.
			UserBean userBean = UserSPTask.getUserBean();
			PushTask regIdPushTask;
			// A non-empty user id sets the alias "m_android_" plus the user name and builds a bind
			// PushTask with flag "1". Otherwise an unbind PushTask is built with blank identity
			// fields and flag "0".
			if (!userBean.getUserId().equals("") && userBean.getUserId().length() > 0) {
				// 极光推送设置别名
				JPushInterface.setAlias(context, "m_android_" + userBean.getUserName(), new TagAliasCallback() {
					// The alias result is ignored.
					@Override
					public void gotResult(int code, String alias, Set<String> tags) {
					}
				});
				// 绑定
				regIdPushTask = new PushTask(context, JPushInterface.getRegistrationID(context),
						"m_android_" + userBean.getUserName(), userBean.getUserId(), userBean.getUserName(), "1", "1",
						true, "2", AppConstants.MAC);
			} else {
				// 解绑
				regIdPushTask = new PushTask(context, JPushInterface.getRegistrationID(context), "", "", "", "0", "1",
						true, "2", AppConstants.MAC);
			}
			// The PushTask runs on MyAsyncTask.THREAD_POOL_EXECUTOR, and setInfo returns without
			// waiting for it.
			regIdPushTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
		}
		/***************** 向极光推送服务提交配置信息 *****************/
	}

	/**
	 * 定义网络请求接口方法
	 * 
	 * @param mOnTestListening
	 *            服务器接口回调对象
	 */
	public void setOnTestListening(OnTestListening mOnTestListening) {
		// Replaces any earlier listener. Setting it any time before the response arrives is
		// enough, because callbacks read the field when they fire.
		this.mOnTestListening = mOnTestListening;
	}

}
