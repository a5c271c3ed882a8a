/*
 * Builds the log beans that the upload tasks send, filling them from device values held in
 * AppConstants. getMobileLog also adds the network type for the given context, the coordinates
 * from CoordinatesSPTask and the local IP. getRelegationLog takes only the identity fields and the
 * app version.
 */
package cn.prilatix.mstmerchantapp.custom;

import android.content.Context;

import cn.prilatix.mstmerchantapp.kit.AppConstants;
import cn.prilatix.mstmerchantapp.kit.NetWorkUtil;
import cn.prilatix.mstmerchantapp.kit.Tool;

public class LogUtility {
    public static MobileLogBean getMobileLog(Context context) {
        MobileLogBean mobileLogBean = new MobileLogBean();
        mobileLogBean.setImei(AppConstants.IMEI);
        mobileLogBean.setIccid(AppConstants.ICCID);
        mobileLogBean.setMac(AppConstants.MAC);
        mobileLogBean.setEdition(AppConstants.APP_VERSION);
        // MobileLogDao.send posts its own literal values for the app and system type, so these two
        // bean fields never reach the request.
        mobileLogBean.setTheirApp(10002);
        mobileLogBean.setMobileType(AppConstants.PHONE_MANUFACTURER
                + AppConstants.PHONE_MODEL);
        mobileLogBean.setResolution(AppConstants.PHONE_DISPLAYMETRICS);

        mobileLogBean.setSystemType(1);
        mobileLogBean.setSystemEdition(AppConstants.ANDROID_VERSION);
        mobileLogBean.setNetwork(NetWorkUtil.getNetTypeName(context));
        mobileLogBean.setOperators(AppConstants.PHONE_SIMOPERATOR);
        mobileLogBean.setCountry(0);
        mobileLogBean.setProvince(0);
        mobileLogBean.setCity(0);

        // The coordinates are read from CoordinatesSPTask at call time. The context is used only
        // to get the network type name.
        CoordinatesBean coordinatesBean = CoordinatesSPTask.getCoordinatesBean();
        mobileLogBean.setLng(coordinatesBean.getGeoLng());
        mobileLogBean.setLat(coordinatesBean.getGeoLat());
        mobileLogBean.setIp(Tool.getLocalIpAddress());
        return mobileLogBean;
    }

    public static RelegationLogBean getRelegationLog(Context context) {
        RelegationLogBean relegationLogBean = new RelegationLogBean();
        relegationLogBean.setImei(AppConstants.IMEI);
        relegationLogBean.setIccid(AppConstants.ICCID);
        relegationLogBean.setMac(AppConstants.MAC);
        relegationLogBean.setType(0);
        relegationLogBean.setEdition(AppConstants.APP_VERSION);
        return relegationLogBean;
    }
}
