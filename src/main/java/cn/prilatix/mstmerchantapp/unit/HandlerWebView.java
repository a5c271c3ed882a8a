/*
 * Fetches a page over HttpURLConnection on a new background thread, sending a Cookie header built
 * from cookieMap and an optional User-Agent. It then posts back to the main thread to show the
 * HTML in the given WebView or, on failure, to show the CustormWebView error view. The main-thread
 * step also writes CustormWebView.baseUrl and closes its progress dialog, so UI objects are
 * touched only after the hop to the main looper.
 */
package cn.prilatix.mstmerchantapp.unit;

import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import cn.prilatix.mstmerchantapp.custom.CustormWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 在子线程中带上cookie和User-Agent请求页面，再回到UI线程把页面显示到WebView中；
 * 请求失败时显示CustormWebView的网络错误界面。
 */
public class HandlerWebView {
	private CustormWebView custormWebView;
	private String url;
	private Map<String, String> cookieMap;
	private String userAgent;
	private WebView webView;
	/**
	 * Bound to the main looper so the result runs on the UI thread whatever thread called
	 * startThreadRun.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * cookieDomain、cookieManager、baseUrl、htmlContents不参与请求：
	 * cookie取自cookieMap，请求成功后baseUrl写回CustormWebView。
	 */
	public HandlerWebView(CustormWebView custormWebView, String url,
			Map<String, String> cookieMap, String userAgent, String cookieDomain,
			CookieManager cookieManager, String baseUrl, String htmlContents,
			WebView webView) {
		this.custormWebView = custormWebView;
		this.url = url;
		this.cookieMap = cookieMap;
		this.userAgent = userAgent;
		this.webView = webView;
	}

	public void startThreadRun() {
		// Each call starts a new thread and nothing cancels it, so repeated calls each load the
		// page in turn.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String html = requestHtml();
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (html == null) {
							custormWebView.networkErrorDone(url);
						} else {
							// baseUrl is updated before loading so CustormWebView already sees the
							// new page address.
							custormWebView.baseUrl = url;
							custormWebView.restoreNetwork();
							// The url is passed as both base URL and history URL, so relative
							// links and back navigation resolve against it.
							webView.loadDataWithBaseURL(url, html, "text/html",
									"utf-8", url);
						}
						// loadDataWithBaseURL不一定会回调进度，这里关闭加载提示框
						custormWebView.closeProgressDialog();
					}
				});
			}
		}).start();
	}

	/**
	 * GET请求页面，返回网页内容；网络错误或返回码不是200时返回null
	 */
	private String requestHtml() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			// Always set, even to an empty string when cookieMap is empty.
			conn.setRequestProperty("Cookie", getCookieHeader());
			if (userAgent != null) {
				conn.setRequestProperty("User-Agent", userAgent);
			}
			// Any status other than 200 counts as failure and leads to the network error view.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// cookieMap拼成 key=value; key2=value2
	private String getCookieHeader() {
		StringBuilder cookie = new StringBuilder();
		// cookieMap must not be null. Entries follow the map's iteration order, e.g. {a=1, b=null}
		// gives "a=1; b=".
		for (Map.Entry<String, String> entry : cookieMap.entrySet()) {
			if (cookie.length() > 0) {
				cookie.append("; ");
			}
			cookie.append(entry.getKey()).append("=");
			if (entry.getValue() != null) {
				cookie.append(entry.getValue());
			}
		}
		return cookie.toString();
	}
}
