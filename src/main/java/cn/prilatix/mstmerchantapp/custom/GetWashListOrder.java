/*
 * Fetches a merchant's wash-car orders from the address configured under "washcarorder_interface"
 * and keeps thirteen per-order values, each as one bar-joined string. getWashListOrderNetWork
 * starts the POST and returns at once. The response callback parses the JSON, writes every field
 * and then reports ONSUCCESS or ONFAILURE to the listener registered through setOnTestListening.
 * Position i in each of the thirteen strings belongs to the same order, so a caller splits each
 * string on "|" to rebuild rows. The getters return null before the first success and keep their
 * earlier values after a failure. A server-side error code also shows a toast.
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
 * 获取代洗车客户信息业务bussiness
 */
public class GetWashListOrder implements OnTestListening {
	/**
	 * Values passed to the listener: 0 after all thirteen fields are written, 1 for network, HTTP,
	 * parse or server-side failures.
	 */
	public final int ONSUCCESS = 0;
	public final int ONFAILURE = 1;
	public final int TOKENPAST = 3;
	
	/**
	 * Sent to the server under the key "washcarmerchantsid", not under its own name.
	 */
	private String userid;
	/**
	 * Needed only when the server returns an error code, to load the default toast text and to
	 * show the toast.
	 */
	private Activity activity;
	
	 //主键
	private String resultId;
     // 商户分类id
	private String resultCategory_id;
     //订单号orderno
	private String resultOrder_no;
     //预约时间
	private String resultAppointment_time;
     // 会员id
	private String resultMember_id;
    //车辆id
	private String resultCar_id;
     //order_state
	private String resultOrder_state;
     //starttime,
	private String resultStarttime;
     // 商户分类名称
	private String resultCategory_name;
     // 商户公司名称
	private String resultMerchants_company_name;
     //state,
	private String resultState;
     /*** 会员电话*/
	private String resultMember_mobile;
     //车牌号
	private String resultLicense_number;
	
