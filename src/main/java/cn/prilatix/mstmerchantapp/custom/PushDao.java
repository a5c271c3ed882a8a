/*
 * Registers this device's push registration id with the server at the "addpushuser_interface" URL.
 * The constructor takes every field as a string. addPushUser posts the fields, leaves out optional
 * ones that are empty, and reduces the JSON reply to a small string array.
 */
package cn.prilatix.mstmerchantapp.custom;

import cn.prilatix.mstmerchantapp.kit.ConfigProvider;
import cn.prilatix.mstmerchantapp.kit.HttpMethod;
import cn.prilatix.mstmerchantapp.kit.HttpUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDao {
	private String regid;
	private String alias;
	private String userid;
	private String username;
	private String userstatus;
	private String systemtype;
	private String devicecode;

	public PushDao(String regid, String alias, String userid, String username, String userstatus, String systemtype, String devicecode) {
		this.regid = regid;
		this.alias = alias;
		this.userid = userid;
		this.username = username;
		this.userstatus = userstatus;
		this.systemtype = systemtype;
		this.devicecode = devicecode;
	}

	// 绑定推送用户
	public String[] addPushUser() throws CustormException {
		String url = ConfigProvider.getConfigUrl("addpushuser_interface");
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("regid", regid);
		paras.put("apptype", "2");
		paras.put("devicecode", devicecode);
		// Empty strings are dropped, so the server never receives a blank alias, user, status or
		// system type. These checks call equals on each field, so the fields must not be null.
		if (!alias.equals("")) {
			paras.put("alias", alias);
		}
		if (!userid.equals("")) {
			paras.put("userid", userid);
		}
		if (!username.equals("")) {
			paras.put("username", username);
		}
		if (!userstatus.equals("")) {
			paras.put("userstatus", userstatus);
		}
		if (!systemtype.equals("")) {
			paras.put("systemtype", systemtype);
		}

		String data = HttpUtility.getInstance().executeNormalTask(HttpMethod.Post, url, paras);
		if (data != null && data.contains("{")) {
			try {
				JSONObject json = new JSONObject(data);
				//{"code":"1","message":"updated user success!"}
				String[] result = new String[3];
				result[0] = json.optString("code");
				if (!json.optString("code").equals("1")) {// 失败
					result[1] = json.optString("message");
					return result;
				}
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
