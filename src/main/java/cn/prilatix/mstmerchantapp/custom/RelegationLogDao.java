/*
 * Posts the device identity, type and app version to the "relegation" URL and reports whether the
 * server accepted them. The ttoken is empty when there is no IMEI; otherwise it is Totp.totpEncode
 * of the Base64 IMEI. RelegationLogTask acts on the returned boolean.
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

public class RelegationLogDao {
    private RelegationLogBean relegationLogBean;

    public RelegationLogDao(RelegationLogBean relegationLogBean) {
        this.relegationLogBean = relegationLogBean;
    }

    /**
     * 客户端监测回访日志上传
     *
     * @throws CustormException
     */
    public boolean send() throws CustormException {
        String url = ConfigProvider.getConfigUrl("relegation");
        Map<String, String> paras = new HashMap<String, String>();
        paras.put("imei", relegationLogBean.getImei());
        paras.put("iccid", relegationLogBean.getIccid());
        paras.put("mac", relegationLogBean.getMac());
        // The int type is sent as decimal text, so the 0 set by LogUtility goes out as "0".
        paras.put("type", Integer.toString(relegationLogBean.getType()));
        paras.put("edition", relegationLogBean.getEdition());
        paras.put("ttoken", relegationLogBean.getImei() == null ? "" : Totp.totpEncode(Tool.encryptBase64(relegationLogBean.getImei())));

        String data = HttpUtility.getInstance().executeNormalTask(HttpMethod.Post, url, paras);
        if (data != null && data.contains("{")) {
            try {
                JSONObject json = new JSONObject(data);
                // Success needs a reply that contains a "{", parses, and has code 1. A missing
                // code reads as 0, so a null reply, bad JSON or any other code gives false.
                if (json.optInt("code") == 1) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
