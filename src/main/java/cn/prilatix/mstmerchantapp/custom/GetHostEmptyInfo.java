/*
 * Fetches the idle clerks of one wash-car merchant from the address configured under
 * "clerk_interface" and keeps their id, real_name and clerk_no values as three bar-joined strings.
 * getHostEmptyInfoNetWork starts the POST and returns at once. The response callback parses the
 * JSON, fills the fields and then reports ONSUCCESS or ONFAILURE to the listener given to
 * setOnTestListening. Callers should read the getters only after ONSUCCESS arrives: before the
 * first success they return null, and a failure leaves earlier values in place. A server-side
 * error code also shows a toast on the activity.
 */
package cn.prilatix.mstmerchantapp.custom;

import android.app.Activity;

import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.interfaces.OnTestListening;
import cn.prilatix.mstmerchantapp.kit.ConfigProvider;
import cn.prilatix.mstmerchantapp.kit.Tool;
import cn.prilatix.mstmerchantapp.start.HttpUtil;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取空闲店员的busiess
 */
public class GetHostEmptyInfo implements OnTestListening {
	/**
	 * Values passed to the listener's TestListening: 0 once all three fields are stored, 1 for any
	 * network, parse or server-side failure.
	 */
	public final int ONSUCCESS = 0;
	public final int ONFAILURE = 1;
	public final int TOKENPAST = 3;
	
	/**
	 * Sent as the only request parameter, under the same key name.
	 */
	private String washcarmerchantsid;
	
	  //店员id
	private String resutlId;
	  //真是姓名
	private String resultRealName;
	  //店员电话
	private String resultClerkNo;
		
	/**
	 * Used only in the server-error branch, to load the default toast text and to show the toast.
	 */
	private Activity activity;
	
