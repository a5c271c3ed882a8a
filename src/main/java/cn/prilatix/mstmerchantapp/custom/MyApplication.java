/*
 * Application entry point. onCreate stores the instance for static access, lets AppConstants read
 * from this context, then starts AppLogService with its ACTION.
 */
package cn.prilatix.mstmerchantapp.custom;

import android.app.Application;
import android.content.Intent;

import cn.prilatix.mstmerchantapp.kit.AppConstants;

/**
 * 应用入口：保存全局实例，读取设备信息，启动日志上传服务
 */
public class MyApplication extends Application {
	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 先保存实例，后面的代码都通过getInstance取上下文
		instance = this;
		// Runs after instance is set, because code such as ConfigProvider reaches the context
		// through getInstance.
		AppConstants.loadFromContext(this);
		// 启动日志上传服务
		Intent intent = new Intent(this, AppLogService.class);
		intent.setAction(AppLogService.ACTION);
		startService(intent);
	}
}
