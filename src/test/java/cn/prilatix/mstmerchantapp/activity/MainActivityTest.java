package cn.prilatix.mstmerchantapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.custom.AccountDBTask;
import cn.prilatix.mstmerchantapp.host.Host;
import cn.prilatix.mstmerchantapp.host.ServerRule;
import cn.prilatix.mstmerchantapp.kit.ConfigProvider;
import cn.prilatix.mstmerchantapp.kit.Tool;
import cn.prilatix.mstmerchantapp.unit.PullToRefreshWebView;
import cn.prilatix.mstmerchantapp.zxing.CaptureActivity;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public final ServerRule server = new ServerRule();
	/**
	 * Reassigned by every open call, so the helpers always act on the screen opened last.
	 */
	private MainActivity activity;
	/**
	 * The inner WebView of the pull-to-refresh wrapper; shadow lookups for loaded data and for the
	 * clients go through it.
	 */
	private WebView web;

	@Before
	public void setUp() {
		// Runs before each test so every screen starts logged in; the tests that need a stale
		// login restart the server instead.
		Host.signIn(server.server(), "merchant01", "123456");
	}

	/** Opens the page key as the "my" tab does. */
	private void open(String key) {
		// ConfigProvider resolves the key to an address on the stub server, and "lable" is the
		// header type the tab passes for this page.
		Intent intent = new Intent().putExtra("url", ConfigProvider.getConfigUrl(key)).putExtra("headerType", "lable");
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		web = ((PullToRefreshWebView) activity.findViewById(R.id.main_webview)).getRefreshableView();
	}

	private String page() {
		// Returns an empty result when nothing has loaded yet, so contains checks inside idleUntil
		// polls stay false instead of throwing.
		LoadDataWithBaseURL d = shadowOf(web).getLastLoadDataWithBaseURL();
		return d == null ? "" : d.data;
	}

	/** Follows a link as the WebView does; links are taken at most once per 0.5 s. */
	private void follow(String url) {
		// The condition is never true, so this always waits the full 800 ms, longer than the 0.5 s
		// gap required between taken links.
		Host.idleUntil(() -> false, 800);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	@Test
	public void showsTheServersPageWithTheLoginCookiesAndReloadsOnPull() {
		open("my");
		// Polled for up to 5 s because the page HTML arrives asynchronously from the server.
		assertTrue(Host.idleUntil(() -> page().contains("merchant01"), 5000));
		assertTrue(web.getSettings().getUserAgentString().contains(" Mjuyantickets/1"));
		// Cookies are read for localhost, where the stub server runs; the token, user id and
		// merchant id must match the signed-in account.
		String cookies = CookieManager.getInstance().getCookie("localhost");
		assertTrue(cookies, cookies.contains("mkey=" + AccountDBTask.getAccountBean().getAccessToken()));
		assertTrue(cookies, cookies.contains("userid=1001"));
		assertTrue(cookies, cookies.contains("washcar_merchants_id=3"));

		// Kept by reference so the later poll can detect a new load even if the reloaded HTML is
		// identical.
		LoadDataWithBaseURL first = shadowOf(web).getLastLoadDataWithBaseURL();
		View pull = activity.findViewById(R.id.main_webview);
		// These values make a 395-pixel downward drag from y=5 to y=400; the UP event at index 3
		// reuses ys[2].
		float[] ys = { 5, 200, 400 };
		for (int i = 0; i < 4; i++) {
			// i=0 is DOWN, i=1 and i=2 are MOVE, and i=3 is UP; event times step by 10 ms.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pull.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, 10, ys[Math.min(i, 2)], 0));
		}
		// The != compares identity on purpose: any new LoadDataWithBaseURL object means the pull
		// triggered a reload.
		assertTrue(Host.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != first, 5000));
		assertTrue(page().contains("merchant01"));
	}

	@Test
	public void networkErrorViewReloadsAndTheLoginLinkSignsOut() {
		// With the server stopped, the first load fails, so the screen shows its network-error
		// view with the reload button.
		server.stop();
		open("my");
		// Polled because the reload view can be found only once the failure has been handled.
		assertTrue(Host.idleUntil(() -> activity.findViewById(R.id.reload) != null, 10000));
		View reload = activity.findViewById(R.id.reload);
		// The button's parent is the error container whose visibility the screen toggles.
		assertTrue(((View) reload.getParent()).isShown());

		// 重启后的服务器不再认识旧的登录
		server.start();
		// Reload now reaches the restarted server, which answers with its expired-login page, and
		// the error container must then hide.
		reload.performClick();
		assertTrue(Host.idleUntil(() -> page().contains("登录已过期"), 5000));
		assertFalse(((View) reload.getParent()).isShown());

		follow("jy://OpenLogin");
		assertEquals("登录已超时，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(MstLoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertFalse(Tool.isLogin());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void logoutLinkAsksThenSignsOutAtTheServer() {
		open("my");
		// Read before logging out, because signing out clears the stored account.
		String token = AccountDBTask.getAccountBean().getAccessToken();
		follow("jy://OpenLogout");
		// The first attempt is cancelled with the negative button, and the dialog must close
		// without contacting the server.
		ShadowDialog.getLatestDialog().findViewById(R.id.unit_dialog_negative).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		follow("jy://OpenLogout");
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出登录吗？", ((TextView) confirm.findViewById(R.id.unit_dialog_message)).getText().toString());
		confirm.findViewById(R.id.unit_dialog_positive).performClick();
		// Logout runs over the network, so the finish is polled.
		assertTrue(Host.idleUntil(() -> activity.isFinishing(), 5000));
		// Exactly one storeuserout request carries the token, which proves the cancelled attempt
		// sent nothing.
		assertEquals(token, server.received("storeuserout").get(0).get("usertoken"));
		assertEquals(1, server.received("storeuserout").size()); // 取消时没有发送
		assertEquals(MstLoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertFalse(Tool.isLogin());
	}

	@Test
	public void aLogoutTheServerRefusesClosesTheLoadingDialog() {
		open("my");
		assertTrue(Host.idleUntil(() -> page().contains("merchant01"), 5000));
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100); // 如设备上的WebView：页面载完时报进度100
		AccountDBTask.deleteAccount(AccountDBTask.getAccountBean()); // 登录已在别处清除，退出时没有usertoken
		follow("jy://OpenLogout");
		ShadowDialog.getLatestDialog().findViewById(R.id.unit_dialog_positive).performClick();
		// After confirming, the latest dialog is the loading dialog shown while the request is
		// outstanding.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// The server still receives the request; on its refusal the loading dialog must close
		// while the activity stays open.
		assertTrue(Host.idleUntil(() -> server.received("storeuserout").size() == 1 && !loading.isShowing(), 5000));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void versionCheckAndReloadDoNotHoldTheScreenWhileTheServerIsSilent() throws Exception {
		open("my");
		// The first screen's WebView is kept so a link can still be fired through it after
		// activity is replaced.
		WebView my = web;
		activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get(); // 配置未取到时：地址为空
		assertTrue(Host.idleUntil(() -> activity.findViewById(R.id.reload) != null, 5000));
		server.stop();
		// Occupies the stub server's port so connections succeed but hang; try-with-resources
		// closes the socket before the final poll.
		try (ServerSocket silent = new ServerSocket(Host.PORT, 50, InetAddress.getLoopbackAddress())) { // 连上却不应答
			long start = System.currentTimeMillis();
			shadowOf(my).getWebViewClient().shouldOverrideUrlLoading(my, "jy://CheckVersion");
			// Both the version check and the reload must return within 2 s, so their requests
			// cannot run on the calling thread.
			assertTrue(System.currentTimeMillis() - start < 2000);
			activity.findViewById(R.id.reload).performClick();
			assertTrue(System.currentTimeMillis() - start < 2000);
		}
		// Each path must, within 10 s, report its own network-error toast.
		assertTrue(Host.idleUntil(() -> ShadowToast.showedToast("网络异常，请检查网络") && ShadowToast.showedToast("请先检查网络"), 10000));
	}

	@Test
	public void appLinksToastScanAndNavigate() {
		open("my");
		// The stub data announces no newer version, so the check toasts the up-to-date text.
		follow("jy://CheckVersion");
		assertTrue(Host.idleUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 5000));
		follow("jy://NoNetwork");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jy://NoNetwork"); // 0.5秒内：不理会
		assertEquals("网络异常，请检查网络", ShadowToast.getTextOfLatestToast());
		// Two toasts in total, one for the version check and one for NoNetwork, prove the
		// immediate second link was ignored.
		assertEquals(2, ShadowToast.shownToastCount());

		// Ticket links open the scanner and carry the showid query parameter as an extra.
		follow("jy://Ticket?showid=7001");
		Intent scan = Host.nextStarted();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals("7001", scan.getStringExtra("showid"));

		String order = ConfigProvider.getConfigUrl("order");
		// With newActivity=1 on a configured page, a new MainActivity opens with newActivity
		// rewritten to 0 in its url, and ht becomes the headerType extra.
		follow(order + "?ht=default&newActivity=1&orderid=301");
		Intent next = Host.nextStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(order + "?ht=default&newActivity=0&orderid=301", next.getStringExtra("url"));
		assertEquals("default", next.getStringExtra("headerType"));

		// ht=home instead opens the tabs at index 0 and finishes this screen.
		follow(order + "?ht=home");
		next = Host.nextStarted();
		assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("tabindex", -1));
		assertTrue(activity.isFinishing());

		// A fresh screen is needed because the previous one is finishing.
		open("my");
		// ht=weipu maps to tab index 4 and, despite newActivity=1, starts only the tabs.
		follow(order + "?ht=weipu&newActivity=1");
		next = Host.nextStarted();
		assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4, next.getIntExtra("tabindex", -1));
		assertNull(Host.nextStarted()); // 只打开标签页，不打开网页
		assertTrue(activity.isFinishing());
	}
}
