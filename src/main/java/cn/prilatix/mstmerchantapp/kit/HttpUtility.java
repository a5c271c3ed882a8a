/*
 * Sends blocking HTTP requests with HttpURLConnection. executeNormalTask checks the url and builds
 * the URL-encoded parameter string. It attaches every entry of AsyncHttpRequest.preCookieMap as a
 * Cookie header, sends GET or form POST, and returns the body as a UTF-8 string. A bad address
 * throws CustormException, while network errors and non-2xx replies come back as null. The single
 * instance holds no state.
 */
package cn.prilatix.mstmerchantapp.kit;

import cn.prilatix.mstmerchantapp.custom.CustormException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 同步HTTP请求（须在后台线程调用）
 */
public class HttpUtility {
	/**
	 * Both timeouts are in milliseconds, giving 10 seconds to connect and 10 seconds between
	 * reads.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 10000;
	private static final String CHARSET = "UTF-8";

	private static HttpUtility instance = null;

	private HttpUtility() {

	}

	public static synchronized HttpUtility getInstance() {
		if (instance == null) {
			instance = new HttpUtility();
		}
		return instance;
	}

	/**
	 * GET时参数拼在URL后，POST时以表单提交。返回响应体；网络失败或非2xx状态返回null。
	 * 
	 * @throws CustormException
	 *             URL为空或不合法，请求无法发出
	 */
	public String executeNormalTask(HttpMethod method, String url, Map<String, String> params)
			throws CustormException {
		if (url == null || url.trim().length() == 0) {
			throw new CustormException("请求地址为空");
		}
		String query = buildQuery(params);
		URL requestUrl;
		try {
			if (method == HttpMethod.Get && query.length() > 0) {
				requestUrl = new URL(url + (url.indexOf('?') == -1 ? "?" : "&") + query);
			} else {
				requestUrl = new URL(url);
			}
		} catch (MalformedURLException e) {
			throw new CustormException("请求地址不正确：" + url);
		}

		HttpURLConnection conn = null;
		try {
			URLConnection connection = requestUrl.openConnection();
			// Rejects addresses such as file: URLs whose connection is not HTTP. This
			// CustormException is not caught by the handlers below, so it reaches the caller; conn
			// is still null, so finally skips disconnect.
			if (!(connection instanceof HttpURLConnection)) {
				throw new CustormException("不支持的请求地址：" + url);
			}
			conn = (HttpURLConnection) connection;
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			conn.setRequestProperty("Accept-Charset", CHARSET);
			String cookie = buildCookie();
			if (cookie.length() > 0) {
				conn.setRequestProperty("Cookie", cookie);
			}
			if (method == HttpMethod.Post) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=" + CHARSET);
				byte[] body = query.getBytes(CHARSET);
				// Sending the exact body length lets the connection stream the body without
				// buffering it to count the bytes.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.flush();
				out.close();
			} else {
				conn.setRequestMethod("GET");
			}

			int code = conn.getResponseCode();
			// The body of an error reply is never read; the caller only sees null.
			if (code < 200 || code >= 300) {
				return null;
			}
			return readStream(conn.getInputStream());
		} catch (IOException e) {
			// 网络错误（连接失败、超时等）
			e.printStackTrace();
			return null;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path once a connection exists, releasing it after the body has been
			// read or the request has failed.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// 参数转成 a=1&b=2，值为null时发空串
	private String buildQuery(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		try {
			// HashMap order is not fixed, so parameters may come out in any order; keys that are
			// null are skipped.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				// URLEncoder writes spaces as '+' and non-ASCII characters as UTF-8 %XX bytes.
				sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(value, CHARSET));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	// 把preCookieMap拼成 Cookie 头：k1=v1; k2=v2
	private String buildCookie() {
		StringBuilder sb = new StringBuilder();
		// 先复制一份，遍历时不受其他线程改动影响
		Map<String, String> cookies = new HashMap<String, String>(AsyncHttpRequest.preCookieMap);
		for (Map.Entry<String, String> entry : cookies.entrySet()) {
			if (entry.getKey() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append("; ");
			}
			// Names and values are copied without encoding, so they must not contain ';' or '='.
			sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
		}
		return sb.toString();
	}

	/**
	 * Reads until end of stream in 4 KB chunks and always closes the stream. The bytes are decoded
	 * as UTF-8 whatever charset the response declares.
	 */
	static String readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return new String(out.toByteArray(), CHARSET);
	}
}
