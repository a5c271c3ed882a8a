/*
 * Runs the logout request synchronously: it posts usertoken and username to the "storeuserout" URL
 * through HttpUtility and returns a one-slot array holding the reply's code. A null body, a body
 * without "{" or a JSON parse error returns null. A CustormException from HttpUtility propagates.
 */
package cn.prilatix.mstmerchantapp.custom;

import cn.prilatix.mstmerchantapp.kit.ConfigProvider;
import cn.prilatix.mstmerchantapp.kit.HttpMethod;
import cn.prilatix.mstmerchantapp.kit.HttpUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignOutDao {
    private String token;
    private String username;

    public SignOutDao(String token, String username) {
        this.token = token;
        this.username = username;
    }

    public String[] signOut() throws CustormException {
        String url = ConfigProvider.getConfigUrl("storeuserout");
        // 请求参数
        Map<String, String> param = new HashMap<String, String>();
        param.put("usertoken", token);
        param.put("username", username);
        String jsonData = HttpUtility.getInstance().executeNormalTask(HttpMethod.Post, url, param);
        if (jsonData != null && jsonData.contains("{")) {
            JSONObject jo = null;
            try {
                jo = new JSONObject(jsonData);
                // Only the code is kept. For example {"code":"1","message":"ok"} gives ["1"], and
                // callers compare slot 0 with "1".
                String[] result = new String[1];
                result[0] = jo.optString("code");
                return result;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
