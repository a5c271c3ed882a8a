/*
 * Signs in through SignInTask to get a stored access token, then runs OAuthTask. OAuthTask must
 * send that token to userinfo and copy the answer both into UserSPTask's preferences and into the
 * account AccountDBTask keeps. A second run against a restarted server, which no longer knows the
 * login, must leave both stores as they were.
 */
package cn.prilatix.mstmerchantapp.custom;

import static org.junit.Assert.*;

import android.app.Activity;

import cn.prilatix.mstmerchantapp.host.ServerRule;
import cn.prilatix.mstmerchantapp.kit.MyAsyncTask;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OAuthTaskTest {
	@Rule
	public final ServerRule server = new ServerRule();

	@Test
	public void storesTheUserInfoInThePreferencesAndTheAccount() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new SignInTask(activity, "merchant01", "123456", "").executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR).get();
		String token = AccountDBTask.getAccountBean().getAccessToken();

		new OAuthTask().executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR).get();
		assertEquals(token, server.received("userinfo").get(0).get("token"));
		assertEquals("13800000001", UserSPTask.getUserBean().getMobile());
		assertEquals("http://localhost:18765/web/my", UserSPTask.getUserBean().getShopurl());
		AccountBean account = AccountDBTask.getAccountBean();
		assertEquals(token, account.getAccessToken());
		assertEquals("星光洗车(科技园店)", account.getUser().getShopname());
		assertEquals("3", account.getUser().getDialogShowTime());

		server.restart(); // 服务器忘了这次登录：result 0，保存的用户不变
		new OAuthTask().executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR).get();
		// restart() empties the server's record, so this single request is the one the second run
		// sent.
		assertEquals(1, server.received("userinfo").size());
		assertEquals("merchant01", UserSPTask.getUserBean().getUserName());
		assertEquals("13800000001", AccountDBTask.getAccountBean().getUser().getMobile());
	}
}
