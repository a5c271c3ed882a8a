/*
 * Uploads queued log files when started, then stops itself. All work runs on a new thread: common
 * logs are uploaded one at a time and deleted when the upload returns true. Then each file in
 * OTHER_LOG_DIR whose name marks it as a mobile or crash log is loaded and handed to its own task
 * on MyAsyncTask's thread pool. Files that fail, or that match neither kind, stay on disk for a
 * later start.
 */
package cn.prilatix.mstmerchantapp.custom;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import cn.prilatix.mstmerchantapp.kit.AppConstants;
import cn.prilatix.mstmerchantapp.kit.ConfigProvider;
import cn.prilatix.mstmerchantapp.kit.MyAsyncTask;
import cn.prilatix.mstmerchantapp.kit.UploadUtil;

import java.io.File;

public class AppLogService extends Service {
	public static final String ACTION = "cn.prilatix.service.LogService";

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives the worker thread a Looper, which Android requires on any thread that
				// creates a Handler.
				Looper.prepare();
				sendCommonLog();
				sendOtherLog();
				// Runs once the uploads are done and the other-log tasks are queued, not when
				// those tasks finish.
				stopSelf();
			}
		}).start();

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 发送常规日志
	 */
	private void sendCommonLog() {
		String logPath = AppConstants.COMMON_LOG_DIR;
		String apiUrl = ConfigProvider.getConfigUrl("applogupload");
		File file = new File(logPath);
		if (file.exists()) {
			File[] files = file.listFiles();
			int length = files.length;
			if (length > 0) {
				UploadUtil uploadUtil = UploadUtil.getInstance();

				for (int i = 0; i < length; i++) {
					File logFile = files[i];
					String logName = logFile.getName();
					// Joined by plain concatenation, so COMMON_LOG_DIR has to end with a separator
					// to name the listed file.
					String filePath = logPath + logName;

					boolean result = uploadUtil.uploadLogFile(filePath, "logfile", apiUrl, null, null);
					if (result) {
						logFile.delete();
					}
				}
			}
		}
	}

	/**
	 * 发送其他日志
	 */
	private void sendOtherLog() {
		String otherLogPath = AppConstants.OTHER_LOG_DIR;
		File file = new File(otherLogPath);
		if (file.exists()) {
			File[] files = file.listFiles();
			int length = files.length;
			if (length > 0) {
				for (int i = 0; i < length; i++) {
					File logFile = files[i];
					String fileName = logFile.getName();
					// Mobile is tested first, so a name containing both markers is sent as a
					// mobile log.
					if (fileName.contains(AppConstants.LOG_NAME_MOBILE)) {
						MobileLogBean mobileLogBean = MobileLogBean.load(fileName);
						MobileLogTask mobileLogTask = new MobileLogTask(mobileLogBean);
						mobileLogTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
					} else if (fileName.contains(AppConstants.LOG_NAME_CRASH)) {
						CrashLogBean crashLogBean = CrashLogBean.load(fileName);
						CrashLogTask crashLogTask = new CrashLogTask(crashLogBean);
						crashLogTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			}
		}
	}
}
