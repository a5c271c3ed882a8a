/*
 * Requests the address configured under "memberphotourl" with the token as a GET parameter and
 * waits for the reply text. It returns a one-element array holding the reply's "photo" value. It
 * returns null when there is no reply, the reply lacks "{", or parsing fails.
 */
package cn.prilatix.mstmerchantapp.custom;

import cn.prilatix.mstmerchantapp.kit.ConfigProvider;
import cn.prilatix.mstmerchantapp.kit.HttpMethod;
import cn.prilatix.mstmerchantapp.kit.HttpUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InitAvatorDao {
	private String token;
	
	public InitAvatorDao(String token) {
		this.token = token;
	}
	
	public String[] get() throws CustormException {
		
		String url = ConfigProvider.getConfigUrl("memberphotourl");
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		String results = HttpUtility.getInstance().executeNormalTask(
				HttpMethod.Get,url, map);
		if (results != null && results.contains("{")) {
			// 解析JSON数据
			try {
				JSONObject jsonObject = new JSONObject(results);
				// A reply without a "photo" key gives an array holding "", not null.
				return new String[] { jsonObject.optString("photo"),};
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return null;
		
	}
  }
