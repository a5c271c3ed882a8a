package cn.prilatix.mstmerchantapp.kit;

import java.util.HashMap;

/**
 * 全局请求cookie缓存
 */
public class AsyncHttpRequest {
	/**
	 * 名称 -> 值。HttpUtility每次请求都把它们作为Cookie头发出，CustormWebView也把它们写入WebView。
	 */
	public static HashMap<String, String> preCookieMap = new HashMap<String, String>();
}
