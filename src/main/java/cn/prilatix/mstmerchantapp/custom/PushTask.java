/*
 * Background task that sends push binding data through PushDao.addPushUser and returns its string
 * array.
 */
package cn.prilatix.mstmerchantapp.custom;

import android.app.Activity;

import cn.prilatix.mstmerchantapp.kit.MyAsyncTask;

/**
 * 后台向服务器提交极光推送的绑定信息（activity、pushstatus、isLogin 不随请求发送）
 */
public class PushTask extends MyAsyncTask<Void, Void, String[]> {
	private PushDao pushDao;

	public PushTask(Activity activity, String regid, String alias, String userid, String username,
			String userstatus, String pushstatus, boolean isLogin, String systemtype, String devicecode) {
		// Only regid, alias, userid, username, userstatus, systemtype and devicecode reach
		// PushDao; the other constructor arguments are dropped here.
		pushDao = new PushDao(regid, alias, userid, username, userstatus, systemtype, devicecode);
	}

	/**
	 * 返回PushDao的结果，请求失败或异常时为null
	 */
	@Override
	protected String[] doInBackground(Void... params) {
		try {
			return pushDao.addPushUser();
		} catch (CustormException e) {
			e.printStackTrace();
		}
		return null;
	}
}
