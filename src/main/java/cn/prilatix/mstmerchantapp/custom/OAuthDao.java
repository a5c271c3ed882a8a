package cn.prilatix.mstmerchantapp.custom;

import cn.prilatix.mstmerchantapp.kit.ConfigProvider;
import cn.prilatix.mstmerchantapp.kit.HttpMethod;
import cn.prilatix.mstmerchantapp.kit.HttpUtility;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OAuthDao {

    private String token;

    public OAuthDao(String token) {
        this.token = token;
    }

    /**
     * GETs the user info for the token. When there is no answer, result is not 1 or the JSON fails,
     * it throws a CustormException.
     */
    public UserBean getOAuthUserInfo() throws CustormException {
        String url = ConfigProvider.getConfigUrl("userinfo");

        Map<String, String> paras = new HashMap<String, String>();
        paras.put("token", token);

        String data = HttpUtility.getInstance().executeNormalTask(HttpMethod.Get, url, paras);
        UserBean userBean = null;
        try {
            JSONObject json = new JSONObject(data);
            // getInt throws JSONException when "result" is missing; that is caught and thrown on
            // below.
            int result = json.getInt("result");
            if (result == 1) {
                Gson gson = new Gson();
                // "userinfo" is read as a string and then mapped by Gson.
                userBean = gson.fromJson(json.getString("userinfo"), UserBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (userBean == null) {
            throw new CustormException("获取用户信息失败");
        }
        return userBean;
    }
}
