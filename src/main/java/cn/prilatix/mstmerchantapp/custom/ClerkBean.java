/*
 * Holds a clerk's id, real name and clerk number as strings; ClerkBeanSP saves these three fields
 * to preferences and rebuilds a bean from them.
 */
package cn.prilatix.mstmerchantapp.custom;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 店员信息Bean
 * 
 */
public class ClerkBean implements Parcelable {
	private String resultId;
	private String resultReal_name;
	private String resultClerk_no;

	
	public String getResultId() {
		return resultId;
	}

	public void setResultId(String resultId) {
		this.resultId = resultId;
	}

	public String getResultReal_name() {
		return resultReal_name;
	}

	public void setResultReal_name(String resultReal_name) {
		this.resultReal_name = resultReal_name;
	}

	public String getResultClerk_no() {
		return resultClerk_no;
	}

	public void setResultClerk_no(String resultClerk_no) {
		this.resultClerk_no = resultClerk_no;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}			
}
