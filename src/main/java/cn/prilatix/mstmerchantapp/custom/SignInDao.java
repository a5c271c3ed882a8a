/*
 * Runs the login request synchronously: it posts username, pwd, ttoken and AppConstants.MAC to the
 * "login" URL through HttpUtility and turns the JSON reply into a string array. A CustormException
 * from the HTTP call propagates to the caller. A null body, a body without "{" or a JSON parse
 * error yields null.
 */
package cn.prilatix.mstmerchantapp.custom;

import cn.prilatix.mstmerchantapp.kit.AppConstants;
import cn.prilatix.mstmerchantapp.kit.ConfigProvider;
import cn.prilatix.mstmerchantapp.kit.HttpMethod;
import cn.prilatix.mstmerchantapp.kit.HttpUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInDao {
    private String username;
    private String password;
    private String ttoken;

    public SignInDao(String username, String password, String ttoken) {
        this.username = username;
        this.password = password;
        this.ttoken = ttoken;
    }

    /**
     * On code "1" it returns [code, data as string, message]. Otherwise it returns [code, code,
     * null]; for example {"code":"10002"} gives ["10002","10002",null]. SignInTask parses slot 1
     * as JSON only in the "1" case.
     */
    public String[] signIn() throws CustormException {
        String url = ConfigProvider.getConfigUrl("login");
        // 请求参数
        Map<String, String> param = new HashMap<String, String>();
        param.put("username", username);
        param.put("pwd", password);
        param.put("ttoken", ttoken);
        param.put("devicecode", AppConstants.MAC);
        // Called from SignInTask.doInBackground, so the request runs off the main thread.
        String jsonData = HttpUtility.getInstance().executeNormalTask(HttpMethod.Post, url, param);
        if (jsonData != null && jsonData.contains("{")) {
            JSONObject jo = null;
            try {
                jo = new JSONObject(jsonData);
                String[] result = new String[3];
                result[0] = jo.optString("code");
                //错误码 1 为请求成功
                if (jo.optString("code").equals("1")) {
                    result[1] = jo.optString("data");
                    result[2] = jo.optString("message");
                } else {
                    result[1] = jo.optString("code");
                }
                return result;
            } catch (JSONException e) {
                // After a parse error, execution falls through to the null return.
                e.printStackTrace();
            }
        }

        return null;
    }
}
