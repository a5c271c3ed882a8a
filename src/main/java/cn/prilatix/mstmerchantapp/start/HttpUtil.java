/*
 * Thin static wrapper around one shared AsyncHttpClient with a 10-second timeout, so every GET and
 * POST in the app uses the same client settings.
 */
package cn.prilatix.mstmerchantapp.start;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 异步HTTP请求，全应用共用一个客户端；回调在调用线程的Looper上执行
 */
public class HttpUtil {
	/**
	 * Created once when the class loads; changing the timeout here affects every request.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		// 连接和读取超时10秒
		client.setTimeout(10000);
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(url, params, responseHandler);
	}
}
