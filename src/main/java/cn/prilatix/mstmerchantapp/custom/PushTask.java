package cn.prilatix.mstmerchantapp.custom;

import android.app.Activity;

import cn.prilatix.mstmerchantapp.kit.MyAsyncTask;

/**
 * 后台向服务器提交极光推送的绑定信息（activity、pushstatus、isLogin 不随请求发送）
 */
public class PushTask extends MyAsyncTask<Void, Void, String[]> {
	private String regid;
	private String alias;
	private String userid;
	private String username;
	private String userstatus;
	private String systemtype;
	private String devicecode;

	public PushTask(Activity activity, String regid, String alias, String userid, String username,
			String userstatus, String pushstatus, boolean isLogin, String systemtype, String devicecode) {
		this.regid = regid;
		this.alias = alias;
		this.userid = userid;
		this.username = username;
		this.userstatus = userstatus;
		this.systemtype = systemtype;
		this.devicecode = devicecode;
	}

	/**
	 * 返回PushDao的结果，请求失败或异常时为null
	 */
	@Override
	protected String[] doInBackground(Void... params) {
		try {
			return new PushDao(regid, alias, userid, username, userstatus, systemtype, devicecode).signIn();
		} catch (CustormException e) {
			e.printStackTrace();
		}
		return null;
	}
}
