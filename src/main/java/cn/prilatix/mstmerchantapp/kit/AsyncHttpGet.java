/*
 * Runs one HTTP GET on the AsyncTask background thread and returns a single string: the UTF-8 body
 * on status 200, otherwise a JSON object whose "result" code identifies the failure. Each task
 * builds a fresh client, seeds it from the static cookie list in getHttpClient, and shuts it down
 * before returning, so no connection is reused. Callers who want cookies sent must fill cookies
 * before execute, because this class only reads it.
 */
package cn.prilatix.mstmerchantapp.kit;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpGet  extends AsyncTask<String, String, String>
{

	public static List<Cookie> cookies = null;
	
	@Override
	protected String doInBackground(String... params) // Raw URLs
	{
	    String result = "";
	    HttpParams httpParameters = new BasicHttpParams();
		// Connect and read timeouts are both 10000 ms, i.e. 10 seconds each.
		int timeoutConnection = 10000; 
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection); 
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		DefaultHttpClient client = getHttpClient(httpParameters);
		HttpGet httpget;
		// Only params[0] is used. execute must receive at least one well-formed URL, because this
		// line sits outside the try and a failure here is not turned into a JSON result.
		httpget=new HttpGet(params[0]);
		try {
		    HttpResponse response = client.execute(httpget);
		    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)  {
				result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		    }else{
		    	// e.g. a 404 reply gives {"result":0,"responseMsg":404}.
		    	JSONObject jsonObj = new JSONObject();
				jsonObj.put("result", 0);// 返回失败
				jsonObj.put("responseMsg", response.getStatusLine().getStatusCode());
		    	result = jsonObj.toString();
		    	 
		    }
		} 
		catch (ClientProtocolException e) {
			// Protocol errors leave result as the empty string, as do the general IOException and
			// Exception cases below.
			e.printStackTrace();
		}
		catch (UnknownHostException e){
			// These specific catches must stay above the IOException one, because they are
			// IOException subclasses and Java rejects a catch made unreachable by an earlier
			// superclass catch. An unknown host and a refused host both report code 2.
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("result", 2);// 返回失败
				jsonObj.put("responseMsg", "Network error");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
	    	result = jsonObj.toString();
			e.printStackTrace();
		}
		catch (ConnectTimeoutException e){
			// Code 3 means no connection was made within 10 s; code 4 below means a read stalled
			// for more than 10 s.
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("result", 3);// 返回失败
				jsonObj.put("responseMsg", "connect time out");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
	    	result = jsonObj.toString();
			e.printStackTrace();
		}catch (SocketTimeoutException e){
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("result", 4);// 返回失败
				jsonObj.put("responseMsg","socket time out");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
	    	result = jsonObj.toString();
			e.printStackTrace();
		}catch (HttpHostConnectException e){
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("result", 2);// 返回失败
				jsonObj.put("responseMsg", "connection host refused");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
	    	result = jsonObj.toString();
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on every Exception path, since each catch falls through to this line; it
		// releases the per-task client's connections.
		client.getConnectionManager().shutdown();
		
	    return result;
	}
	
	/**
	 * 创建HttpClient，并带上已保存的Cookie
	 * 
	 * @param httpParams
	 *            连接参数
	 * @return DefaultHttpClient实例
	 */
	public DefaultHttpClient getHttpClient(HttpParams httpParams) {
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
		if (cookies != null) {
			int size = cookies.size();
			for (int i = 0; i < size; i++) {
				// Saved cookies go into this client's store in list order; the static list is only
				// read.
				httpclient.getCookieStore().addCookie(cookies.get(i));
			}
			return httpclient;
		} else {
			return httpclient;
		}
	}

}
