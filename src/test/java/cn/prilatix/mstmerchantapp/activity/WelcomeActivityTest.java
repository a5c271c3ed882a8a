/*
 * Runs the splash screen against a stub server with no stored login. Host.pass advances the clock,
 * which shows that the next screen opens at exactly two seconds. Which screen opens depends on
 * whether an account is stored. The third test stops the server to check that a device report that
 * cannot be sent is written to the log directory instead.
 */
package cn.prilatix.mstmerchantapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.prilatix.mstmerchantapp.custom.AccountBean;
import cn.prilatix.mstmerchantapp.custom.AccountDBTask;
import cn.prilatix.mstmerchantapp.custom.UserBean;
import cn.prilatix.mstmerchantapp.custom.UserSPTask;
import cn.prilatix.mstmerchantapp.host.Host;
import cn.prilatix.mstmerchantapp.host.ServerRule;
import cn.prilatix.mstmerchantapp.kit.AppConstants;
import cn.prilatix.mstmerchantapp.kit.AsyncHttpRequest;
import cn.prilatix.mstmerchantapp.kit.ConfigProvider;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	@Rule
	public final ServerRule server = new ServerRule(false);

	@Test
	public void onAFreshInstallLoadsTheConfigSendsTheDeviceReportAndOpensTheLoginScreenAfterTwoSeconds() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertTrue(Host.idleUntil(() -> server.received("clientinfo").size() == 1, 5000));
		// The report's edition field carries the app version.
		assertEquals(AppConstants.APP_VERSION, server.received("clientinfo").get(0).get("edition"));

		// 1900 ms is not yet enough; 200 ms more reaches 2000 ms, and the login screen starts.
		Host.pass(1900);
		assertEquals(null, Host.nextStarted());
		Host.pass(200);
		assertEquals(MstLoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void opensTheTabsWithTheTokenCookieWhenLoggedIn() {
		UserBean user = new UserBean();
		user.setUserName("merchant01");
		user.setUserId("1001");
		UserSPTask.addOrUpdateUser(user);
		AccountBean account = new AccountBean();
		account.setAccessToken("tok-1");
		// A very large expiry keeps the stored account logged in.
		account.setExpiryDate("9999999999");
		account.setUser(user);
		AccountDBTask.addOrUpdateAccount(account);

		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Host.pass(2000);
		Intent next = Host.nextStarted();
		assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
		// The token cookie is set asynchronously, after the tabs have started.
		assertTrue(Host.idleUntil(() -> "tok-1".equals(AsyncHttpRequest.preCookieMap.get("token")), 3000));
	}

	@Test
	public void savesTheDeviceReportWhenItCannotBeSent() {
		assertTrue(ConfigProvider.initApiUrl()); // 上次启动时已保存的配置
		server.stop();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		File dir = new File(AppConstants.OTHER_LOG_DIR);
		// A saved report is a single file whose name starts with mobile-; the 15 s allows for the
		// connection failure.
		assertTrue(Host.idleUntil(() -> dir.list() != null && dir.list().length == 1, 15000));
		assertTrue(dir.list()[0].startsWith("mobile-"));
	}
}
