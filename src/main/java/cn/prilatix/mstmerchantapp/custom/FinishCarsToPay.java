/*
 * Submits the payment for a finished car wash. finishToPay posts orderid and paytype to the
 * configured washcarpay_interface address, and the response handler reports the outcome as an int
 * through the listener set by setOnTestListening. The listener is read when the reply arrives, so
 * it has to be set before then or the result goes nowhere.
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

/**
 * 洗车完成后支付：提交订单id和支付方式（1 线下支付，2 线上支付）。
 * 返回code为"1"时监听收到ONSUCCESS，其余情况收到ONFAILURE。
 */
public class FinishCarsToPay implements OnTestListening {
	/**
	 * Codes handed to the listener; ONSUCCESS and ONFAILURE are the ones finishToPay sends.
	 */
	public final int ONSUCCESS = 0;
	public final int ONFAILURE = 1;
	public final int TOKENPAST = 3;
	private String orderid;
	private String payType;
	/**
	 * Stays null until setOnTestListening is called; every callback checks it before use.
	 */
	OnTestListening mOnTestListening = null;
	private Context activity;

	public FinishCarsToPay(Activity context, String orderid, String payType) {
		this.orderid = orderid;
		this.activity = context;
		this.payType = payType;
	}

	/**
	 * The address is read from ConfigProvider on each call and is null if the config has not been
	 * downloaded yet.
	 */
	public void finishToPay() {
		String urlString = ConfigProvider.getConfigUrl("washcarpay_interface");
		RequestParams params = new RequestParams();
		params.put("orderid", orderid);
		params.put("paytype", payType);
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
				// A failed request goes to onFailure; this branch covers a delivered response
				// whose status is not exactly 200, which is also reported as ONFAILURE.
				if (statusCode == 200) {
					if (response != null) {
						try {
							String json = new String(response, "UTF-8");
							if (json.contains("{")) {
								JSONObject jsonObject = new JSONObject(json);
								String code = jsonObject.optString("code");
								// Only the exact string "1" counts as success; optString gives ""
								// for a missing code, so that case goes to the failure branch.
								if (code.equals("1")) {
									if (mOnTestListening != null) {
										mOnTestListening.TestListening(ONSUCCESS);
									}
								} else {
									if (mOnTestListening != null) {
										mOnTestListening.TestListening(ONFAILURE);
									}
									// On a non-"1" code the user also sees the R.string.timeout
									// text, centred, with 3000 as the duration argument.
									Tool.ShowToast(activity, activity.getResources()
											.getString(R.string.timeout), 3000,
											Tool.setGravity_center);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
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
	 * Required by OnTestListening; this object only reports outcomes and ignores incoming calls.
	 */
	@Override
	public void TestListening(int testInt) {

	}

	public void setOnTestListening(OnTestListening mOnTestListening) {
		this.mOnTestListening = mOnTestListening;
	}
}
