/*
 * Checks TabMainActivity with merchant01 signed in before each test. Tab clicks switch the hosted
 * activity and swap each tab icon between its normal drawable and its click drawable. Every resume
 * sends userloginstatusdelay to extend the login, and a delayed version check reads the saved web
 * config. icon reports which drawable resource a tab's ImageView was created from, so icon state
 * is compared by resource id. The second test restarts the server so it no longer knows the login,
 * and the stored expiry must then stay unchanged.
 */
package cn.prilatix.mstmerchantapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TabWidget;

import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.custom.AccountDBTask;
import cn.prilatix.mstmerchantapp.host.Host;
import cn.prilatix.mstmerchantapp.host.ServerRule;
import cn.prilatix.mstmerchantapp.kit.AppConstants;
import cn.prilatix.mstmerchantapp.kit.ConfigProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabMainActivityTest {
	@Rule
	public final ServerRule server = new ServerRule();

	@Before
	public void setUp() {
		Host.signIn(server.server(), "merchant01", "123456");
	}

	private static int icon(TabWidget w, int i) {
		// getCreatedFromResId gives the resource the drawable was loaded from.
		return shadowOf(((ImageView) w.getChildTabViewAt(i)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tabsSwapIconsCheckTheVersionAndExtendTheLoginOnEachResume() {
		// 服务器的配置宣布了新版本 2
		RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.APP_WEB_CONFIG, Context.MODE_PRIVATE).edit()
				.putString("versioncode", "2").commit();
		String token = AccountDBTask.getAccountBean().getAccessToken();
		long loginExpiry = Long.parseLong(AccountDBTask.getAccountBean().getExpiryDate());

		ActivityController<TabMainActivity> controller = Robolectric.buildActivity(TabMainActivity.class).setup();
		TabMainActivity tabs = controller.get();
		TabWidget w = tabs.findViewById(android.R.id.tabs);
		// home, cart and openshop are the local activity ids of tabs 0, 1 and 2.
		assertTrue(tabs.getLocalActivityManager().getActivity("home") instanceof HomePagerActivity);
		assertEquals(R.drawable.home_page_icon_click, icon(w, 0));
		assertEquals(R.drawable.order_form_icon, icon(w, 1));
		assertEquals(R.drawable.user_center_icon, icon(w, 2));

		w.getChildTabViewAt(1).performClick();
		MainActivity orders = (MainActivity) tabs.getLocalActivityManager().getActivity("cart");
		// The orders tab is a MainActivity for the configured order page.
		assertEquals(ConfigProvider.getConfigUrl("order"), orders.getIntent().getStringExtra("url"));
		assertEquals(R.drawable.home_page_icon, icon(w, 0));
		assertEquals(R.drawable.order_form_icon_click, icon(w, 1));

		w.getChildTabViewAt(2).performClick();
		MainActivity my = (MainActivity) tabs.getLocalActivityManager().getActivity("openshop");
		assertEquals(ConfigProvider.getConfigUrl("my"), my.getIntent().getStringExtra("url"));
		assertEquals(R.drawable.order_form_icon, icon(w, 1));
		assertEquals(R.drawable.user_center_icon_click, icon(w, 2));

		assertTrue(Host.idleUntil(() -> server.received("userloginstatusdelay").size() == 1, 5000));
		assertEquals(token, server.received("userloginstatusdelay").get(0).get("usertoken"));
		assertEquals("merchant01", server.received("userloginstatusdelay").get(0).get("username"));
		// The expiry is a number stored as a string; the extension must raise it by at least 3600.
		assertTrue(Host.idleUntil(() -> Long.parseLong(AccountDBTask.getAccountBean().getExpiryDate()) >= loginExpiry + 3600, 5000));

		// 1秒后的版本检查提示新版本
		assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("发现新版本"));

		// Pausing and then resuming sends the extension again, which makes two requests.
		controller.pause().resume();
		assertTrue(Host.idleUntil(() -> server.received("userloginstatusdelay").size() == 2, 5000));
	}

	@Test
	public void aLoginTheServerNoLongerKnowsIsNotExtended() {
		String expiry = AccountDBTask.getAccountBean().getExpiryDate();
		// The restarted server no longer knows the token, so the extension is refused with the
		// user-not-found toast.
		server.restart();
		Robolectric.buildActivity(TabMainActivity.class).setup();
		assertTrue(Host.idleUntil(() -> ShadowToast.showedToast("用户不存在"), 5000));
		// Exactly one request was sent, and the stored expiry string is unchanged.
		assertEquals(1, server.received("userloginstatusdelay").size());
		assertEquals(expiry, AccountDBTask.getAccountBean().getExpiryDate());
	}
}
