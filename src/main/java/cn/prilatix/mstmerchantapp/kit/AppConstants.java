/*
 * Holds process-wide settings in public static fields: app and database names, config keys, log
 * directories, payment constants, values passed between activities, and device facts. The device
 * fields (IMEI, ICCID, MAC, APP_VERSION, ANDROID_VERSION, PHONE_MODEL, PHONE_MANUFACTURER,
 * PHONE_DISPLAYMETRICS, PHONE_SIMOPERATOR) start as null, and loadFromContext is the only method
 * here that fills them, so call it before reading them. getInstance lazily creates one shared
 * object whose own state is just the hashmap and showId fields; everything else is reached
 * statically. getPackInfo and the sound table need no prior setup.
 */
package cn.prilatix.mstmerchantapp.kit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.activity.MainActivity;
import cn.prilatix.mstmerchantapp.custom.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 全局公用静态变量类
 */
public class AppConstants {
	/**
	 * 应用名称
	 */
	public static String APP_NAME = "mstmerchantapp";
	public static String SHOP_POSTFIX = "商城";
	/**
	 * 微信支付APP_ID
	 */
	public static final String APP_ID = "WECHAT_APP_ID_PLACEHOLDER";// 不同用户需要修改
	public static String SQLITE_DB_NAME = "mstmerchant";// 数据库
	public static String DB_TABLE_USER = "user";// 用户表
	public static String APK_CONFIG_APIURL = "apiurl";
	public static String APK_CONFIG_WEBURL = "weburl";
	public static String APK_CONFIG_APKMESSAGE = "apkmessage";
	public static String APK_CONFIG_SPECIALURL = "specialurl";
	public static String dialogshow_time;
	public static String successUrlStr = "";
	public static String failUrlStr = "";

	public static String USER_INFO = "account";// 用户信息
	public static String APP_WEB_CONFIG = "config";
	// 应用信息
	public static String APP_INFO = "appInformation";
	public static String COORDINATES = "coordinates";

	// 日誌目錄
	public static String LOG_NAME_MOBILE = "mobile";
	public static String LOG_NAME_CRASH = "crash";

	/**
	 * Built once at class load from APP_NAME, which is declared above so its value is already set:
	 * this yields "/sdcard/mstmerchantapp/log/other/". Reassigning APP_NAME later does not change
	 * either directory.
	 */
	public static String OTHER_LOG_DIR = "/sdcard/" + APP_NAME + "/log/other/";
	public static String COMMON_LOG_DIR = "/sdcard/" + APP_NAME + "/log/common/";
	
	public static boolean isCheckMap = false;
	
	// Activity传值静态常量
	public static String th_TabMainStr;
	public static String th_url = "";
	public static MainActivity th_GoodsActivity=null;
	
	/**
	 * One list shared by the whole process; being static, it outlives any single activity, so
	 * entries stay until some caller removes them.
	 */
	public static ArrayList<BaseActivity> m_MainActivity =new ArrayList<BaseActivity>();
	
	public static final String SELLER = "@126.com";

	// 商户PID
	public static final String PARTNER = "ALIPAY_PARTNER_ID_PLACEHOLDER";
	
	// 商户私钥，pkcs8格式
	public static final String RSA_PRIVATE = "RSA_PRIVATE_KEY_PLACEHOLDER";
	// 支付宝公钥
	public static final String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";

	public static final String  washCarsBean="washCarsBeans";
	public static final String  clerkBean="clerkBean";
	
	/**
	 * Returns the single shared instance, creating it on the first call. The outer null check
	 * skips locking once the object exists; the inner check stops a second thread that also passed
	 * the outer check from building another one.
	 */
	public static AppConstants getInstance() {
		if (CONSTANTS == null) {
			synchronized (AppConstants.class) {
				if (CONSTANTS == null) {
					CONSTANTS = new AppConstants();
				}
			}
		}
		return CONSTANTS;
	}

	/**
	 * Private so that getInstance is the only way to obtain an instance.
	 */
	private AppConstants() {

	}

	private static AppConstants CONSTANTS = null;

	public static String IMEI = null;
	public static String ICCID = null;
	public static String MAC = null;

	public static String APP_VERSION = null;
	public static String ANDROID_VERSION = null;
	public static String PHONE_MODEL = null;
	public static String PHONE_MANUFACTURER = null;
	public static String PHONE_DISPLAYMETRICS = null;
	public static String PHONE_SIMOPERATOR = null;
	
	/**
	 * Instance state, so callers must go through getInstance to share it; it stays null until
	 * setHashmap is called.
	 */
	public HashMap<Integer, Integer> hashmap;
	
