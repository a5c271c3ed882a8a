/*
 * Persists one WashCarsBean in the private SharedPreferences file "washCarsBeans", with one fixed
 * key per field. Saving again overwrites the previous order, because the keys do not change.
 * getWashCarsBean rebuilds a new bean from those keys, and deleteWashInfo empties the file.
 */
package cn.prilatix.mstmerchantapp.custom;

import android.content.Context;
import android.content.SharedPreferences;

public class WashCarsSPTask {
	
	/**
	 * Key names do not always match getter names, for example getCarCard is stored as "carscard"
	 * and getUserPhone as "userphonenumber". getWashCarsBean must use the same keys.
	 */
	public static void addOrUpdateWashCars(WashCarsBean washCars) {
		SharedPreferences carsSp = MyApplication.getInstance().getSharedPreferences("washCarsBeans", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = carsSp.edit();
		
		editor.putString("id", washCars.getResultId());
		editor.putString("category_id", washCars.getResultCategory_id());
		editor.putString("order_no", washCars.getResultOrder_no());
		editor.putString("appointment_time", washCars.getResultAppointment_time());
		editor.putString("member_id", washCars.getResultMember_id());
		editor.putString("car_id", washCars.getResultCar_id());
		editor.putString("order_state", washCars.getResultOrder_state());
		editor.putString("starttime", washCars.getResultStarttime());
		editor.putString("category_name", washCars.getResultCategory_name());
		editor.putString("merchants_company_name", washCars.getResultMerchants_company_name());
		editor.putString("state", washCars.getResultState());
		editor.putString("washcarsimg", washCars.getWashCarsImg());
		editor.putString("carscard", washCars.getCarCard());
		editor.putString("userphonenumber", washCars.getUserPhone());
		editor.commit();
	}
	
	/**
	 * Always returns a new bean. Any key that is missing, such as after deleteWashInfo, gives ""
	 * for that field.
	 */
	public static WashCarsBean getWashCarsBean() {
		WashCarsBean cb = new WashCarsBean();

		SharedPreferences carsSp = MyApplication.getInstance().getSharedPreferences("washCarsBeans", Context.MODE_PRIVATE);
		
		cb.setResultCar_id(carsSp.getString("car_id", ""));
		cb.setResultAppointment_time(carsSp.getString("appointment_time", ""));
		cb.setResultCategory_id(carsSp.getString("category_id", ""));
		cb.setResultCategory_name(carsSp.getString("category_name", ""));
		cb.setResultId(carsSp.getString("id", ""));
		cb.setResultMember_id(carsSp.getString("member_id", ""));
		cb.setResultMerchants_company_name(carsSp.getString("merchants_company_name", ""));
		cb.setResultOrder_no(carsSp.getString("order_no", ""));
		cb.setResultOrder_state(carsSp.getString("order_state", ""));
		cb.setResultStarttime(carsSp.getString("starttime", ""));
		cb.setResultState(carsSp.getString("state", ""));
		cb.setWashCarsImg(carsSp.getString("washcarsimg", ""));
		cb.setUserPhone(carsSp.getString("userphonenumber", ""));
		cb.setCarCard(carsSp.getString("carscard", ""));
		return cb;
	}
	
	/**
	 * clear removes every key in the file, so the next getWashCarsBean returns all fields as "".
	 */
	public static void deleteWashInfo() {
		SharedPreferences carsSp = MyApplication.getInstance().getSharedPreferences("washCarsBeans", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = carsSp.edit();
		
		editor.clear();
		editor.commit();
	}
}
