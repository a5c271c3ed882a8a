/*
 * Stand-in for JPush's cn.jpush.android.api.JPushInterface (the push service, which is not
 * rebuilt here). This is not the vendor's code: it only has the members the app calls.
 * The registration id is made once per install and kept in the app's SharedPreferences
 * "jpush_standin"; setAlias only records the alias there and reports success.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
	private static final String PREFS = "jpush_standin";
	private static final String KEY_REGISTRATION_ID = "registration_id";
	private static final String KEY_ALIAS = "alias";

	/**
	 * The registration id of this install: generated on the first call, the same on every later
	 * call until the app's data is cleared.
	 */
	public static synchronized String getRegistrationID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = sp.getString(KEY_REGISTRATION_ID, "");
		if (id.length() == 0) {
			// Made locally at once; JPush's own id comes from its server and is empty until
			// registration completes.
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_REGISTRATION_ID, id).commit();
		}
		return id;
	}

	/**
	 * Records the alias in the "jpush_standin" preferences and reports success (code 0) to the
	 * callback, with no tags.
	 */
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(KEY_ALIAS, alias).commit();
		if (callback != null) {
			// Called at once, where JPush answers asynchronously.
			callback.gotResult(0, alias, null);
		}
	}
}
