/*
 * Drives SignInTask from a plain Robolectric activity three times: with a wrong password, with the
 * right one, and with the server stopped. It checks the toast text, the stored account, the login
 * cookie, the ttoken sent and the push binding. Toasts and the push binding arrive through the
 * main looper, so each one is awaited with Host.idleUntil rather than asserted at once.
 */
package cn.prilatix.mstmerchantapp.custom;

import static org.junit.Assert.*;

import android.app.Activity;

import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.host.Host;
import cn.prilatix.mstmerchantapp.host.ServerRule;
import cn.prilatix.mstmerchantapp.kit.AsyncHttpRequest;
import cn.prilatix.mstmerchantapp.kit.MyAsyncTask;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTaskTest {
	@Rule
	public final ServerRule server = new ServerRule();
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Every attempt uses the same user and ttoken tt-1. get() waits only for the task's background
	 * work, so anything posted back to the main thread must be awaited separately.
	 */
	private void signIn(String pwd) throws Exception {
		new SignInTask(activity, "merchant01", pwd, "tt-1").executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR).get();
	}

	@Test
	public void logsInWithTheTtokenStoresTheLoginBindsPushAndShowsTheErrorTexts() throws Exception {
		signIn("bad");
		assertTrue(Host.idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertNull(AccountDBTask.getAccountBean());
		signIn("123456");
		// Index 1 because the failed attempt is login request 0 in the server's record.
		assertEquals("tt-1", server.received("login").get(1).get("ttoken"));
		AccountBean account = AccountDBTask.getAccountBean();
		// The stored access token and the "token" entry of AsyncHttpRequest.preCookieMap must be
		// the same value.
		assertEquals(account.getAccessToken(), AsyncHttpRequest.preCookieMap.get("token"));
		assertEquals("1001", account.getUser().getUserId());
		assertEquals("3", account.getUser().getDialogShowTime());
		assertTrue(Host.idleUntil(() -> server.received("addpushuser_interface").size() == 1, 5000));
		assertEquals("m_android_merchant01", server.received("addpushuser_interface").get(0).get("alias"));

		server.stop();
		// The right password with the server down must end in a toast with the timeout string,
		// which is resolved from resources at run time.
		signIn("123456");
		String timeout = activity.getString(R.string.timeout);
		assertTrue(Host.idleUntil(() -> timeout.equals(ShadowToast.getTextOfLatestToast()), 5000));
	}
}
