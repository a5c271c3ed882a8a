/*
 * Gives PullToRefreshBase a WebView built in code, and allows a pull only while the page is
 * scrolled exactly to its top, where scrollY is 0.
 */
package cn.prilatix.mstmerchantapp.unit;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可下拉刷新的WebView，可在布局XML中使用
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected WebView createRefreshableView(Context context) {
		return new WebView(context);
	}

	@Override
	protected boolean isReadyForPull() {
		return getRefreshableView().getScrollY() == 0;
	}
}
