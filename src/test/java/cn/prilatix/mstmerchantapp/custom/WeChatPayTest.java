/*
 * Covers WeChatPay, which fills a pay request for the API from WXAPIFactory and, on return, opens
 * MainActivity on a page and closes the screens involved. Tests install a fake IWXAPI through
 * WXAPIFactory.setApiForTests and keep the requests sent to it. tearDown clears the fake so later
 * tests do not see it. Every screen is a bare Robolectric activity, and started screens are read
 * back with Host.nextStarted.
 */
package cn.prilatix.mstmerchantapp.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cn.prilatix.mstmerchantapp.activity.MainActivity;
import cn.prilatix.mstmerchantapp.host.Host;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeChatPayTest {
	private static final String PAGE = "http://localhost:18765/web/";

	@After
	public void tearDown() {
		WXAPIFactory.setApiForTests(null);
	}

	@Test
	public void payFillsThePayRequestForTheSdk() {
		// With no fake installed the app is not seen as available, and pay() must still return
		// without throwing.
		WeChatPay unpaid = pay(screen(), "");
		assertFalse(unpaid.isWeixinAvilible());
		unpaid.pay();

		List<BaseReq> sent = new ArrayList<>();
		// The fake reports the app as installed and supporting the API, and keeps each request in
		// sent. add always returns true, so sendReq reports success.
		WXAPIFactory.setApiForTests(new IWXAPI() {
			public boolean registerApp(String appId) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				return sent.add(req);
			}

			public boolean isWXAppInstalled() {
				return true;
			}

			public boolean isWXAppSupportAPI() {
				return true;
			}
		});
		WeChatPay pay = pay(screen(), "");
		assertTrue(pay.isWeixinAvilible());
		pay.pay();
		PayReq req = (PayReq) sent.get(0);
		// The constructor's arguments must land in these fields in this order: appId, nonceStr,
		// packageValue, partnerId, prepayId, timeStamp, sign.
		assertEquals("wx01 n02 Sign=WXPay p04 pre05 1700000000 s07", String.join(" ", req.appId, req.nonceStr,
				req.packageValue, req.partnerId, req.prepayId, req.timeStamp, req.sign));
	}

	@Test
	public void theReturnOpensThePageAndClosesThePayScreens() {
		Activity payScreen = screen(), urlScreen = screen();
		// Three cases follow. getReturn2 opens the return URL given to WeChatPay, and falls back
		// to its own URL when that return URL was empty. getReturn always opens its own URL.
		pay(payScreen, PAGE + "paid");
		WeChatPay.getReturn2(urlScreen, PAGE + "given");
		assertOpened(PAGE + "paid", payScreen, urlScreen);

		payScreen = screen();
		urlScreen = screen();
		pay(payScreen, "");
		WeChatPay.getReturn2(urlScreen, PAGE + "given");
		assertOpened(PAGE + "given", payScreen, urlScreen);

		payScreen = screen();
		urlScreen = screen();
		pay(payScreen, PAGE + "paid");
		WeChatPay.getReturn(urlScreen, PAGE + "given");
		assertOpened(PAGE + "given", payScreen, urlScreen);
	}

	/**
	 * Robolectric's getNextStartedActivity takes the intent off the queue, so each call checks the
	 * screen started since the previous check.
	 */
	private static void assertOpened(String url, Activity payScreen, Activity urlScreen) {
		Intent next = Host.nextStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(url, next.getStringExtra("url"));
		assertTrue(payScreen.isFinishing() && urlScreen.isFinishing());
	}

	private static Activity screen() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static WeChatPay pay(Activity activity, String returnUrl) {
		return new WeChatPay(activity, "wx01", "n02", "Sign=WXPay", "p04", "pre05", "1700000000", "s07", returnUrl);
	}
}
