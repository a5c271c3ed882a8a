package cn.prilatix.mstmerchantapp.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.activity.MstLoginActivity;
import cn.prilatix.mstmerchantapp.activity.MainActivity;
import cn.prilatix.mstmerchantapp.interfaces.OnTestListening;
import cn.prilatix.mstmerchantapp.kit.AppConstants;
import cn.prilatix.mstmerchantapp.kit.AsyncHttpRequest;
import cn.prilatix.mstmerchantapp.kit.ConfigProvider;
import cn.prilatix.mstmerchantapp.kit.MyAsyncTask;
import cn.prilatix.mstmerchantapp.kit.NetWorkUtil;
import cn.prilatix.mstmerchantapp.kit.Tool;
import cn.prilatix.mstmerchantapp.kit.UpdateManager;
import cn.prilatix.mstmerchantapp.start.StringUtils;
import cn.prilatix.mstmerchantapp.start.UiJump;
import cn.prilatix.mstmerchantapp.unit.CustomDialog;
import cn.prilatix.mstmerchantapp.unit.CustormInterfaceWebView;
import cn.prilatix.mstmerchantapp.unit.HandlerWebView;
import cn.prilatix.mstmerchantapp.unit.MyProgressDialog;
import cn.prilatix.mstmerchantapp.unit.PullToRefreshWebView;
import cn.prilatix.mstmerchantapp.zxing.CaptureActivity;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class CustormWebView {
	private WebView wv;
	final Activity activitywebview;// Activity
	private CookieManager cookieManager;// cookie管理
	/**
	 * Static, so it holds the MainActivity from the last instance built with the setting URL,
	 * shared by all instances.
	 */
	public static MainActivity settingActivity;// 系统设置界面
	/**
	 * Set when the constructor's URL is the screenings URL; onProgressChanged and the reload
	 * button call reLoadMainActivity on it.
	 */
	public static MainActivity screeningsActivity;// 场次界面
	ProgressDialog dialog;
	private CustomDialog mDialog;// 退出确认框
	/**
	 * Created only while null and set back to null after dismissal, so each instance has at most
	 * one of these open.
	 */
	private MyProgressDialog progressDialog;// 加载提示框
	Client wc = new Client();

	public enum DBResult {
		add_successfuly,/* 增加成功 */update_successfully/* 更新成功 */
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public CustormWebView(Activity activity, PullToRefreshWebView prwv,
			String url, Delegate delegate) {
		// pr_mv is needed later by onProgressChanged to end the pull-to-refresh state.
		pr_mv = prwv;
		wv = prwv.getRefreshableView();
		this.delegate = delegate;
		this.activitywebview = activity;
		UpdateManager um = new UpdateManager(activitywebview);
		// The app tag and version are appended to the default user agent, and the result is also
		// passed to HandlerWebView for its own requests.
		String currentV = " Mjuyantickets/" + um.currentVersion();
		userAgentMessage = wv.getSettings().getUserAgentString() + currentV;
		wv.getSettings().setUserAgentString(userAgentMessage);
		// Must be set before CookieManagerWebView runs, because every cookie read and write there
		// uses this domain.
		cookieDomain = ConfigProvider.getConfigUrl("domain");
		// Stays up until onProgressChanged reports 100.
		showProgressDialog(activity);
		
		
		/*********************** 设置cookie **********************************/
		cookieManager = CookieManagerWebView(activity);
		
		/*********************** webview 设置 **********************************/
		// 设置webview 支持js
		wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		wv.getSettings().setJavaScriptEnabled(true);
		// Returning true consumes the long press, so the WebView's default long-press handling
		// never runs.
		wv.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return true;
			}
		});
		// 设置Web视图
		wv.getSettings().setBuiltInZoomControls(true);
		// Pages are always fetched fresh, so cookie changes made here take effect on the next
		// load.
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setDatabaseEnabled(true);

		// Kept in a field because clearUserInfo passes the same path to Tool.clearWebViewCache.
		path = activitywebview.getFilesDir().getAbsolutePath() + "/webviewUrl";
		wv.getSettings().setDatabasePath(path);

		wv.setWebViewClient(wc);
		// Page JavaScript reaches CustormInterfaceWebView through the global name Juyan.
		wv.addJavascriptInterface(new CustormInterfaceWebView(activity),
				"Juyan");

		// Compared against the URL as passed in, before any version parameters are added.
		if (url.equals(ConfigProvider.getConfigUrl("screenings"))) {
			urls = url;
			// The cast requires the Activity to be a MainActivity whenever this URL is used,
			// otherwise a ClassCastException is thrown.
			screeningsActivity = (MainActivity) activity;
		}

		if (url.equals(ConfigProvider.getConfigUrl("setting"))) {
			// 系统设置界面 添加新版本判断
			settingActivity = (MainActivity) activity;
			if (activity != null) {
				UpdateManager updateManager = new UpdateManager(activity);
				// Adds version with ? or & depending on whether a query exists, e.g. "…/setting"
				// becomes "…/setting?version=V"; newversion can then always use & because version
				// precedes it.
				if (url.indexOf("?") != -1) {
					url = url + "&version="
							+ updateManager.currentVersion();
				} else {
					url = url + "?version="
							+ updateManager.currentVersion();
				}
				if (updateManager.hasNewVersion()) {// 有新版本：1
					url = url + "&newversion=1";
				}
			}
		}
		// 用于监听网页进度
		wv.setWebChromeClient(new MyWebChromeClient());
		
		// Holds the decorated URL; WebViewUrlDone overwrites it with every intercepted link.
		localUrl = url;
		
		/************************* 给进入的WebView设置一些cookie **********************/
		setCookies(cookieManager);
		// Flushes the cookies just set so they are in place before the first request starts.
		CookieSyncManager.getInstance().sync();
		
		RequestUrlData(url);
	}
	
	/*
	 * 设置cookie 
	 */
	private void setCookies(CookieManager cookieManager) {
		// Writes each cached entry as "key=value;domain=D", e.g. cart→3 gives "cart=3;domain=D";
		// null keys or values become empty strings, and a null entry ends the whole loop.
		if (AsyncHttpRequest.preCookieMap.size() > 0) {
			//加载缓存map 
			Set<Map.Entry<String, String>> entries = AsyncHttpRequest.preCookieMap
					.entrySet();
			Iterator<Map.Entry<String, String>> iter = entries.iterator();
			Map.Entry entry = null;
			if (iter != null) {
				while (iter.hasNext()) {
					entry = iter.next();
					if (entry == null) {
						return;
					}
					String key = "";
					if (entry.getKey() != null) {
						key = entry.getKey().toString();
					}
					String val = "";
					if (entry.getValue() != null) {
						val = entry.getValue().toString();
					}
					String cookieValue = key + "=" + val + ";domain="
							+ cookieDomain;
					cookieManager.setCookie(cookieDomain, cookieValue);
				}
			}
		}
	}


	@SuppressWarnings("deprecation")
	public void showProgressDialog(Activity activity) {
		// Does nothing if a dialog is already open, so repeated calls never stack dialogs.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(activity);
			progressDialog.setMessage("");
			progressDialog.show();
		}
	}

	/**
	 * The string is loaded as a URL, so script must come in javascript: URL form.
	 */
	public void runJs(String js) {
		wv.loadUrl(js);
	}

	public String getTitle() {
		return wv.getTitle();
	}

	public String getUrls() {
		return wv.getUrl();
	}

	public WebView getWebview() {
		return wv;
	}

	/**
	 * Parses the current cookie string for cookieDomain into preCookieMap, then builds cookieInfo
	 * and cookieMap and writes user, Wi-Fi, coordinates and address cookies. Each part is split on
	 * every =, so only the text between the first and second = is kept: "a=b=c" yields value "b".
	 */
	private CookieManager CookieManagerWebView(Activity activity) {
		CookieSyncManager.createInstance(activity);
		final CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Ensures the saved-user StringCut in the else branch runs only once, on the first cookie
		// that is not accountnumber.
		boolean AccountnumberISok = true;

		String cookieStr = cookieManager.getCookie(cookieDomain);
		if (cookieStr != null) {
			String cKey, cValue;
			String[] cookieAtt = cookieStr.split("[;]");
			for (int i = 0; i < cookieAtt.length; i++) {
				String[] cookieKeyValue = cookieAtt[i].split("[=]");
				cKey = cookieKeyValue[0].toString().trim();
				cValue = "";
				if (cookieKeyValue.length > 1) {
					cValue = cookieKeyValue[1].toString().trim();
				}
				if (cKey.equals("cart")) {
					AsyncHttpRequest.preCookieMap.put(cKey, cValue);
				}
				if (cKey.equals("ecart")) {
					AsyncHttpRequest.preCookieMap.put(cKey, cValue);
				}

				if (cKey.equals("accountnumber")) {

					// Login state chooses the direction: logged in, the stored account overrides
					// the cookie (URL-encoded); logged out, the cookie value is decoded and saved
					// as the stored account.
					if (Tool.isLogin()) {// 登录状态：使用本地保存的账号
						UserBean user = UserSPTask.getUserBean();
						AsyncHttpRequest.preCookieMap.put(cKey,
								URLEncoder.encode(user.getUserSave()));
					} else {
						// 未登录：直接使用cookie中的值
						AsyncHttpRequest.preCookieMap.put(cKey, cValue);
						UserBean user = UserSPTask.getUserBean();
						user.setUserSave(URLDecoder.decode(cValue));
						UserSPTask.addOrUpdateUser(user);
						// The shared list is replaced with a fresh one before each StringCut call.
						StringUtils.array = new ArrayList<String>();
						StringUtils
								.StringCut(URLDecoder.decode(cValue));
					}
				} else {

					if (AccountnumberISok) {
						UserBean userB = UserSPTask.getUserBean();
						StringUtils.array = new ArrayList<String>();
						StringUtils.StringCut(userB.getUserSave());
						AccountnumberISok = false;
					}
				}
			}
		}
		String wifiFlag = Tool.isWiFi() ? "1" : "0";
		String cookieIsWifi = "iswifi=" + wifiFlag
				+ ";domain=" + cookieDomain;
		// cookieInfo builds a "k=v;k=v" string, while cookieMap keeps the same pairs for
		// HandlerWebView.
		cookieInfo = cookieInfo
				+ ("iswifi=" + wifiFlag);
		cookieMap.put("iswifi", wifiFlag);

		CoordinatesBean coordinatesBean = CoordinatesSPTask.getCoordinatesBean();
		String cookieCoordinates = "coordinates="+ coordinatesBean.toString()+ ";domain=" + cookieDomain;
		// This cookie uses the raw province, city and district, while the cookieMap entry below
		// URL-encodes each part.
		String cookieAddress="address="+coordinatesBean.getProvince()+"|"
				+ coordinatesBean.getCity()+"|"
				+ coordinatesBean.getDistrict() + ";domain=" + cookieDomain;

		AccountBean accountBean = AccountDBTask.getAccountBean();
		cookieInfo = cookieInfo + (";coordinates="+ coordinatesBean.toString());
		cookieMap.put("coordinates", coordinatesBean.toString());
		cookieMap.put("address", URLEncoder.encode(coordinatesBean.getProvince())
				+ "|" + URLEncoder.encode(coordinatesBean.getCity()) + "|"
				+ URLEncoder.encode(coordinatesBean.getDistrict()));
		// Read after the accountnumber handling above, so it reflects any value just saved from
		// the cookie.
		cookieMap.put("accountnumber", URLEncoder.encode(UserSPTask
				.getUserBean().getUserSave()));

		// 设置用户登录信息到cookie
		String cookieUserInfoKey = "mkey=;domain=" + cookieDomain;
		String cookieUserInfoid = "userid=;domain=" + cookieDomain;
		String cookieUserInfoMerchants_id = "washcar_merchants_id=;domain="+ cookieDomain;
		if (accountBean != null) {
			String accessToken = accountBean.getAccessToken();
			String userid = accountBean.getUser().getUserId();
			// The merchant id cookie takes its value from getDialogShowTime.
			String Merchants_id = accountBean.getUser().getDialogShowTime();
			cookieUserInfoKey = "mkey=" + accessToken + ";domain="+ cookieDomain;
			cookieUserInfoid = "userid=" + userid + ";domain="+ cookieDomain;
			cookieUserInfoMerchants_id = "washcar_merchants_id="+ Merchants_id + ";domain=" + cookieDomain;
			cookieInfo = cookieInfo + (";mkey=" + accessToken);
			cookieInfo = cookieInfo + (";userid=" + userid);
			cookieInfo = cookieInfo + (";washcar_merchants_id="+ Merchants_id);
			cookieMap.put("mkey", accessToken);
			cookieMap.put("userid", userid);
			cookieMap.put("washcar_merchants_id", Merchants_id);
		}
		
		cookieManager.setCookie(cookieDomain, cookieUserInfoKey);
		cookieManager.setCookie(cookieDomain, cookieUserInfoid);
		cookieManager.setCookie(cookieDomain, cookieUserInfoMerchants_id);
		
		cookieManager.setCookie(cookieDomain, cookieIsWifi);
		cookieManager.setCookie(cookieDomain, cookieCoordinates);
		cookieManager.setCookie(cookieDomain, cookieAddress);
		

		return cookieManager;
	}

	/**
	 * Throttles WebViewUrlDone: set on entry, cleared after 500 ms or just before a load.
	 */
	private Boolean busy = false;
	private String cookieInfo = "";
	private String localUrl = null;
	/**
	 * Passed to UiJump as the footer index; nothing here changes it from 0.
	 */
	private int footerIndex = 0;
	private HashMap cookieMap = new HashMap<String, String>();
	Delegate delegate = null;
	private String cookieDomain = null;
	/**
	 * Public and passed as is to HandlerWebView; nothing here assigns it.
	 */
	public String baseUrl = null;
	private String userAgentMessage = null;
	/**
	 * Set only for the screenings URL and emptied after the first reload, so that reload happens
	 * once.
	 */
	private String urls;

	/**
	 * onLoad is called each time the page reports a title.
	 */
	public static interface Delegate {
		public void onLoad();
	}
	/**
	 * When no overlay has been inflated, a second call while busy is dropped. Once the overlay
	 * exists the throttle is skipped.
	 */
	private void WebViewUrlDone(WebView view, String url) {
		if (noNetWorkView == null) {
			if (busy) {
				return;
			} else {
				busy = true;
			}
		}

		// Updated before dispatch, so even command URLs become the URL the reload button uses.
		localUrl = url;
		// Re-login clears stored user data, re-registers push without the alias, opens login and
		// finishes every MainActivity in AppConstants.m_MainActivity.
		if (url.startsWith("jy://OpenLogin")) {
			// 重新登录
			Toast toast = Toast.makeText(activitywebview,
					activitywebview.getResources().getString(R.string.LoginTimeOutReLogin),
					3000);
			toast.setGravity(Gravity.CENTER, 0, 100);
			toast.show();
			clearUserInfo();
			jPushListener();
			Intent intent = new Intent(activitywebview, MstLoginActivity.class);
			activitywebview.startActivity(intent);
			for (int i = 0; i < AppConstants.m_MainActivity.size(); i++) {
				AppConstants.m_MainActivity.get(i).finish();
			}
		} else if (url.startsWith("jy://NoNetwork")) {
			// 网络错误界面跳转
			String str = activitywebview
					.getString(R.string.PleaseCheckNetWork);
			Tool.ShowToast(activitywebview, str, 3000,
					Tool.setGravity_center);
		} else if (url.startsWith("mailto:") || url.startsWith("geo:")
				|| url.startsWith("tel:")) {
			// 这类链接不做处理
		} else if (url.indexOf("jy://OpenLogout") != -1) {
			// 设置中点击退出
			if (NetWorkUtil.isNetConnected(activitywebview)) {
				showCurstormDialog();
			} else {
				String str = activitywebview
						.getString(R.string.NetWorkError_LoginOutFail);
				Tool.ShowToast(activitywebview, str, 3000,
						Tool.setGravity_center);
			}
		} else if (url.indexOf("jy://CheckVersion") != -1) {
			// 检查版本更新
			InitConfigTask initConfigTask = new InitConfigTask(activitywebview) {
				@Override
				protected void onPostExecute(String[] result) {
					if (result[0] == null) {
						String str = activitywebview
								.getString(R.string.PleaseCheckNetWork);
						Tool.ShowToast(activitywebview, str, 3000,
								Tool.setGravity_center);
					} else if (result[0].equals("success")) {
						UpdateManager updateManager = new UpdateManager(activitywebview);
						// 如果没有新的版本
						if (updateManager.checkVersion() == null) {
							String str = activitywebview
									.getString(R.string.TheVersionCodeisNew);
							Tool.ShowToast(activitywebview, str, 3000,
									Tool.setGravity_center);
						}

					}
					super.onPostExecute(result);
				}
			};
			// 配置取回后在onPostExecute中提示
			initConfigTask.executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR);
		} else if(url.contains("jy://Ticket?")){
			//扫码
			Map<String,String> params = Tool.urlStringToMap(url);
			String showid = params.get("showid");
			if(showid.equals("0")){
				//未选择场次
				AppConstants.getInstance().setShowId(showid);
			}else {
				//已选择场次
				AppConstants.getInstance().setShowId(showid);
				Intent intent = new Intent(activitywebview,CaptureActivity.class);
				intent.putExtra("showid", showid);
				activitywebview.startActivity(intent);
			}
			
		} else {
			// 根据ht参数跳转
			Map<String, String> params = Tool.urlStringToMap(url);
			// ht picks the target: empty or missing becomes "default", "weipu" and "home" open tab
			// screens and finish this one, and anything else is handled below.
			String headertype = params.get("ht");
			Intent intent = new Intent();
			if(headertype==null || headertype.equals("")){
				headertype = "default";
			}
			
			if(headertype!=null && headertype.equals("weipu")){
				UiJump.TabMainHeaderGo(activitywebview, intent, "lable", 4);
				activitywebview.finish();
			}else if(headertype!=null && headertype.equals("home")){
				UiJump.TabMainGo(activitywebview, intent, url, footerIndex, "home");
				activitywebview.finish();
			}else{
				String newActivity = params.get("newActivity");
				if(newActivity!=null && newActivity.equals("1")){
					// The flag is flipped so the new screen loads the URL in place instead of
					// opening yet another screen, e.g. "p?newActivity=1" becomes
					// "p?newActivity=0".
					url = url.replace("newActivity=1", "newActivity=0");
					UiJump.MainGo(activitywebview, intent, url, footerIndex, headertype);
				}else{
					// 为其他界面
					if (progressDialog == null) {
						progressDialog = MyProgressDialog.createDialog(activitywebview);
						progressDialog.setMessage("");
						if (!activitywebview.isFinishing()) {
							progressDialog.show();
						}

					}
					//显示旧版本 提示更新
					if (url.equals(ConfigProvider
							.getConfigUrl("setting"))) {
						UpdateManager updateManager = new UpdateManager(activitywebview);
						if (localUrl.indexOf("?") != -1) {
							localUrl = localUrl + "&version="
									+ updateManager.currentVersion();
						} else {
							localUrl = localUrl + "?version="
									+ updateManager.currentVersion();
						}
						if (updateManager.hasNewVersion()) {// 有新版本：1
							localUrl = localUrl + "&newversion=1";
						}
					}
					// Cleared before the load so the next link is not dropped while this page
					// loads.
					busy = false;
					CookieSyncManager.getInstance().sync();

					/*************** 更新cookies缓存 *************************/
					cookieDomain = ConfigProvider.getConfigUrl("maindomain");
					String cookieStr = cookieManager.getCookie(cookieDomain);// cookie管理
					if (cookieStr == null) {
						cookieStr = "";
					}
					// Matching "; cart=" needs a cookie before cart, so a string that begins with
					// cart is treated as having none and cart is removed from the map.
					if (cookieStr.contains("; cart=")) {
						//如果有购物车项目 则加载 到缓存中去
						if (cookieStr != null) {
							String cKey, cValue;
							String[] cookieAtt = cookieStr.split("[;]");
							for (int i = 0; i < cookieAtt.length; i++) {
								String[] cookieKeyValue = cookieAtt[i].split("[=]");
								cKey = cookieKeyValue[0].toString().trim();
								cValue = "";
								if (cookieKeyValue.length > 1) {
									cValue = cookieKeyValue[1].toString().trim();
								}
								if (cKey.equals("cart")) {
									AsyncHttpRequest.preCookieMap.put(cKey, cValue);
								}
							}
						}
					} else {
						//缓存map存在"cart" 且 cookie缓存中，没有 则删除 map中cart
						if (AsyncHttpRequest.preCookieMap
								.containsKey("cart")) {
							AsyncHttpRequest.preCookieMap
									.remove("cart");
						}
					}

					// Same sync as cart, for the ecart cookie.
					if (cookieStr.contains("; ecart=")) {
						//如果有ecart 则加载 到缓存中去
						if (cookieStr != null) {
							String cKey, cValue;
							String[] cookieAtt = cookieStr.split("[;]");
							for (int i = 0; i < cookieAtt.length; i++) {
								String[] cookieKeyValue = cookieAtt[i].split("[=]");
								cKey = cookieKeyValue[0].toString().trim();
								cValue = "";
								if (cookieKeyValue.length > 1) {
									cValue = cookieKeyValue[1].toString().trim();
								}

								if (cKey.equals("ecart")) {
									AsyncHttpRequest.preCookieMap.put(cKey, cValue);
								}
							}
						}
					} else {
						//cookie中没有ecart 则删除map中数据
						if (AsyncHttpRequest.preCookieMap
								.containsKey("ecart")) {
							AsyncHttpRequest.preCookieMap
									.remove("ecart");
						}
					}

					/**************************** 请求数据 *********************/
					RequestUrlData(localUrl);
				}
			}
		}

		// 0.5秒内只接受一次点击
		Timer timer = new Timer(true);
		Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					busy = false;
					break;
				}
				super.handleMessage(msg);
			}
		};
		TimerTask task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
				timer.cancel();
			}
		};
		timer.schedule(task, 500);
	}

	PullToRefreshWebView pr_mv;//下拉刷新的对象
	// 重写webview接口类
	class Client extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			WebViewUrlDone(view, url);
			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			// Replaces the error page with an empty UTF-8 page before the overlay covers it.
			view.loadDataWithBaseURL(null,
					"<html><head><meta charset='utf-8' /></head><body></body></html>",
					"text/html", "utf-8", null);
			networkErrorDone(failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}
	/*
	 * 极光推送监听事件
	 */
	private void jPushListener() {
		// Runs only with a non-empty registration id. No stored user id sends an anonymous
		// PushTask; otherwise the alias "m_android_" plus the user name is set and sent with the
		// user's id and name.
		String register_id = JPushInterface.getRegistrationID(activitywebview);
		PushTask pushTask;
		if (register_id != null && !register_id.equals("")) {
			final UserBean userBean = UserSPTask.getUserBean();
			if (userBean.getUserId().equals("")
					|| userBean.getUserId().length() <= 0) {
				pushTask = new PushTask(activitywebview,
						JPushInterface.getRegistrationID(activitywebview), "",
						"", "", "0", "0", false, "2", AppConstants.MAC);
				} else {
					JPushInterface.setAlias(
							activitywebview, "m_android_"+ userBean.getUserName(), new TagAliasCallback() {
								@Override
								public void gotResult(int code, String alias,
										Set<String> tags) {
								}
							});
					pushTask = new PushTask(activitywebview,
							JPushInterface.getRegistrationID(activitywebview),
							"m_android_"+ userBean.getUserName(),
							userBean.getUserId(), userBean.getUserName(),
							"0", "0", false, "2", AppConstants.MAC);
			}

			pushTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	/*
	 * 清除用户信息
	 */
	private void clearUserInfo() {
		// cookies 也清除
		AsyncHttpRequest.preCookieMap.remove("PHPSESSID");
		AccountBean accountBean = AccountDBTask.getAccountBean();
		AccountDBTask.deleteAccount(accountBean);
		UserSPTask.deleteUser();
		Tool.clearWebViewCache(true, activitywebview,
				activitywebview.getBaseContext(), path);
		AppConstants.getInstance().setShowId("0");
	}
	class MyWebChromeClient extends WebChromeClient{

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			try {
				// Exceptions from the delegate are printed so they do not escape the WebView
				// callback.
				if(delegate!=null)
				delegate.onLoad();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Dismissing and nulling the dialog lets showProgressDialog(Activity) create a new one
			// for the next load.
			if (newProgress == 100) {
				
				pr_mv.onRefreshComplete();
				
				if(progressDialog!=null){
					progressDialog.dismiss();
					progressDialog = null;
				}
				// 假如在场次界面 刷新
				if (NetWorkUtil.isNetConnected(activitywebview)
						&& screeningsActivity != null
						&& !TextUtils.isEmpty(urls)
						&& urls.contains("screenings")) {
					urls = "";
					screeningsActivity.reLoadMainActivity();
				}
			}
		}
		
	}
	private void showCurstormDialog() {
		// A new dialog is built for each logout request; confirming rechecks the network before
		// calling SignOuts.
		mDialog = new CustomDialog(activitywebview);
		mDialog.setMessage(activitywebview
				.getString(R.string.AreYouSureLoginOut));
		mDialog.setMessageTextSize(16);
		mDialog.setPositiveButtonText(activitywebview.getString(R.string.ok));
		mDialog.setNegativeButtonButtonText(activitywebview.getString(R.string.cancel));
		mDialog.setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetWorkUtil.isNetConnected(activitywebview)) {
					showProgressDialog(activitywebview);
					final SignOuts outs = new SignOuts(activitywebview);
					outs.signOut();
					outs.setOnTestListening(new OnTestListening() {

						@Override
						public void TestListening(int jy_errno) {
							// 0 表示退出成功
							if (jy_errno == outs.ONSUCCESS) {
								// 退出成功,需要将数据清除
								clearUserInfo();
								jPushListener();
								// 带到登录界面
								Intent intent = new Intent(activitywebview,
										MstLoginActivity.class);
								activitywebview.startActivity(intent);
								mDialog.dismiss();

								// 退出登录当前界面
								activitywebview.finish();
							}

							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}
					});
				} else {
					String str = activitywebview
							.getString(R.string.NetWorkError_LoginOutFail);
					Tool.ShowToast(activitywebview, str, 3000,
							Tool.setGravity_center);
				}
			}
		});
		mDialog.setOnNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}

