/*
 * Keeps one row per username in the SQLite user table and reads back the account whose username is
 * saved in the USER_INFO preferences. Each method opens its own helper and database handle and
 * closes it before returning, so no connection is shared between calls. A row holds the token, its
 * expiry and the whole user as Gson JSON, which getAccountBean turns back into a UserBean;
 * deleteAccount takes the bean getAccountBean returned.
 */
package cn.prilatix.mstmerchantapp.custom;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.prilatix.mstmerchantapp.kit.AppConstants;
import cn.prilatix.mstmerchantapp.kit.MySQLiteHelper;

import com.google.gson.Gson;

/**
 * 账户任务
 * 
 * 
 */
public class AccountDBTask {
	private AccountDBTask() {

	}

	/**
	 * Version 1 is passed on every open; both getters build a fresh helper, so each caller must
	 * close the handle it gets.
	 */
	private static SQLiteDatabase getWritableDb() {
		MySQLiteHelper dbh = new MySQLiteHelper(MyApplication.getInstance(),
				AppConstants.SQLITE_DB_NAME, null, 1);
		return dbh.getWritableDatabase();
	}

	private static SQLiteDatabase getReadableDb() {
		MySQLiteHelper dbh = new MySQLiteHelper(MyApplication.getInstance(),
				AppConstants.SQLITE_DB_NAME, null, 1);
		return dbh.getReadableDatabase();
	}

	/**
	 * 新增/更新到数据库里
	 * 
	 * @param accountbean
	 */
	public static CustormWebView.DBResult addOrUpdateAccount(AccountBean accountbean) {
		ContentValues cv = new ContentValues();
		cv.put("username", accountbean.getUser().getUserName());
		cv.put("access_token", accountbean.getAccessToken());
		cv.put("expiry_date", accountbean.getExpiryDate());
		// The full user is kept as JSON so getAccountBean can rebuild it without a column per
		// field.
		String jsonUser = new Gson().toJson(accountbean.getUser());
		cv.put("json", jsonUser);

		String username = accountbean.getUser().getUserName();
		SQLiteDatabase db = getWritableDb();
		Cursor c = db.query(AppConstants.DB_TABLE_USER, null,
				"username=?", new String[] { username }, null, null, null);
		CustormWebView.DBResult result;
		// An existing row for the username means update and none means insert; the cursor is
		// closed on both paths before writing.
		if (c != null && c.getCount() > 0) {
			c.close();
			db.update(AppConstants.DB_TABLE_USER, cv, "username=?", new String[] { username });
			db.close();
			result = CustormWebView.DBResult.update_successfully;
		} else {
			if (c != null) {
				c.close();
			}
			// Passing "username" as the null-column hack lets SQLite insert a row even if the
			// values were empty.
			db.insert(AppConstants.DB_TABLE_USER, "username", cv);
			db.close();
			result = CustormWebView.DBResult.add_successfuly;
		}
		return result;
	}

	/**
	 * 获取sqlite里username等于已保存用户名的账户对象
	 * 
	 * @return 未保存用户名时返回null
	 */
	public static AccountBean getAccountBean() {// 返回DB数据库对象
		SharedPreferences sp = MyApplication.getInstance()
				.getSharedPreferences(AppConstants.USER_INFO, MyApplication.MODE_PRIVATE);
		// An empty name, the default when none is saved, makes the method return null without
		// opening the database.
		String username = sp.getString("username", "");

		if(!username.equals("")) {
			AccountBean accountBean = new AccountBean();
			SQLiteDatabase db = getReadableDb();
			Cursor cursor = db.query(AppConstants.DB_TABLE_USER,
					new String[] { "id",
							"access_token", "expiry_date", "json" }, "username=?",
							new String[] { username }, null, null, null);
	
			// With several matching rows the last one's values win; with none, the bean comes back
			// with no token, expiry or user.
			while (cursor.moveToNext()) {
				int tokenindex = cursor.getColumnIndex("access_token");
				String accessToken = cursor.getString(tokenindex);
				int dateindex = cursor.getColumnIndex("expiry_date");
				String expiryDate = cursor.getString(dateindex);
				int jsonindex = cursor.getColumnIndex("json");
				String json = cursor.getString(jsonindex);
	
				UserBean userBean = new Gson().fromJson(json, UserBean.class);
	
				accountBean.setAccessToken(accessToken);
				accountBean.setExpiryDate(expiryDate);
	
				accountBean.setUser(userBean);
			}
			cursor.close();
			db.close();
	
			return accountBean;
		}
		else return null;
	}

	public static void deleteAccount(AccountBean accountBean) {
		// An account without a user has no row: getAccountBean found none for the saved name.
		if (accountBean == null || accountBean.getUser() == null) {
			return;
		}

		UserBean userBean = accountBean.getUser();
		// Unlike the "=" lookups above, LIKE matches ASCII letters without regard to case and
		// treats % and _ in the name as wildcards.
		String selection = "username LIKE ?";
		String[] selectionArgs = { String.valueOf(userBean.getUserName()) };

		SQLiteDatabase db = getWritableDb();
		db.delete(AppConstants.DB_TABLE_USER, selection, selectionArgs);
		db.close();
	}
}
