/*
 * Extends the user's login session on the server and stores the new token expiry locally.
 * delayLogin posts the username, token and an apptype of 2 to the "userloginstatusdelay" URL. On
 * code "1" it reads token_expiration_time and saves it into the stored account. Any other code
 * shows a toast chosen from the numeric code. Network failures and non-200 replies are ignored.
 * There is no listener, so callers get no result.
 */
package cn.prilatix.mstmerchantapp.custom;

import android.app.Activity;

import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.kit.ConfigProvider;
import cn.prilatix.mstmerchantapp.kit.Tool;
import cn.prilatix.mstmerchantapp.start.HttpUtil;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserLoginDelay
{
	public final int ONSUCCESS = 0;
	public final int ONFAILURE = 1;
    private String username;
    private String ttoken;
    private Activity context;
    
    public UserLoginDelay(Activity context, String username, String ttoken)
    {
        this.context = context;
        this.username = username;
        this.ttoken = ttoken;
    }

    public void delayLogin()
    {
        String urlString = ConfigProvider.getConfigUrl("userloginstatusdelay");
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("usertoken", ttoken);
        // apptype is sent as the integer 2.
        params.put("apptype", 2);
        HttpUtil.post(urlString, params, new AsyncHttpResponseHandler() {

            // Failures are ignored; the caller is not told.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] errorResponse, Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] response) {
                // The whole handler is wrapped so that a bad encoding, bad JSON or a non-numeric
                // code is printed and then ignored.
                try{
                    if (statusCode == 200) {
                        if (response != null) {

                            String json = new String(response, "UTF-8");
                            if (json != null) {
                                if (json.contains("{")) {
                                    JSONObject jsonObject = new JSONObject(json);
                                    String[] detail = new String[5];
                                    String code = "0";

                                    detail[0] = jsonObject.optString("code");

                                    code = jsonObject.optString("code");
                                    if (code.equals("1")) {
                                        detail[1] = jsonObject.optString("token_expiration_time");
                                        // Read-modify-write: the stored account keeps all its
                                        // other fields, and only the expiry date is replaced
                                        // before it is saved again.
                                        AccountBean accountBean = AccountDBTask.getAccountBean();
                                        accountBean.setExpiryDate(detail[1]);
                                        AccountDBTask.addOrUpdateAccount(accountBean);
                                    } else {
                                        detail[1] = jsonObject.optString("message");
                                        String str_Error = context.getResources().getString(R.string.timeout);
                                        if (detail != null) {
                                            // parseInt throws when the code is empty or not a
                                            // number, for example "" when the key is missing. That
                                            // goes to the catch below, and no toast is shown.
                                            int num = Integer.parseInt(detail[0]);
                                            // Codes 10001 to 10003 each select a fixed message;
                                            // any other number keeps the timeout text.
                                            switch (num) {
                                                case 10001:
                                                    str_Error = "用户不存在";
                                                    break;
                                                case 10002:
                                                    str_Error = "密码错误";
                                                    break;
                                                case 10003:
                                                    str_Error = "用户状态未激活";
                                                    break;
                                            }
                                        }
                                        Tool.ShowToast(context, str_Error,3000,
                                                Tool.setGravity_center);

                                    }

                                }
                            }

                        }

                    }
                }catch(Exception ex)
                {
                    ex.printStackTrace();
                }

            }
        });
    }
}
