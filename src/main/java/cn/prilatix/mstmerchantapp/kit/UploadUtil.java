/*
 * Sends one local file as a multipart/form-data POST over HttpURLConnection and reports success
 * only when the server replies 2xx with a JSON object whose code is 1. The work is blocking
 * network I/O. Every failure is logged and returned as false rather than thrown.
 */
package cn.prilatix.mstmerchantapp.kit;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传（multipart/form-data），须在后台线程调用
 */
public class UploadUtil {
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;
	private static final String CHARSET = "UTF-8";
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	/**
	 * Lazily created singleton with no per-upload state, so concurrent calls share nothing but
	 * constants.
	 */
	private static UploadUtil uploadUtil;

	private UploadUtil() {

	}

	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	/**
	 * 上传一个文件
	 * 
	 * @param filePath
	 *            本地文件路径
	 * @param fileKey
	 *            文件表单字段名，例如 "logfile"
	 * @param requestURL
	 *            上传地址
	 * @param params
	 *            其他表单字段（调用方都传null，不发送）
	 * @param fileName
	 *            上传时使用的文件名，为null时用本地文件名
	 * @return 服务器返回JSON且code为1时为true
	 */
	public boolean uploadLogFile(String filePath, String fileKey, String requestURL,
			Map<String, String> params, String fileName) {
		if (filePath == null || fileKey == null || requestURL == null) {
			return false;
		}
		File file = new File(filePath);
		if (!file.isFile()) {
			return false;
		}
		if (fileName == null) {
			fileName = file.getName();
		}
		// 32 random hex characters, which makes it very unlikely that the boundary appears inside
		// the file bytes.
		String boundary = UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// 文件字段
			StringBuilder sb = new StringBuilder();
			// Part header: "--boundary", the Content-Disposition line with field and file name,
			// the content type, then a blank line before the raw bytes.
			sb.append(PREFIX).append(boundary).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"").append(fileKey)
					.append("\"; filename=\"").append(fileName).append("\"").append(LINE_END);
			sb.append("Content-Type: application/octet-stream").append(LINE_END);
			sb.append(LINE_END);
			dos.write(sb.toString().getBytes(CHARSET));

			InputStream is = new FileInputStream(file);
			try {
				byte[] bytes = new byte[4096];
				int len;
				while ((len = is.read(bytes)) != -1) {
					dos.write(bytes, 0, len);
				}
			} finally {
				is.close();
			}
			// The CRLF ends the file part, and "--boundary--" closes the whole body; without it
			// the server may not see the end of the form.
			dos.write(LINE_END.getBytes(CHARSET));
			dos.write((PREFIX + boundary + PREFIX + LINE_END).getBytes(CHARSET));
			dos.flush();
			dos.close();

			// The request is actually sent and the status read here; non-2xx responses return
			// false without reading the body.
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return false;
			}
			String result = HttpUtility.readStream(conn.getInputStream());
			// Rejects non-object replies such as arrays or HTML before parsing.
			if (Tool.getJSONType(result) != 1) {
				return false;
			}
			// optInt gives 0 for a missing or non-numeric code, which counts as failure.
			return new JSONObject(result).optInt("code") == 1;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			// Catches runtime errors such as a malformed URL string or a bad cast, so callers only
			// ever see true or false.
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return false;
	}
}
