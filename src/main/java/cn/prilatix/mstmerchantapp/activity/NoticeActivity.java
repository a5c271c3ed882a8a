/*
 * Relays a tap on a push notification and closes at once: a non-empty "strUrl" extra opens
 * MainActivity on that url with the default header and visible footer; otherwise it passes
 * "search" and "visiable" to UiJump.TabMainGo. Either way it finishes itself, so it does not stay
 * on the back stack.
 */
package cn.prilatix.mstmerchantapp.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.custom.BaseActivity;
import cn.prilatix.mstmerchantapp.start.UiJump;

/**
 * 推送通知后，点击通知后的中转页面
 */
public class NoticeActivity extends BaseActivity {
	private String m_urlStr = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		getputExtra();
	}
	
	private void getputExtra() {
		 m_urlStr = getIntent().getStringExtra("strUrl");

		if (null != m_urlStr && !m_urlStr.equals("")) {
			Intent intentMine = new Intent();
			intentMine.setClass(this, MainActivity.class);
			intentMine.putExtra("isMainTab", false);
			intentMine.putExtra("headerType", "default");
			intentMine.putExtra("footerType", "visiable");
			intentMine.putExtra("url", m_urlStr);
			startActivity(intentMine);
			finish();
		} else {
			UiJump.TabMainGo(NoticeActivity.this, "search", "visiable");
			finish();
		}
	}
	
	
}
