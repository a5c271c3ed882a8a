/*
 * Sends a payment request to the WeChat app through the WeChat SDK. The server-supplied order
 * fields are copied into a PayReq. The constructor also saves the activity, app id and return URL
 * in static fields, so the static getReturn methods, which need no instance, can later navigate
 * and finish that activity. Each new instance overwrites those statics.
 */
package cn.prilatix.mstmerchantapp.custom;

import android.app.Activity;

import cn.prilatix.mstmerchantapp.start.UiJump;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatPay {
    private static Activity WeChActivity;
    private static String APP_ID;
    private static String payReturnUrl;
    private String appid, noncestr, wxpackage, partnerid, prepayid, timestamp, sign;

    private IWXAPI api;
    private PayReq req;

    public WeChatPay(Activity activity, String appid, String noncestr, String wxpackage,
                     String partnerid, String prepayid, String timestamp, String sign, String returnUrl) {
        APP_ID = appid;
        WeChActivity = activity;
        this.appid = appid;
        this.noncestr = noncestr;
        this.wxpackage = wxpackage;
        this.partnerid = partnerid;
        this.prepayid = prepayid;
        this.timestamp = timestamp;
        this.sign = sign;
        payReturnUrl = returnUrl;
        // The API object is created with the app id and registered before any request is sent.
        api = WXAPIFactory.createWXAPI(WeChActivity, APP_ID);
        api.registerApp(appid);
        req = new PayReq();
    }

    /**
     * Copies each stored field into the PayReq and hands it to the WeChat app; the boolean from
     * sendReq is not checked.
     */
    public void pay() {
        req.appId = appid;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        req.packageValue = wxpackage;
        req.sign = sign;
        api.sendReq(req);
    }

    /**
     * True only when WeChat is installed and its API version supports the request.
     */
    public boolean isWeixinAvilible(){
        return api.isWXAppInstalled()&&api.isWXAppSupportAPI();
    }

    public static String success_url;
    public static String fail_url;

    /**
     * Opens returnUrl through UiJump.MainGo, then finishes both the paying activity and the given
     * one. This needs a WeChatPay to have been built first, so that WeChActivity is set.
     */
    public static void getReturn(Activity activity,String returnUrl) {
        UiJump.MainGo(activity, "", returnUrl);
        WeChActivity.finish();
        activity.finish();
    }

    /**
     * Prefers the return URL saved by the constructor over the argument. With a saved "" or null,
     * the argument is used instead.
     */
    public static void getReturn2(Activity activity,String returnUrl) {

        if (payReturnUrl != null && !payReturnUrl.equals("")) {
            UiJump.MainGo(activity, "", payReturnUrl);
            WeChActivity.finish();
        }else {
            UiJump.MainGo(activity, "", returnUrl);
            if (WeChActivity != null) {
                WeChActivity.finish();
            }
        }
        activity.finish();

    }
}
