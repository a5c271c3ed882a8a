/*
 * Holds one located position: latitude and longitude as doubles, the province, city and district
 * names, the fix time, and whether the fix was automatic. toString gives the "lat,lng" text used
 * in a cookie.
 */
package cn.prilatix.mstmerchantapp.custom;

/**
 * 坐标对象
 */
public class CoordinatesBean {
	private double geoLat;
	private double geoLng;
	private String province;
	private String city;
	private String district;
	// 定位时间
	private long time;
	// 是否自动定位
	private boolean isAuto;

	public double getGeoLat() {
		return geoLat;
	}

	public void setGeoLat(double geoLat) {
		this.geoLat = geoLat;
	}

	public double getGeoLng() {
		return geoLng;
	}

	public void setGeoLng(double geoLng) {
		this.geoLng = geoLng;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isAuto() {
		return isAuto;
	}

	public void setAuto(boolean isAuto) {
		this.isAuto = isAuto;
	}

	/**
	 * cookie中的坐标格式："纬度,经度"，例如 "31.2304,121.4737"
	 */
	@Override
	public String toString() {
		// Doubles print with Java's default formatting, so a whole degree such as 31 comes out as
		// "31.0", and very small magnitudes switch to E notation.
		return geoLat + "," + geoLng;
	}
}
