/*
 * Reads the "apkConfig" meta-data value from this application's manifest entry and sends a
 * parameterless GET there through HttpUtility. It returns the response text unchanged. If the
 * package lookup throws NameNotFoundException, the trace is printed and url stays null but is
 * still passed on.
 */
package cn.prilatix.mstmerchantapp.custom;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.prilatix.mstmerchantapp.kit.HttpMethod;
import cn.prilatix.mstmerchantapp.kit.HttpUtility;

import java.util.HashMap;
import java.util.Map;

public class InitConfigDao {
	public String getConfig() throws CustormException {

		String url = null;
		//PackageManager是一个抽象类，它所提供的功能主要是帮助我们去获得和package相关的各种数据
		//拿到当前Context上下文
		Context context = MyApplication.getInstance();
		ApplicationInfo appInfo;
		try {
			//getPackageManager()获取应用程序包的PackageManager实例
			//context.getPackageName()返回当前Package名字
			//ApplicationInfo一个用于描述在AndroidManifest.xml中<application>节点文件中的信息
			appInfo = context.getPackageManager().getApplicationInfo(
			// GET_META_DATA获取应用程序组件及AndroidManifest.xml中设置meta-data标记的数据
					context.getPackageName(), PackageManager.GET_META_DATA);
			//meta-data中key为apkConfig的配置地址
			url = appInfo.metaData.getString("apkConfig");
			
		} catch (PackageManager.NameNotFoundException e) {
			// Only NameNotFoundException is caught here, and execution continues with url still
			// null.
			e.printStackTrace();
		}
		// The map stays empty, so the request carries no parameters.
		Map<String, String> map = new HashMap<String, String>();
		
		return HttpUtility.getInstance().executeNormalTask(
				HttpMethod.Get,url, map);
	}
}