	public GetWashListOrder(Activity activity,String userid){
		this.userid=userid;
		this.activity=activity;
	}
	    /**
		 * 获取代洗车订单信息
		 */
		public void getWashListOrderNetWork(){
			// The address is looked up by key on every call, so a change in the configuration
			// takes effect on the next request.
			String url = ConfigProvider.getConfigUrl("washcarorder_interface");
			 RequestParams params = new RequestParams();
			 
			 params.put("washcarmerchantsid", userid);
			 
              // The handler runs after this method has returned. Until then, the fields hold
              // whatever the previous successful response left.
              HttpUtil.post(url, params,new AsyncHttpResponseHandler() {
				  
				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
					  // Network errors and non-success statuses only notify the listener. Unlike
					  // the server-error branch, they show no toast.
					  if (mOnTestListening != null) {
							mOnTestListening.TestListening(ONFAILURE);
					 }
					   
				}	@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] response) {
					
					
					//返回含有状态码200的执行成功的时候
					if(statusCode==200&&response!=null){
						//主键
						StringBuilder readResult1 = new StringBuilder();
						//商户分类id
						StringBuilder readResult2 = new StringBuilder();
						//订单号orderno
						StringBuilder readResult3 = new StringBuilder();
						//预约时间
						StringBuilder readResult4 = new StringBuilder();
						// 会员id
						StringBuilder readResult5 = new StringBuilder();
						//车辆id
						StringBuilder readResult6 = new StringBuilder();
						//order_state
						StringBuilder readResult7 = new StringBuilder();
						//starttime,
						StringBuilder readResult8 = new StringBuilder();
						// 商户分类名称
						StringBuilder readResult9 = new StringBuilder();
						// 商户公司名称
						StringBuilder readResult10 = new StringBuilder();
						//state,
						StringBuilder readResult11= new StringBuilder();
					     /*** 会员电话*/
						StringBuilder readResult12 = new StringBuilder();
					     //车牌号
						StringBuilder readResult13 = new StringBuilder();
						
						// Any exception in this block is printed and reported as ONFAILURE. That
						// covers a malformed body and an empty data array.
						try {
							    // The body is decoded as UTF-8 before any check. A null body never
							    // reaches here, because the status test above excludes it.
							    String jsonData = new String(response, "UTF-8");
							  // A body without "{" is reported as ONFAILURE.
							  if(jsonData!=null&&jsonData.contains("{")){
								JSONObject jsonObject=new JSONObject(jsonData);
								// Slot 0 keeps the server code for the error switch below, and
								// slots 1 to 13 are overwritten for every order.
								String[] result = new String[14];
								
								// optString turns the code into text, so the check below matches
								// both a numeric 1 and the string "1".
								result[0] = jsonObject.optString("code");
								//先解析成功的数据
								if (jsonObject.optString("code").equals("1")) {
									//data数组拿出来
									String dataIsJSONArray = jsonObject.optString("data");
									//界定数据是否为jsonArray 还是 jsonObjeect
									if (Tool.getJSONType(dataIsJSONArray) == 2) {
										// An empty array appends nothing, so the first
										// deleteCharAt below gets index -1, throws, and ends in
										// the catch (ONFAILURE) before any field is written.
										JSONArray json = new JSONArray(dataIsJSONArray);
										
										// Every order adds exactly one segment to each of the
										// thirteen builders, which keeps them aligned. Example:
										// orders with order_no A1 and B2 and state 0 and 1 end as
										// resultOrder_no "A1|B2" and resultState "0|1".
										for (int i = 0; i < json.length(); i++) {
											// getJSONObject throws if an element is not an object,
											// which sends the whole response to the catch with no
											// field changed.
											JSONObject item = json.getJSONObject(i);
												// Missing keys read as "", so an order without
												// car_id still adds an empty segment. That keeps the
												// positions of the other fields aligned.
												result[1] = item.optString("id");//主键
												result[2] = item.optString("category_id");//商户分类id
												result[3] = item.optString("order_no");//订单号orderno
												result[4] = item.optString("appointment_time");//预约时间
												result[5] = item.optString("member_id");//会员id
												result[6] = item.optString("car_id");//车辆id
												result[7] = item.optString("order_state");//order_state
												result[8] = item.optString("starttime");//starttime,
												result[9] = item.optString("category_name");// 商户分类名称
												result[10] = item.optString("merchants_company_name");//商户公司名称
												result[11] = item.optString("state");
												result[12] = item.optString("member_mobile");//会员电话
												result[13] = item.optString("license_number");//车牌号
												
												readResult1.append(result[1]+"|");
												readResult2.append(result[2]+"|");
												readResult3.append(result[3]+"|");
												readResult4.append(result[4]+"|");
												readResult5.append(result[5]+"|");
												readResult6.append(result[6]+"|");
												readResult7.append(result[7]+"|");
												readResult8.append(result[8]+"|");
												readResult9.append(result[9]+"|");
												readResult10.append(result[10]+"|");
												readResult11.append(result[11]+"|");
												readResult12.append(result[12]+"|");
												readResult13.append(result[13]+"|");
										}
									}else{
										// Any data that getJSONType does not mark as 2 is treated
										// as a single order. The result is then one segment per
										// field, with no bar in it.
										JSONObject item = new JSONObject(dataIsJSONArray);
										
										result[1] = item.optString("id");//主键
										result[2] = item.optString("category_id");//商户分类id
										result[3] = item.optString("order_no");//订单号orderno
										result[4] = item.optString("appointment_time");//预约时间
										result[5] = item.optString("member_id");//会员id
										result[6] = item.optString("car_id");//车辆id
										result[7] = item.optString("order_state");//order_state
										result[8] = item.optString("starttime");//starttime,
										result[9] = item.optString("category_name");// 商户分类名称
										result[10] = item.optString("merchants_company_name");//商户公司名称
										result[11] = item.optString("state");
										result[12] = item.optString("member_mobile");//会员电话
										result[13] = item.optString("license_number");//车牌号
										
										readResult1.append(result[1]+"|");
										readResult2.append(result[2]+"|");
										readResult3.append(result[3]+"|");
										readResult4.append(result[4]+"|");
										readResult5.append(result[5]+"|");
										readResult6.append(result[6]+"|");
										readResult7.append(result[7]+"|");
										readResult8.append(result[8]+"|");
										readResult9.append(result[9]+"|");
										readResult10.append(result[10]+"|");
										readResult11.append(result[11]+"|");
										readResult12.append(result[12]+"|");
										readResult13.append(result[13]+"|");
									}
									//删除最后一个|符号强迫症
								    readResult1.deleteCharAt(readResult1.length() - 1);
								    //放到全局
								    resultId=readResult1.toString();
								    //删除最后一个|符号强迫症
								    readResult2.deleteCharAt(readResult2.length() - 1);
								    //放到全局
								    resultCategory_id=readResult2.toString();
								    //删除最后一个|符号强迫症
								    readResult3.deleteCharAt(readResult3.length() - 1);
								    //放到全局
								    resultOrder_no=readResult3.toString();
								    //删除最后一个|符号强迫症
								    readResult4.deleteCharAt(readResult4.length() - 1);
								    //放到全局
								    resultAppointment_time=readResult4.toString();
								    //删除最后一个|符号强迫症
								    readResult5.deleteCharAt(readResult5.length() - 1);
								    //放到全局
								    resultMember_id=readResult5.toString();
								    //删除最后一个|符号强迫症
								    readResult6.deleteCharAt(readResult6.length() - 1);
								    //放到全局
								    resultCar_id=readResult6.toString();
								    //删除最后一个|符号强迫症
								    readResult7.deleteCharAt(readResult7.length() - 1);
								    //放到全局
								    resultOrder_state=readResult7.toString();
								    //删除最后一个|符号强迫症
								    readResult8.deleteCharAt(readResult8.length() - 1);
								    //放到全局
								    resultStarttime=readResult8.toString();
								    //删除最后一个|符号强迫症
								    readResult9.deleteCharAt(readResult9.length() - 1);
								    //放到全局
								    resultCategory_name=readResult9.toString();
								    //删除最后一个|符号强迫症
								    readResult10.deleteCharAt(readResult10.length() - 1);
								    //放到全局
								    resultMerchants_company_name=readResult10.toString();
								    //删除最后一个|符号强迫症
								    readResult11.deleteCharAt(readResult11.length() - 1);
								    //放到全局
								    resultState=readResult11.toString();
								    //删除最后一个|符号强迫症
								    readResult12.deleteCharAt(readResult12.length() - 1);
								    //放到全局
								    resultMember_mobile=readResult12.toString();
								    //删除最后一个|符号强迫症
								    readResult13.deleteCharAt(readResult13.length() - 1);
								    //放到全局
								    resultLicense_number=readResult13.toString();
								    
									
									// The fields were already assigned just above, so these setter
									// calls store the same strings again. Direct assignment and
									// setters leave the same state.
									setResultMember_mobile(resultMember_mobile);
									setResultLicense_number(resultLicense_number);
                                    setResultId(resultId);
                                    setResultCategory_id(resultCategory_id);
                                    setResultCategory_name(resultCategory_name);
                                    setResultOrder_no(resultOrder_no);
                                    setResultOrder_state(resultOrder_state);
                                    setResultAppointment_time(resultAppointment_time);
                                    setResultMember_id(resultMember_id);
                                    setResultCar_id(resultCar_id);
                                    setResultOrder_state(resultOrder_state);
                                    setResultMerchants_company_name(resultMerchants_company_name);
                                    setResultState(resultState);
                                    
							        // The listener is called only after every field has been
							        // written, so at ONSUCCESS all getters describe the same set
							        // of orders.
							        if (mOnTestListening != null) {
										mOnTestListening
												.TestListening(ONSUCCESS);
									}		
								} else {
									// The server's message is read here but not used for the
									// toast, which shows errorString.
									result[1] = jsonObject.optString("message");
									if (mOnTestListening != null) {
										mOnTestListening
												.TestListening(ONFAILURE);
									}
									// The timeout text is the default for every error code except
									// "10002", which gets a fixed no-appointment message.
									String errorString = activity.getResources()
											.getString(R.string.timeout);

									if (result != null) {
										switch (result[0]) {
										case "10002":
											errorString = "没有预约信息";
											break;
										}
									}
									// The toast is shown for 3000 and centred, after the listener
									// has already received ONFAILURE.
									Tool.ShowToast(activity, errorString,3000, Tool.setGravity_center);
								}  
							 } else if (mOnTestListening != null) {
								// A body without "{" counts as a failure, but unlike a server
								// error code it shows no toast.
								mOnTestListening.TestListening(ONFAILURE);
							}
						} catch (Exception e) {
							// Parse errors and an empty data array both end here, after the
							// listener may have received nothing else for this request.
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
		
		//获取来自验证成功是否执行下一步的标识  0为下一步代码  1为提示信息
		OnTestListening mOnTestListening = null;
			
		/**
		 * The listener is read when the response arrives. Setting it after the request starts
		 * works only if it is set before the reply comes back.
		 */
		public void setOnTestListening(OnTestListening onTestListening) {
			this.mOnTestListening = onTestListening;
		}
		
		/**
		 * Required by the interface. This object's own TestListening ignores the value, and
		 * outcomes go only to mOnTestListening.
		 */
		@Override
		public void TestListening(int result) {

		}

		/**
		 * Each getter returns either null or a bar-joined string with one segment per order from
		 * the last successful response.
		 */
		public String getResultId() {
			return resultId;
		}

		public void setResultId(String resultId) {
			this.resultId = resultId;
		}

		public String getResultCategory_id() {
			return resultCategory_id;
		}

		public void setResultCategory_id(String resultCategory_id) {
			this.resultCategory_id = resultCategory_id;
		}

		public String getResultOrder_no() {
			return resultOrder_no;
		}

		public void setResultOrder_no(String resultOrder_no) {
			this.resultOrder_no = resultOrder_no;
		}

		public String getResultAppointment_time() {
			return resultAppointment_time;
		}

		public void setResultAppointment_time(String resultAppointment_time) {
			this.resultAppointment_time = resultAppointment_time;
		}

		public String getResultMember_id() {
			return resultMember_id;
		}

		public void setResultMember_id(String resultMember_id) {
			this.resultMember_id = resultMember_id;
		}

		public String getResultCar_id() {
			return resultCar_id;
		}

		public void setResultCar_id(String resultCar_id) {
			this.resultCar_id = resultCar_id;
		}

		public String getResultOrder_state() {
			return resultOrder_state;
		}

		public void setResultOrder_state(String resultOrder_state) {
			this.resultOrder_state = resultOrder_state;
		}

		public String getResultStarttime() {
			return resultStarttime;
		}

		public void setResultStarttime(String resultStarttime) {
			this.resultStarttime = resultStarttime;
		}

		public String getResultCategory_name() {
			return resultCategory_name;
		}

		public void setResultCategory_name(String resultCategory_name) {
			this.resultCategory_name = resultCategory_name;
		}

		public String getResultMerchants_company_name() {
			return resultMerchants_company_name;
		}

		public void setResultMerchants_company_name(String resultMerchants_company_name) {
			this.resultMerchants_company_name = resultMerchants_company_name;
		}

		public String getResultState() {
			return resultState;
		}

		public void setResultState(String resultState) {
			this.resultState = resultState;
		}
		//车牌号
		public String getResultLicense_number() {
			return resultLicense_number;
		}
		//车牌号
		public void setResultLicense_number(String resultLicense_number) {
			this.resultLicense_number = resultLicense_number;
		}
		/*** 会员电话*/
		public String getResultMember_mobile() {
			return resultMember_mobile;
		}
		/*** 会员电话*/
		public void setResultMember_mobile(String resultMember_mobile) {
			this.resultMember_mobile = resultMember_mobile;
		}
		
	            
}
