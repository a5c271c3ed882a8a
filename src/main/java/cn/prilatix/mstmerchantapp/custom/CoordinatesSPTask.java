/*
 * Saves the last known location in the COORDINATES preferences file and reads it back into a new
 * CoordinatesBean, with defaults for anything never saved.
 */
package cn.prilatix.mstmerchantapp.custom;

import android.content.SharedPreferences;

import cn.prilatix.mstmerchantapp.kit.AppConstants;

public class CoordinatesSPTask {
	public static void addOrUpdateCoordinates(CoordinatesBean coordinatesBean) {
		SharedPreferences sp = MyApplication.getInstance()
				.getSharedPreferences(AppConstants.COORDINATES, MyApplication.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		// Coordinates are stored as decimal text and parsed back with Double.valueOf in
		// getCoordinatesBean.
		editor.putString("geoLat", String.valueOf(coordinatesBean.getGeoLat()));
		editor.putString("geoLng", String.valueOf(coordinatesBean.getGeoLng()));
		editor.putString("province", coordinatesBean.getProvince());
		editor.putString("city", coordinatesBean.getCity());
		editor.putString("district", coordinatesBean.getDistrict());
		editor.putLong("time", coordinatesBean.getTime());
		editor.putBoolean("isAuto", coordinatesBean.isAuto());

		// commit finishes the write before returning, so a read right after sees these values.
		editor.commit();
	}

	public static CoordinatesBean getCoordinatesBean() {
		CoordinatesBean coordinatesBean = new CoordinatesBean();
		SharedPreferences sp = MyApplication.getInstance()
				.getSharedPreferences(AppConstants.COORDINATES, MyApplication.MODE_PRIVATE);
		// Before any save the result is 0.0 for both coordinates, empty place names, time 0 and
		// isAuto true.
		coordinatesBean.setGeoLat(Double.valueOf(sp.getString("geoLat", "0")));
		coordinatesBean.setGeoLng(Double.valueOf(sp.getString("geoLng", "0")));
		coordinatesBean.setProvince(sp.getString("province", ""));
		coordinatesBean.setCity(sp.getString("city", ""));
		coordinatesBean.setDistrict(sp.getString("district", ""));
		coordinatesBean.setTime(sp.getLong("time", 0));
		coordinatesBean.setAuto(sp.getBoolean("isAuto", true));

		return coordinatesBean;
	}
}
