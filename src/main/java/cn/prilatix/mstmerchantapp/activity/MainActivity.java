/*
 * Shows a web page under a header bar: the url, title and header type come from Intent extras, and
 * CustormWebView loads the page inside a pull-to-refresh container. Pulling down reloads the page
 * through reLoadMainActivity. The activity adds itself to AppConstants.m_MainActivity before it
 * sets its layout. When no title was passed, the page's own title fills the header each time the
 * delegate's onLoad fires.
 */
package cn.prilatix.mstmerchantapp.activity;

import android.os.Bundle;

import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.custom.BaseActivity;
import cn.prilatix.mstmerchantapp.custom.CustormWebView;
import cn.prilatix.mstmerchantapp.kit.AppConstants;
import cn.prilatix.mstmerchantapp.unit.Header;
import cn.prilatix.mstmerchantapp.unit.PullToRefreshBase;
import cn.prilatix.mstmerchantapp.unit.PullToRefreshWebView;

/** 网页界面：标题栏加可下拉刷新的WebView，页面由CustormWebView加载 */
public class MainActivity extends BaseActivity {

	private PullToRefreshWebView pullWebView;
	private CustormWebView custormWebView;
	private String url;
	private String titleStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加入列表，退出登录时一起关闭
		AppConstants.m_MainActivity.add(this);
		setContentView(R.layout.main_web);

		// Both extras fall back to an empty string. An empty titleStr is what later lets the page
		// title take over the header.
		url = args("url", "");
		titleStr = args("titleStr", "");

		header = new Header(this, args("headerType", "default"));
		header.setTitle(titleStr);
		header.ShowOrHideNewMark();

		pullWebView = (PullToRefreshWebView) findViewById(R.id.main_webview);
		pullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// 下拉刷新：重新请求当前页面
				reLoadMainActivity();
				// The indicator is closed as soon as reLoadMainActivity returns, not from the
				// delegate's onLoad.
				pullWebView.onRefreshComplete();
			}
		});

		custormWebView = new CustormWebView(this, pullWebView, url,
				new CustormWebView.Delegate() {

					@Override
					public void onLoad() {
						// 没有传标题时显示网页的标题
						if (titleStr.equals("")) {
							header.setTitle(custormWebView.getTitle());
						}
					}
				});
	}

	/**
	 * 重新加载页面：baseUrl是最后一次加载成功的地址，还没有成功过时用传进来的url
	 */
	public void reLoadMainActivity() {
		if (custormWebView.baseUrl != null) {
			custormWebView.RequestUrlData(custormWebView.baseUrl);
		} else {
			custormWebView.RequestUrlData(url);
		}
	}

}
