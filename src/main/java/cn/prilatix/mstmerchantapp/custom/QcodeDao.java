/*
 * Submits a scanned QR code, with its token, show id and store user token, to the "sqrcode" URL
 * and turns the JSON reply into a three-slot array.
 */
package cn.prilatix.mstmerchantapp.custom;

import cn.prilatix.mstmerchantapp.kit.ConfigProvider;
import cn.prilatix.mstmerchantapp.kit.HttpMethod;
import cn.prilatix.mstmerchantapp.kit.HttpUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QcodeDao {
	private String qrcode;
	private String ttoken;
	private String showid;
	private String storeUserToken;

	public QcodeDao(String qrcode,String ttoken,String showid,String storeusertoken) {
		this.qrcode=qrcode;
		this.ttoken=ttoken;
		this.showid=showid;
		this.storeUserToken=storeusertoken;
	}

	// 提交二维码并获取验证结果
	public String[] resultCode() throws CustormException {
		String url = ConfigProvider.getConfigUrl("sqrcode");

		Map<String, String> paras = new HashMap<String, String>();

		paras.put("qrcode", qrcode);
		paras.put("ttoken", ttoken);
		paras.put("showid", showid);
		paras.put("storeusertoken", storeUserToken);
		String data = HttpUtility.getInstance().executeNormalTask(HttpMethod.Post, url, paras);
		if (data != null && data.contains("{")) {
			try {
				JSONObject json = new JSONObject(data);
				String[] result = new String[3];
				result[0] = json.optString("code");
				// Slots 0 and 1 always hold the code and the message, and optString gives "" for a
				// missing key, so neither is null. Only code "1" also fills slot 2 from
				// "successnum".
				if (json.optString("code").equals("1")) {//验证成功
					result[1] = json.optString("message");
					result[2] = json.optString("successnum");
					return result;
				} else {
					result[1] = json.optString("message");
					return result;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Null means no JSON object came back or it did not parse.
		return null;
	}

}
