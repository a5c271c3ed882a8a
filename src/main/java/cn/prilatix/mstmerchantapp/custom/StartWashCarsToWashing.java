/*
 * Asks the server to start washing the car for an order and reports the outcome as an int to a
 * listener. washingCars posts the order id and type to the "washcarstart_interface" URL and
 * returns at once; the result arrives later in the response handler. The listener must be set
 * through setOnTestListening before the reply comes back, or the result is dropped. ONSUCCESS is
 * reported only when the JSON "code" is "1". Other outcomes report ONFAILURE, and a non-"1" code
 * also shows a toast. A status-200 reply with a null body reports nothing.
 */
package cn.prilatix.mstmerchantapp.custom;

import android.app.Activity;
import android.content.Context;

import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.interfaces.OnTestListening;
import cn.prilatix.mstmerchantapp.kit.ConfigProvider;
import cn.prilatix.mstmerchantapp.kit.Tool;
import cn.prilatix.mstmerchantapp.start.HttpUtil;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class StartWashCarsToWashing implements OnTestListening{
	
	/**
	 * Result values passed to the listener: 0 for success and 1 for failure. TOKENPAST is declared
	 * but not reported by this class.
	 */
	public final int ONSUCCESS = 0;
	public final int ONFAILURE = 1;
	public final int TOKENPAST = 3;
    OnTestListening mOnTestListening=null;
    private Context activity;
    private String orderid;
    private String type;
    
	/**
	 * Keeps the activity only as a Context, which is used for string resources and the error
	 * toast.
	 */
	public StartWashCarsToWashing(Activity context,String orderid,String type){

		this.orderid = orderid;
		this.activity = context;
		this.type=type;
	}

	/**
	 * The post is asynchronous, so results come only through mOnTestListening.
	 */
	public void washingCars() {
		String urlString = ConfigProvider.getConfigUrl("washcarstart_interface");
		RequestParams params = new RequestParams();
		params.put("orderid", orderid);
		params.put("type", type);
		HttpUtil.post(urlString, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable error) {
				
				
				if (mOnTestListening != null) {
					mOnTestListening.TestListening(ONFAILURE);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				if (statusCode == 200) {
					if (response != null) {
						try {
							String json = new String(response, "UTF-8");
							if (json != null) {
								// If the body has no "{", ONFAILURE is reported.
								if (json.contains("{")) {
									JSONObject jsonObject = new JSONObject(json);
									String[] detail = new String[12];
									String code = "0";
									detail[0] = jsonObject.optString("code");
									// optString gives "" for a missing "code", so a reply without
									// it takes the failure branch.
									code = jsonObject.optString("code");
									if (code.equals("1")) {
										if (mOnTestListening != null) {
											mOnTestListening.TestListening(ONSUCCESS);
										}
									} else {
										detail[1] = jsonObject.optString("message");
										if (mOnTestListening != null) {
											mOnTestListening.TestListening(ONFAILURE);
										}

										// The toast shows the timeout string unless the code is
										// "10001", which selects its own fixed message.
										String str_Error = activity.getResources()
												.getString(R.string.timeout);
										if (detail != null) {
											switch (detail[0]) {
											case "10001":
												str_Error = "还没到洗车时间哦";
												break;
												
											}
										}
										Tool.ShowToast(activity, str_Error,3000,
												Tool.setGravity_center);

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

				} else {
					if (mOnTestListening != null) {
						mOnTestListening.TestListening(ONFAILURE);
					}
				}

				
			}
		});
	}


	/**
	 * No-op; this class only forwards results to the listener it was given.
	 */
	@Override
	public void TestListening(int testmsg) {
		
	}

	public void setOnTestListening(OnTestListening mOnTestListening) {
		this.mOnTestListening = mOnTestListening;
	}
}