//刷新界面
	private void refreshPage(MainActivity Act) {

		if (Act != null) {
			Act.reLoadMainActivity();
		}
	}
	public Handler hdRequestUrl = new Handler(){

		@Override
		public void handleMessage(Message msg) {
		}
		
	};
	String htmlContents = null;
	/**
	 * A null URL returns null and loads nothing. Otherwise HandlerWebView gets the current
	 * cookies, user agent and domain on its own thread. The return value is htmlContents at call
	 * time, not this request's result.
	 */
	public String RequestUrlData(final String urlConection) {
		if(urlConection==null)
			return null;
		
		if (activitywebview == null) {
			showProgressDialog(activitywebview);
		}
		
		HandlerWebView handlerWebView = new HandlerWebView(CustormWebView.this, urlConection, cookieMap, userAgentMessage, cookieDomain, cookieManager,baseUrl,htmlContents,wv);
		handlerWebView.startThreadRun();
		return htmlContents;
	}

	LinearLayout noNetWorkView;
	private String path;

	/**
	 * The first call inflates the overlay over the content and wires reload; later calls only make
	 * it visible, so the button keeps retrying the URL captured on the first failure.
	 */
	public void networkErrorDone(final String urlConection) {
		// 网络错误界面
		if (noNetWorkView == null) {
			noNetWorkView = (LinearLayout) activitywebview.getLayoutInflater()
					.inflate(R.layout.no_network, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			activitywebview.addContentView(noNetWorkView, lp);
			ImageButton reload = (ImageButton) noNetWorkView
					.findViewById(R.id.reload);
			reload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressDialog(activitywebview);
					UpdateManager updateManager = new UpdateManager(activitywebview);
					// An empty, "null" or bare "?version=V" URL means the config URL was never
					// loaded, so the config is fetched first and localUrl reloaded on success;
					// otherwise the failed URL is retried directly.
					if (urlConection == null
							|| urlConection.equals("")
							|| urlConection.equals("null")
							|| urlConection
									.equals("?version="
											+ updateManager
													.currentVersion())) {
						InitConfigTask initConfigTask = new InitConfigTask(
								activitywebview) {
							@Override
							protected void onPostExecute(String[] result) {
								if (result[0] == null) {
									Toast.makeText(activitywebview, "请先检查网络",
											Toast.LENGTH_LONG).show();
								} else if (result[0].equals("success")) {

									// 假如在场次界面 刷新
									if (screeningsActivity != null
											&& !TextUtils.isEmpty(urls)
											&& urls.contains("screenings")) {
										urls = "";
										screeningsActivity.reLoadMainActivity();
									}
									restoreNetwork();
									RequestUrlData(localUrl);
								}
								super.onPostExecute(result);
							}
						};
						// 配置取回后在onPostExecute中重新加载
						initConfigTask.executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR);
					} else {
						restoreNetwork();
						RequestUrlData(urlConection);
					}

				}
			});

		} else {
			noNetWorkView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the overlay without removing it, so networkErrorDone can show it again.
	 */
	public void restoreNetwork() {
		if (noNetWorkView != null) {
			noNetWorkView.setVisibility(View.GONE);
		}

	}

	/**
	 * 重新更新所有数据
	 */
	public void reRefreshWebView() {
		CookieManager cookieManager = CookieManagerWebView(activitywebview);
		setCookies(cookieManager);
		CookieSyncManager.getInstance().sync();
		wv.reload();
	}
	/**
	 * Creates a separate cancelable dialog in the dialog field with the sign-out message, apart
	 * from progressDialog.
	 */
	private void showProgressDialog() {
		if (activitywebview != null) {
			dialog = new ProgressDialog(activitywebview);
			dialog.setIndeterminate(false);
			dialog.setMessage(activitywebview.getString(R.string.signOut));
			dialog.setCancelable(true);
			dialog.show();
		}
	}
	
	/**
	 * Dismisses without nulling, so showProgressDialog(Activity) will not build a new dialog until
	 * onProgressChanged clears the field.
	 */
	public void closeProgressDialog(){
		if(progressDialog!=null)
			progressDialog.dismiss();
	}

}
