/*
 * Covers the login screen under Robolectric against a stub server, with no stored account at the
 * start. type fills in the name, the password and the current captcha text from Code's singleton,
 * so tests pass the code check unless they overwrite it. The tests follow the path from input
 * validation through the login request to the stored account. They also check the cookie map later
 * requests use and the push registration that follows. They cover the error toasts, the captcha
 * timer's lifetime and the offer of a newer version announced by the server's data.
 */
package cn.prilatix.mstmerchantapp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.custom.AccountDBTask;
import cn.prilatix.mstmerchantapp.host.Host;
import cn.prilatix.mstmerchantapp.host.ServerRule;
import cn.prilatix.mstmerchantapp.kit.AsyncHttpRequest;
import cn.prilatix.mstmerchantapp.kit.Code;
import cn.prilatix.mstmerchantapp.kit.MyAsyncTask;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MstLoginActivityTest {
	@Rule
	public final ServerRule server = new ServerRule(false);

	private static MstLoginActivity open() {
		return Robolectric.buildActivity(MstLoginActivity.class).setup().get();
	}

	private static void type(MstLoginActivity screen, String name, String pwd) {
		((EditText) screen.findViewById(R.id.username_et_mst)).setText(name);
		((EditText) screen.findViewById(R.id.userpassword_et)).setText(pwd);
		((EditText) screen.findViewById(R.id.VerificationCodeInputs)).setText(Code.getInstance().getCode());
	}

	@Test
	public void logsInStoresTheAccountBindsPushAndOpensTheTabs() {
		// 配置加载排在一个等待的任务后面：屏幕照常打开和点击，不等配置
		CountDownLatch config = new CountDownLatch(1), waited = new CountDownLatch(1);
		// Blocks the serial executor for up to 3 s until config is counted down, so anything
		// queued behind this task cannot run yet.
		MyAsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				config.await(3, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			waited.countDown();
		});
		MstLoginActivity screen = open();
		ImageView code = screen.findViewById(R.id.VerficationCode_mst);
		// The bitmap is compared by identity: a click must install a new one.
		Object before = ((BitmapDrawable) code.getDrawable()).getBitmap();
		code.performClick();
		assertNotSame(before, ((BitmapDrawable) code.getDrawable()).getBitmap());

		View button = screen.findViewById(R.id.loginBut_mst);
		// A one-space password keeps the button disabled, so blank input counts as empty.
		type(screen, "merchant01", " ");
		assertFalse(button.isEnabled());
		type(screen, "merchant01", "123456");
		assertTrue(button.isEnabled());
		button.performClick();
		// waited is still 1, so the login click went through while the serial executor was
		// blocked; only now is the blocker released.
		assertEquals(1, waited.getCount());
		config.countDown();

		assertTrue(Host.idleUntil(() -> screen.isFinishing(), 5000));
		assertEquals(TabMainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		// preCookieMap must hold the token as mkey and the merchant id for later requests.
		assertEquals(AccountDBTask.getAccountBean().getAccessToken(), AsyncHttpRequest.preCookieMap.get("mkey"));
		assertEquals("1001", AccountDBTask.getAccountBean().getUser().getUserId());
		assertEquals("3", AsyncHttpRequest.preCookieMap.get("washcar_merchants_id"));
		// Push registration is sent asynchronously after login.
		assertTrue(Host.idleUntil(() -> server.received("addpushuser_interface").size() == 1, 5000));
		Map<String, String> push = server.received("addpushuser_interface").get(0);
		// The alias is m_android_ followed by the user name.
		assertEquals("m_android_merchant01", push.get("alias"));
		assertEquals("1001", push.get("userid"));
		assertEquals("1", push.get("userstatus"));
	}

	@Test
	public void checksTheVerificationCodeThenShowsTheTextOfTheLoginError() {
		// An empty code and a wrong code give different texts, and neither may reach
		// login_interface.
		for (String wrong : new String[] { "", "0000" }) {
			MstLoginActivity screen = open();
			type(screen, "merchant01", "123456");
			((EditText) screen.findViewById(R.id.VerificationCodeInputs)).setText(wrong);
			screen.findViewById(R.id.loginBut_mst).performClick();
			String text = screen.getString(wrong.isEmpty() ? R.string.No_InputVerificationCode : R.string.VerificationCodeError);
			assertTrue(Host.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000));
		}
		assertTrue(server.received("login_interface").isEmpty());

		MstLoginActivity screen = open();
		// The server refuses merchant03 as not activated; its error text is toasted and no account
		// is stored.
		type(screen, "merchant03", "888888");
		screen.findViewById(R.id.loginBut_mst).performClick();
		assertTrue(Host.idleUntil(() -> "用户状态未激活".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertNull(AccountDBTask.getAccountBean());
	}

	@Test
	public void stopsRefreshingTheCodeWhenClosed() {
		long before = codeTimers();
		ActivityController<MstLoginActivity> screen = Robolectric.buildActivity(MstLoginActivity.class).setup();
		// setup starts exactly one non-daemon Timer thread, which refreshes the code.
		assertEquals(before + 1, codeTimers());
		screen.pause().stop().destroy();
		// After destroy, the timer thread must end within 2 s.
		assertTrue(Host.idleUntil(() -> codeTimers() == before, 2000));
	}

	private static long codeTimers() {
		// java.util.Timer names its threads Timer-N; daemon threads and dead threads are left out
		// of the count.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().startsWith("Timer-") && !t.isDaemon() && t.isAlive()).count();
	}

	@Test
	public void showsTheTimeoutTextWithoutANetwork() {
		// With no active network, login fails before any request is sent.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		MstLoginActivity screen = open();
		// Clears the toasts from opening the screen, so only the login attempt's toast is checked.
		ShadowToast.reset();
		type(screen, "merchant01", "123456");
		screen.findViewById(R.id.loginBut_mst).performClick();
		assertEquals(screen.getString(R.string.timeout), ShadowToast.getTextOfLatestToast());
		assertTrue(server.received("login_interface").isEmpty());
	}

	@Test
	public void offersTheNewerVersionThatTheServerAnnounces() throws Exception {
		open();
		// With the stock data, no update dialog may appear within 1.5 s.
		assertFalse(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 1500));

		Path seed = Files.createTempFile("data", ".json");
		// Copies the stub data with the version record raised from 1 to 2, and points
		// merchantserver.data at the copy for the restart.
		Files.writeString(seed, Files.readString(Path.of("stubs/server/data.json"))
				.replace("{\"versioncode\": \"1\", \"versionname\": \"1.0\"}", "{\"versioncode\": \"2\", \"versionname\": \"2.0\"}"));
		System.setProperty("merchantserver.data", seed.toString());
		try {
			server.restart();
		} finally {
			// Cleared in finally so that later server starts read the stock data again.
			System.clearProperty("merchantserver.data");
		}
		open();
		// A new screen checks the version again and now offers 2.0.
		assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		assertEquals("版本更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("发现新版本 2.0"));
	}
}