	public HashMap<Integer, Integer> getHashmap() {
		return hashmap;
	}

	public void setHashmap(HashMap<Integer, Integer> hashmap) {
		this.hashmap = hashmap;
	}
	
	private String showId;
	

	public String getShowId() {
		return showId;
	}

	public void setShowId(String showId) {
		this.showId = showId;
	}

	// 获取当前应用的包信息，找不到时返回null
	public static PackageInfo getPackInfo(Context context) {
        PackageInfo info = null;
        try {
        	PackageManager packageManager = context.getPackageManager();
            // getPackageName()是你当前类的包名，0代表是获取版本信息
            info = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return info;
    }
	
	
	
	/**
	 * Each step overwrites its field. A failed package lookup leaves APP_VERSION at its previous
	 * value (null on a first run), and the remaining steps still run.
	 */
	public static void loadFromContext(Context context) {
		ANDROID_VERSION = android.os.Build.VERSION.RELEASE;
		PHONE_MODEL = android.os.Build.MODEL;
		PHONE_MANUFACTURER = android.os.Build.MANUFACTURER;

		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			// The integer versionCode is turned into text, e.g. 12 becomes "12".
			APP_VERSION = packageInfo.versionCode + "";
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Reading the device ID and SIM serial requires the app to hold the phone-state
		// permission.
		IMEI = tm.getDeviceId();
		ICCID = tm.getSimSerialNumber();
		// getSimOperator yields the SIM's MCC and MNC as one string. In the chain below, 46000 and
		// 46002 share one fixed Chinese label, 46001 and 46003 each get their own, and any other
		// value, including an empty string, becomes "other".
		String operatorString = tm.getSimOperator();

		if (operatorString.equals("46000") || operatorString.equals("46002")) {
			operatorString = "中国移动";

		}
		else if (operatorString.equals("46001")) {
			operatorString = "中国联通";

		}
		else if (operatorString.equals("46003")) {
			operatorString = "中国电信";
		}
		else {
			operatorString = "other";
		}
		PHONE_SIMOPERATOR = operatorString;
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		MAC = info.getMacAddress();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width then height in pixels, e.g. a 1080 by 1920 screen gives "1080X1920px".
		PHONE_DISPLAYMETRICS = dm.widthPixels + "X" + dm.heightPixels + "px";
	}

	// 声音
	public static int[] sound = { R.raw.success1, R.raw.success2, R.raw.success3, R.raw.success4, R.raw.success5,
			R.raw.success6, R.raw.success7, R.raw.success8, R.raw.success9, R.raw.success10, R.raw.success11,
			R.raw.success12, R.raw.success13, R.raw.success14, R.raw.success15, R.raw.success16, R.raw.success17,
			R.raw.success18, R.raw.success19, R.raw.success20, R.raw.success21, R.raw.success22, R.raw.success23,
			R.raw.success24, R.raw.success25, R.raw.success26, R.raw.success27, R.raw.success28, R.raw.success29,
			R.raw.success30, R.raw.success31, R.raw.success32, R.raw.success33, R.raw.success34, R.raw.success35,
			R.raw.success36, R.raw.success37, R.raw.success38, R.raw.success39, R.raw.success40, R.raw.success41,
			R.raw.success42, R.raw.success43, R.raw.success44, R.raw.success45, R.raw.success46, R.raw.success47,
			R.raw.success48, R.raw.success49, R.raw.success50, R.raw.success51, R.raw.success52, R.raw.success53,
			R.raw.success54, R.raw.success55, R.raw.success56, R.raw.success57, R.raw.success58, R.raw.success59,
			R.raw.success60, R.raw.success61, R.raw.success62, R.raw.success63, R.raw.success64, R.raw.success65,
			R.raw.success66, R.raw.success67, R.raw.success68, R.raw.success69, R.raw.success70, R.raw.success71,
			R.raw.success72, R.raw.success73, R.raw.success74, R.raw.success75, R.raw.success76, R.raw.success77,
			R.raw.success78, R.raw.success79, R.raw.success80, R.raw.success81, R.raw.success82, R.raw.success83,
			R.raw.success84, R.raw.success85, R.raw.success86, R.raw.success87, R.raw.success88, R.raw.success89,
			R.raw.success90, R.raw.success91, R.raw.success92, R.raw.success93, R.raw.success94, R.raw.success95,
			R.raw.success96, R.raw.success97, R.raw.success98, R.raw.success99, R.raw.success100 };
}
