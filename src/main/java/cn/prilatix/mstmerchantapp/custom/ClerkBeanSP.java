/*
 * Keeps one clerk in the private preferences file "clerkBean" under the keys id, real_name and
 * clerk_no.
 */
package cn.prilatix.mstmerchantapp.custom;

import android.content.SharedPreferences;

/**
 * 缓存到磁盘的店员信息
 * 
 * 
 */
public class ClerkBeanSP {
	public static void addOrUpdateClerk(ClerkBean clerkBean) {
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("clerkBean", MyApplication.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		editor.putString("id", clerkBean.getResultId());
		editor.putString("real_name", clerkBean.getResultReal_name());
		editor.putString("clerk_no", clerkBean.getResultClerk_no());
		// commit finishes the disk write before returning, unlike apply.
		editor.commit();
	}
	
	public static ClerkBean getClerkBean(){
		// Never null: with nothing saved, each field reads back as an empty string.
		ClerkBean clerkBean =new ClerkBean();
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("clerkBean", MyApplication.MODE_PRIVATE);
		
		clerkBean.setResultId(sp.getString("id", ""));
		clerkBean.setResultReal_name(sp.getString("real_name", ""));
		clerkBean.setResultClerk_no(sp.getString("clerk_no", ""));
		
		return clerkBean;
	}
	
	public static void deleteWashInfo(){
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("clerkBean", MyApplication.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		// Clears every key in the clerkBean file, so a later getClerkBean returns all-empty
		// fields.
		editor.clear();
		editor.commit();
	}
	
}
