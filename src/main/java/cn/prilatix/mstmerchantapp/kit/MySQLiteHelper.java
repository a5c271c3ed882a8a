/*
 * Opens the app database and creates the user table, which stores username, access token, expiry
 * and a json column. Any version change replaces the table.
 */
package cn.prilatix.mstmerchantapp.kit;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类，建立用户表
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

	public MySQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + AppConstants.DB_TABLE_USER
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, access_token TEXT,"
				+ " expiry_date TEXT, json TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 升级时重建用户表
		db.execSQL("DROP TABLE IF EXISTS " + AppConstants.DB_TABLE_USER);
		onCreate(db);
	}
}
