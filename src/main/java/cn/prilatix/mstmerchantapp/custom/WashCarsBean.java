/*
 * Holds one car-wash order as plain strings: ids, booking and start times, order state, category,
 * merchant company name, image, car card and user phone. WashCarsSPTask copies every field to and
 * from SharedPreferences. The six-argument constructor fills only the fields a list item shows.
 * Fields no constructor or setter has set stay null.
 */
package cn.prilatix.mstmerchantapp.custom;

import android.os.Parcel;
import android.os.Parcelable;

public class WashCarsBean implements Parcelable {
	
	/**
	 * The result-prefixed fields are filled by setters; the no-arg constructor leaves every field
	 * null.
	 */
	private String resultId;
	private String resultCategory_id;
	private String resultOrder_no;
	private String resultAppointment_time;
	private String resultMember_id;
	private String resultCar_id;
	private String resultOrder_state;
	private String resultStarttime;
	private String resultCategory_name;
	private String resultMerchants_company_name;
	private String resultState;
	/**
	 * These three fields are set by the six-argument constructor, together with category name,
	 * start time and state.
	 */
	private String washCarsImg;
	private String carCard;
	private String userPhone;
	
	
	/**
	 * Used by WashCarsSPTask.getWashCarsBean, which then sets every field from storage.
	 */
	public WashCarsBean() {
	}

	
	public String getCarCard() {
		return carCard;
	}


	public void setCarCard(String carCard) {
		this.carCard = carCard;
	}


	public String getUserPhone() {
		return userPhone;
	}


	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}


	/**
	 * The argument order differs from the field order: userphone comes before card. Ids, order
	 * number, appointment time, member, car, order state and company name stay null.
	 */
	public WashCarsBean(String type, String statetime, String stateNo, String imag,String userphone,String card) {
		this.resultCategory_name = type;
		this.resultStarttime = statetime;
		this.resultState = stateNo;
		this.washCarsImg = imag;
		this.carCard = card;
		this.userPhone=userphone;
	}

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

	public String getWashCarsImg() {
		return washCarsImg;
	}

	public void setWashCarsImg(String washCarsImg) {
		this.washCarsImg = washCarsImg;
	}


	/**
	 * 0 means the bean holds no special objects such as file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

}
