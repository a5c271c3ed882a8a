/*
 * Tells the server that washing is finished for an order and reports the outcome to a listener.
 * washingToFinish posts the order id and clerk id to the "washcardone_interface" URL and returns
 * at once. The handler maps the JSON "code" to a listener value: "1" gives ONSUCCESS, "10005"
 * gives TOKENPAST, and anything else gives ONFAILURE, as do network failures and non-200 replies.
 * Unlike the start-washing request, it shows no toast. The listener must be set before the reply
 * arrives, and a status-200 reply with a null body reports nothing.
 */
package cn.prilatix.mstmerchantapp.custom;

import android.app.Activity;
import android.content.Context;

import cn.prilatix.mstmerchantapp.interfaces.OnTestListening;
import cn.prilatix.mstmerchantapp.kit.ConfigProvider;
import cn.prilatix.mstmerchantapp.start.HttpUtil;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class WashingCarsToFinish implements OnTestListening{
	/**
	 * Listener values: 0 success, 1 failure, 3 for code "10005".
	 */
	public final int ONSUCCESS = 0;
	public final int ONFAILURE = 1;
	public final int TOKENPAST = 3;
    private String orderid;
    private String clerkid;
    OnTestListening mOnTestListening=null;
    private Context activity;
    
	/**
	 * The activity is kept only as a Context.
	 */
	public WashingCarsToFinish(Activity context, String orderid,String clerkid) {
		this.orderid = orderid;
		this.activity = context;
		this.clerkid = clerkid;
	}
	public void washingToFinish() {
		String urlString = ConfigProvider.getConfigUrl("washcardone_interface");
		RequestParams params = new RequestParams();
		params.put("orderid", orderid);
		params.put("clerkid", clerkid);
		HttpUtil.post(urlString, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable error) {
				
				
				if (mOnTestListening != null) {
					mOnTestListening.TestListening(ONFAILURE);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				if (statusCode == 200) {
					if (response != null) {
						String json;
						try {
							json = new String(response, "UTF-8");
							if (json != null) {
								// A body without "{", or a JSON parse error, is reported as
								// ONFAILURE.
								if (json.contains("{")) {
									JSONObject jsonObject = new JSONObject(json);
									String[] detail=new String[12];
									String code = "0";
									detail[0] = jsonObject.optString("code");
									code = jsonObject.optString("code");
									if(code.equals("1")){
										if (mOnTestListening != null) {
											mOnTestListening.TestListening(ONSUCCESS);
										}
									}
									else if(jsonObject.optString("code").equals("10005")){
										detail[1]="";
										if (mOnTestListening != null) {
											mOnTestListening.TestListening(TOKENPAST);
										}
									}else{
										detail[1]="";
										if (mOnTestListening != null) {
											mOnTestListening.TestListening(ONFAILURE);
										}
									}
								} else if (mOnTestListening != null) {
									mOnTestListening.TestListening(ONFAILURE);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (mOnTestListening != null) {
								mOnTestListening.TestListening(ONFAILURE);
							}
						}
					}
				}else {
					if (mOnTestListening != null) {
						mOnTestListening.TestListening(ONFAILURE);
					}
				}
			}
		});
	}
	/**
	 * No-op; results go only to mOnTestListening.
	 */
	@Override
	public void TestListening(int testInt) {
		
	}
	public void setOnTestListening(OnTestListening mOnTestListening) {
		this.mOnTestListening = mOnTestListening;
	}
}
