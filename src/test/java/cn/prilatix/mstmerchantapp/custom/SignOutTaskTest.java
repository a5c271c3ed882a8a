/*
 * Signs in during setUp and waits for the push binding, then runs SignOutTask first with the
 * server down and then with it up. When the server cannot confirm, sign-out must return null and
 * keep the login. When it confirms, sign-out must return "1" first, send the token as usertoken,
 * drop the login and rebind push with userstatus 0.
 */
package cn.prilatix.mstmerchantapp.custom;

import static org.junit.Assert.*;

import android.app.Activity;

import cn.prilatix.mstmerchantapp.host.Host;
import cn.prilatix.mstmerchantapp.host.ServerRule;
import cn.prilatix.mstmerchantapp.kit.MyAsyncTask;
import cn.prilatix.mstmerchantapp.kit.Tool;

import java.util.Map;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignOutTaskTest {
	@Rule
	public final ServerRule server = new ServerRule();
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		new SignInTask(activity, "merchant01", "123456", "").executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR).get();
		// Waiting here keeps the sign-in's push binding from arriving after the test has begun.
		assertTrue(Host.idleUntil(() -> server.received("addpushuser_interface").size() == 1, 5000));
	}

	private String[] signOut() throws Exception {
		return new SignOutTask(activity).executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR).get();
	}

	@Test
	public void signsOutUnbindsPushAndDeletesTheLoginOnlyWhenTheServerConfirms() throws Exception {
		String token = AccountDBTask.getAccountBean().getAccessToken();
		server.stop();
		assertNull(signOut());
		assertTrue(Tool.isLogin());
		// start() gives the server a fresh record, so the addpushuser_interface lookups below see
		// only the binding made by sign-out.
		server.start();
		assertEquals("1", signOut()[0]);
		assertEquals(token, server.received("storeuserout").get(0).get("usertoken"));
		assertFalse(Tool.isLogin());
		assertTrue(Host.idleUntil(() -> server.received("addpushuser_interface").size() == 1, 5000));
		Map<String, String> push = server.received("addpushuser_interface").get(0);
		assertEquals("0", push.get("userstatus"));
		assertEquals("1001", push.get("userid"));
	}
}