	public GetHostEmptyInfo(Activity activity,String washcarmerchantsid){
		this.washcarmerchantsid=washcarmerchantsid;
		this.activity=activity;
	}
	    /**
		 * 获取空闲店员信息
		 */
		public void getHostEmptyInfoNetWork(){
			String url = ConfigProvider.getConfigUrl("clerk_interface");
			 RequestParams params = new RequestParams();
			 
			 params.put("washcarmerchantsid", washcarmerchantsid);
			 
              // The reply arrives later through the handler below, so the fields are unchanged
              // when this method returns.
              HttpUtil.post(url, params,new AsyncHttpResponseHandler() {
				  
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					  // Network errors and non-success HTTP statuses reach this path: the listener
					  // is told ONFAILURE, and no toast is shown.
					  if (mOnTestListening != null) {
							mOnTestListening.TestListening(ONFAILURE);
					 }
					   
				}	@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] response) {
					
					
					//返回含有状态码200的执行成功的时候
					if(statusCode==200&&response!=null){
						//id
						StringBuilder readResult1 = new StringBuilder();
						//真实姓名
						StringBuilder readResult2 = new StringBuilder();
						//电话
						StringBuilder readResult3 = new StringBuilder();
						
						// Any exception in this block is printed and reported as ONFAILURE. That
						// includes a malformed body and an empty data array (no idle clerk, as for
						// code 10001).
						try {
							    String jsonData = new String(response, "UTF-8");
							  // A body without "{" is reported as ONFAILURE.
							  if(jsonData!=null&&jsonData.contains("{")){
								JSONObject jsonObject=new JSONObject(jsonData);
								// result[0] keeps the server code for the error switch, and slots
								// 1 to 3 are overwritten for each clerk in turn.
								String[] result = new String[5];
								
								result[0] = jsonObject.optString("code");
								//先解析成功的数据
								if (jsonObject.optString("code").equals("1")) {
									//data数组拿出来
									String dataIsJSONArray = jsonObject.optString("data");
									//界定数据是否为jsonArray 还是 jsonObjeect
									if (Tool.getJSONType(dataIsJSONArray) == 2) {
										// An empty array appends nothing, so the trailing-bar
										// removal below gets index -1, throws, and ends in the
										// catch (ONFAILURE).
										JSONArray json = new JSONArray(dataIsJSONArray);
										
										// Each clerk adds one segment to each builder, so segment
										// i of all three strings belongs to the same clerk.
										// Example: ids 5 and 8 give "5|8|", which the trim below
										// turns into "5|8". A missing key reads as "", which gives
										// an empty segment such as "5||8".
										for (int i = 0; i < json.length(); i++) {
											JSONObject item = json.getJSONObject(i);
												result[1] = item.optString("id");//ID
												result[2] = item.optString("real_name");//真实姓名
												result[3] = item.optString("clerk_no");//电话
												
												readResult1.append(result[1]+"|");
												readResult2.append(result[2]+"|");
												readResult3.append(result[3]+"|");
										}
									}else{
										// Any data that getJSONType does not mark as 2 is parsed
										// as one object. Data that is not an object throws, and
										// the catch reports ONFAILURE.
										JSONObject item = new JSONObject(dataIsJSONArray);
										
										result[1] = item.optString("id");//ID
										result[2] = item.optString("real_name");//真实姓名
										result[3] = item.optString("clerk_no");//电话
										
										readResult1.append(result[1]+"|");
										readResult2.append(result[2]+"|");
										readResult3.append(result[3]+"|");
									}
									//删除最后一个|符号强迫症
								    readResult1.deleteCharAt(readResult1.length() - 1);
								    //将店员ID放到全局
								    resutlId=readResult1.toString();
								    //删除最后一个|符号
								    readResult2.deleteCharAt(readResult2.length() - 1);
								    //将名字放到全局
								    resultRealName=readResult2.toString();
								    //删除最后一个|符号
									readResult3.deleteCharAt(readResult3.length()-1);
								    //电话放到全局
									resultClerkNo=readResult3.toString();
									
									// The three builders always grow together, so either all three
									// trims above succeed or the first one throws before any field
									// changes.
									setResutlId(resutlId);
									setResultRealName(resultRealName);
									setResultClerkNo(resultClerkNo);
									
							        // The listener is called last, so at ONSUCCESS all three
							        // getters already hold the new values.
							        if (mOnTestListening != null) {
										mOnTestListening
												.TestListening(ONSUCCESS);
									}		
								} else {
									result[1] = jsonObject.optString("message");
									// The listener is told about the failure before the toast text
									// is chosen and shown.
									if (mOnTestListening != null) {
										mOnTestListening
												.TestListening(ONFAILURE);
									}
									// The timeout string is the default text, and only code
									// "10001" swaps in a fixed message.
									String errorString = activity.getResources()
											.getString(R.string.timeout);

									if (result != null) {
										switch (result[0]) {
										case "10001":
											errorString = "店员为空";
											break;
										}
									}
									Tool.ShowToast(activity, errorString,3000, Tool.setGravity_center);
								}  
							 } else if (mOnTestListening != null) {
								mOnTestListening.TestListening(ONFAILURE);
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (mOnTestListening != null) {
								mOnTestListening.TestListening(ONFAILURE);
							}
						}
					}else{
						if (mOnTestListening != null) {
							mOnTestListening.TestListening(ONFAILURE);
						}
					}
					   
					}
				});
		}

		public String getResutlId() {
			return resutlId;
		}

		public void setResutlId(String resutlId) {
			this.resutlId = resutlId;
		}

		public String getResultRealName() {
			return resultRealName;
		}

		public void setResultRealName(String resultRealName) {
			this.resultRealName = resultRealName;
		}

		public String getResultClerkNo() {
			return resultClerkNo;
		}

		public void setResultClerkNo(String resultClerkNo) {
			this.resultClerkNo = resultClerkNo;
		}
		//获取来自验证成功是否执行下一步的标识  0为下一步代码  1为提示信息
		OnTestListening mOnTestListening = null;
			
		/**
		 * The null check runs when the response arrives, so a listener set after the request
		 * starts still hears the outcome if it is set before the reply. With none set, the outcome
		 * is dropped.
		 */
		public void setOnTestListening(OnTestListening onTestListening) {
			this.mOnTestListening = onTestListening;
		}
		
		/**
		 * Required by the interface. This class's own TestListening does nothing, and outcomes go
		 * only to mOnTestListening.
		 */
		@Override
		public void TestListening(int result) {

		}
}
