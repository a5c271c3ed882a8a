/*
 * Plain holder for a return-visit log entry: the device identifiers imei, iccid and mac, an int
 * type and the app edition, with simple getters and setters that do no checking.
 */
package cn.prilatix.mstmerchantapp.custom;

/**
 * 回访日志对象
 */
public class RelegationLogBean {
	private String imei;
	private String iccid;
	private String mac;
	private int type;
	private String edition;

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getIccid() {
		return iccid;
	}

	public void setIccid(String iccid) {
		this.iccid = iccid;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getEdition() {
		return edition;
	}

	public void setEdition(String edition) {
		this.edition = edition;
	}
}
