/*
 * Uploads a client log bean to the "clientinfo" URL, and can save the bean to a local file when
 * the upload fails. send turns the bean into form parameters, posts them and reads the JSON
 * answer. write marks the bean saved and stores it under a timestamped name, and MobileLogTask
 * relies on that flag to choose between writing the file and deleting it.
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

public class MobileLogDao {


    private MobileLogBean mobileLogBean;

    public MobileLogDao(MobileLogBean mobileLogBean) {
        this.mobileLogBean = mobileLogBean;
    }

    /**
     * 客户端日志上传
     *
     * @throws cn.prilatix.mstmerchantapp.custom.CustormException
     */
    public boolean send() throws CustormException {
        String url = ConfigProvider.getConfigUrl("clientinfo");
        Map<String, String> paras = new HashMap<String, String>();
        paras.put("imei", mobileLogBean.getImei());
        paras.put("iccid", mobileLogBean.getIccid());
        paras.put("mac", mobileLogBean.getMac());
        paras.put("edition", mobileLogBean.getEdition());
        // These two values are fixed here and not read from the bean, so changing the bean's
        // theirApp or systemType does not change the request.
        paras.put("theirapp", "10002");
        paras.put("mobiletype", mobileLogBean.getMobileType());
        paras.put("resolution", mobileLogBean.getResolution());
        paras.put("systemtype", "1");
        paras.put("systemedition", mobileLogBean.getSystemEdition());
        paras.put("network", mobileLogBean.getNetwork());
        paras.put("operators", mobileLogBean.getOperators());
        paras.put("country", Integer.toString(mobileLogBean.getCountry()));
        paras.put("province", Integer.toString(mobileLogBean.getProvince()));
        paras.put("city", Integer.toString(mobileLogBean.getCity()));

        paras.put("lng", String.valueOf(mobileLogBean.getLng()));
        paras.put("lat", String.valueOf(mobileLogBean.getLat()));

        paras.put("ip", mobileLogBean.getIp());
        // Empty when there is no IMEI. Otherwise it is Totp.totpEncode of the Base64 IMEI, the
        // same derivation RelegationLogDao uses.
        paras.put("ttoken", mobileLogBean.getImei() == null ? "" : Totp.totpEncode(Tool.encryptBase64(mobileLogBean.getImei())));

        String data = HttpUtility.getInstance().executeNormalTask(HttpMethod.Post, url, paras);
        // Returns true only when the reply contains a "{", parses as JSON and has code 1. optInt
        // gives 0 for a missing code, so a missing code and any other code both return false.
        if (data != null && data.contains("{")) {
            try {
                JSONObject json = new JSONObject(data);
                int state = json.optInt("code");
                if (state == 1) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void write() {
        long time = System.currentTimeMillis();
        String fileName = "mobile-" + time + ".log";
        // The saved flag is set before save so that the stored copy carries it; MobileLogTask
        // deletes such a bean after a successful send. Example: a time of 123 gives
        // "mobile-123.log".
        mobileLogBean.setSaved(true);
        mobileLogBean.save(fileName);
    }
}
