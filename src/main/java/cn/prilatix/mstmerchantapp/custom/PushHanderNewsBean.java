/*
 * Serializable holder for one received push record: its id, text, type key and value, status and
 * receive time. It exposes them through plain getters and setters that do no checks.
 */
package cn.prilatix.mstmerchantapp.custom;

import java.io.Serializable;

public class PushHanderNewsBean implements Serializable {
	/**
	 * Java compares this value when deserializing, so keeping it fixed lets stored copies load
	 * across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private int Id;//	记录ID
	private String Message;//	内容
	private String AdditionalKey;//	推送类型Key
	private String AdditionalValue;//	推送类型Value
	private String Status;//	状态
	private String AddTime;//	接收时间

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public String getAdditionalKey() {
		return AdditionalKey;
	}

	public void setAdditionalKey(String additionalKey) {
		AdditionalKey = additionalKey;
	}

	public String getAdditionalValue() {
		return AdditionalValue;
	}

	public void setAdditionalValue(String additionalValue) {
		AdditionalValue = additionalValue;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getAddTime() {
		return AddTime;
	}

	public void setAddTime(String addTime) {
		AddTime = addTime;
	}

}
