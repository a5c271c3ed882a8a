/*
 * Decides whether an update is available by comparing the installed versionCode with the
 * versioncode value already held by ConfigProvider; it makes no network request. checkVersion
 * calls hasNewVersion, which calls currentVersion. Only when a newer version exists does it show a
 * dialog that opens downloadurl in a browser.
 */
package cn.prilatix.mstmerchantapp.kit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

/**
 * 版本更新：与已加载的配置（versioncode、versionname、downloadurl）比较，不访问网络
 */
public class UpdateManager {
	/**
	 * Used both to read package info and to build and launch the dialog and browser intent.
	 */
	private Context mContext;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 当前应用的versionCode，例如 "1"；取不到包信息时为空串
	 */
	public String currentVersion() {
		PackageInfo info = AppConstants.getPackInfo(mContext);
		if (info == null) {
			return "";
		}
		return String.valueOf(info.versionCode);
	}

	/**
	 * 配置中的versioncode大于当前versionCode时为true；任一方取不到或不是数字时为false
	 */
	public boolean hasNewVersion() {
		String serverVersion = ConfigProvider.getConfigUrl("versioncode");
		String localVersion = currentVersion();
		if (serverVersion == null) {
			return false;
		}
		try {
			// Examples: server "12" and local "11" give true. A local "" (no package info) or a
			// non-numeric server value throws NumberFormatException and gives false.
			return Long.parseLong(serverVersion.trim()) > Long.parseLong(localVersion);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 已是最新版本时返回null；否则弹出更新提示框并返回它
	 */
	public AlertDialog checkVersion() {
		if (!hasNewVersion()) {
			return null;
		}
		String versionName = ConfigProvider.getConfigUrl("versionname");
		final String downloadUrl = ConfigProvider.getConfigUrl("downloadurl");
		// Example: versionname "2.1" gives "发现新版本 2.1，是否下载更新？"; if it is missing, the version part
		// is left out.
		String message = "发现新版本" + (versionName == null ? "" : " " + versionName) + "，是否下载更新？";

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("版本更新");
		builder.setMessage(message);
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (downloadUrl == null || downloadUrl.length() == 0) {
					return;
				}
				// 用浏览器打开下载地址
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
				// Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
				// non-Activity context, e.g. an application context.
				if (!(mContext instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				mContext.startActivity(intent);
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}
}
