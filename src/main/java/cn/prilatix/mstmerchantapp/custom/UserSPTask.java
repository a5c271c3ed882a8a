/*
 * Stores the user's profile fields in a private SharedPreferences file named by
 * AppConstants.USER_INFO, reads them back and blanks them. All three methods use the same nine
 * string keys, so a key renamed in one place must be renamed in all. Any key not yet written reads
 * back as "".
 */
package cn.prilatix.mstmerchantapp.custom;

import android.content.Context;
import android.content.SharedPreferences;

import cn.prilatix.mstmerchantapp.kit.AppConstants;

public class UserSPTask {
	

	/**
	 * commit writes the file before returning; its boolean result is not checked.
	 */
	public static void addOrUpdateUser(UserBean userbean) {
		SharedPreferences userSp = MyApplication.getInstance().getSharedPreferences(AppConstants.USER_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userSp.edit();
		
		editor.putString("username", userbean.getUserName());
		editor.putString("domain", userbean.getDomain());
		editor.putString("IsOpenEntityShop", userbean.getIsOpenEntityShop());
		editor.putString("UserId", userbean.getUserId());
		editor.putString("IsOpenWpMall", userbean.getIsOpenWpMall());
		editor.putString("mobile", userbean.getMobile());
		editor.putString("shopname", userbean.getShopname());
		editor.putString("shopurl", userbean.getShopurl());
		editor.putString("usersave", userbean.getUserSave());
		editor.commit();
	}
	
	/**
	 * Always builds a new UserBean and never returns null. Fields never saved, or blanked by
	 * deleteUser, come back as "".
	 */
	public static UserBean getUserBean() {
		UserBean userbean = new UserBean();
		SharedPreferences userSp = MyApplication.getInstance().getSharedPreferences(AppConstants.USER_INFO, Context.MODE_PRIVATE);
			
		userbean.setDomain(userSp.getString("domain", ""));
		userbean.setIsOpenEntityShop(userSp.getString("IsOpenEntityShop", ""));
		userbean.setIsOpenWpMall(userSp.getString("IsOpenWpMall", ""));
		userbean.setMobile(userSp.getString("mobile", ""));
		userbean.setUserId(userSp.getString("UserId", ""));
		userbean.setUserName(userSp.getString("username", ""));
        userbean.setShopname(userSp.getString("shopname", ""));
        userbean.setShopurl(userSp.getString("shopurl", ""));
        userbean.setUserSave(userSp.getString("usersave", ""));
		return userbean;
	
	}
	
	/**
	 * Writes "" under every key instead of removing the keys, so a later getUserBean returns a
	 * bean whose fields are all "".
	 */
	public static void deleteUser() {
		SharedPreferences userSp = MyApplication.getInstance().getSharedPreferences(AppConstants.USER_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userSp.edit();
		
		editor.putString("username", "");
		editor.putString("domain", "");
		editor.putString("IsOpenEntityShop", "");
		editor.putString("UserId", "");
		editor.putString("IsOpenWpMall", "");
		editor.putString("mobile", "");
		editor.putString("shopname", "");
		editor.putString("shopurl", "");
		editor.putString("usersave", "");
		editor.commit();

	}
	
}
