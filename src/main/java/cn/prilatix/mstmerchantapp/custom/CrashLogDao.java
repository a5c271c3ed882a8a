/*
 * Sends a CrashLogBean's fields to the exceptionlog endpoint as a form POST, or writes the bean to
 * a new file for a later send.
 */
package cn.prilatix.mstmerchantapp.custom;

import cn.prilatix.mstmerchantapp.kit.ConfigProvider;
import cn.prilatix.mstmerchantapp.kit.HttpMethod;
import cn.prilatix.mstmerchantapp.kit.HttpUtility;
import cn.prilatix.mstmerchantapp.kit.Totp;
import cn.prilatix.mstmerchantapp.kit.Tool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异常日志数据接口
 */
public class CrashLogDao {
	private CrashLogBean crashLogBean;

	public CrashLogDao(CrashLogBean crashLogBean) {
		this.crashLogBean = crashLogBean;
	}

	public boolean send() throws CustormException {
		String url = ConfigProvider.getConfigUrl("exceptionlog");

		Map<String, String> map = new HashMap<String, String>();
		map.put("imei", crashLogBean.getImei());
		map.put("iccid", crashLogBean.getIccid());
		map.put("mac", crashLogBean.getMac());
		map.put("errortext", crashLogBean.getErrorText());
		map.put("apptype", Integer.toString(crashLogBean.getAppType()));
		// ttoken is a TOTP code over the Base64 of the IMEI, or empty when there is no IMEI.
		map.put("ttoken", crashLogBean.getImei() == null ? "" : Totp
				.totpEncode(Tool.encryptBase64(crashLogBean.getImei())));

		String jsonData = HttpUtility.getInstance().executeNormalTask(
				HttpMethod.Post, url, map);
		// Success needs a JSON body whose code is 1; optInt reads a missing code as 0, and a null
		// or non-JSON reply gives false.
		if (jsonData != null && jsonData.contains("{")) {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				int result = jsonObject.optInt("code");
				if (result == 1) {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	public void write() {
		long currentMiss = System.currentTimeMillis();
		// For example crash-123456.log. sendOtherLog only picks up names containing
		// LOG_NAME_CRASH, and two writes in the same millisecond share a name, so the later save
		// overwrites the earlier one.
		String fileName = "crash-" + currentMiss + ".log";
		crashLogBean.setSaved(true);
		crashLogBean.save(fileName);
	}
}
