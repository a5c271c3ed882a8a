/*
 * Shows a notice that ends the current session and can only be left through its OK button.
 * Pressing OK drops the stored session cookie, deletes the local account record and saved user
 * data, and opens the login screen. It then re-registers the push device with the server and
 * finishes every activity in AppConstants.m_MainActivity. This screen added itself to that list in
 * onCreate, so it is finished too.
 */
package cn.prilatix.mstmerchantapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.custom.AccountBean;
import cn.prilatix.mstmerchantapp.custom.AccountDBTask;
import cn.prilatix.mstmerchantapp.custom.BaseActivity;
import cn.prilatix.mstmerchantapp.custom.PushTask;
import cn.prilatix.mstmerchantapp.custom.UserBean;
import cn.prilatix.mstmerchantapp.custom.UserSPTask;
import cn.prilatix.mstmerchantapp.kit.AppConstants;
import cn.prilatix.mstmerchantapp.kit.AsyncHttpRequest;
import cn.prilatix.mstmerchantapp.kit.MyAsyncTask;

import java.util.Set;

public class ExitNoticeActivity extends BaseActivity{

	private TextView btn_ok;  //确定

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Must come before setContentView: Android rejects window features requested after content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏  
		// Joins the shared list so the finish loop in finshActivity, and the exit path on the home
		// page, close this screen too.
		AppConstants.m_MainActivity.add(this);
		setContentView(R.layout.activity_exit_notice);
		
		btn_ok = (TextView)findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//退出当前登录账户，并重新登录新的账户
				finshActivity();
			}
		});	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Returns without calling super, so the default back handling never starts and the key
			// does nothing here.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void finshActivity(){
		
		AsyncHttpRequest.preCookieMap.remove("PHPSESSID");

		//删除存储在本地数据库中的数据
		final AccountBean accountBean = AccountDBTask.getAccountBean();
		AccountDBTask.deleteAccount(accountBean);
		
		//退出则清除SharedPreferences存值
		UserSPTask.deleteUser();
		//开启页面（登陆页面）
		AppConstants.getInstance().setShowId("0");
		// The login screen is started before the loop below finishes the recorded activities, this
		// one included.
		Intent intent = new Intent(this,MstLoginActivity.class);
		startActivity(intent);
		//解除极光推送的限制
		jPushListener();
		//结束页面
		for (int i = 0; i < AppConstants.m_MainActivity.size(); i++) {
			// Each recorded activity is finished, but the list itself is not cleared here.
			AppConstants.m_MainActivity.get(i).finish();
		}	
		
	}
	
	private void jPushListener() {
		String registerId = JPushInterface.getRegistrationID(this);
		PushTask mPushTask = null;
		// With no push registration id, the push task is skipped entirely.
		if (registerId != null && !registerId.equals("")) {
			UserBean userBean = UserSPTask.getUserBean();
			// Runs after UserSPTask.deleteUser(), so the user read here is whatever that store
			// returns after deletion. An empty id sends the task with empty alias, user id and
			// user name.
			if (userBean.getUserId().equals("") || userBean.getUserId().length() <= 0) {
				mPushTask = new PushTask(ExitNoticeActivity.this,
					JPushInterface.getRegistrationID(ExitNoticeActivity.this), "", "", "", "0", "0", false,
					"2", AppConstants.MAC);
			} else {
				// 调用JPush API设置Alias
				JPushInterface.setAlias(this, "m_android_" + userBean.getUserName(),
							 new TagAliasCallback() {
									// The alias result is ignored.
									@Override
									public void gotResult(int code, String alias, Set<String> tags) {
									
									}
								});
				
				// The alias passed here is the same "m_android_" + user name string set on JPush
				// just above.
				mPushTask = new PushTask(ExitNoticeActivity.this,
					           JPushInterface.getRegistrationID(ExitNoticeActivity.this),
					           "m_android_" + userBean.getUserName(),
					           userBean.getUserId(), userBean.getUserName(), "0", "0", false,
					           "2",  AppConstants.MAC);
			}
			// Runs on MyAsyncTask's thread pool rather than its serial default.
			mPushTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);

		}
	}
	
}
