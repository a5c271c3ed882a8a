/*
 * Signs merchant01 in through Host and opens a MainActivity page and the exit notice. It checks
 * that back keys leave the notice open. It then checks that the OK button clears the stored
 * account and user, starts MstLoginActivity, finishes both screens and sends a second
 * addpushuser_interface call.
 */
package cn.prilatix.mstmerchantapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.custom.AccountDBTask;
import cn.prilatix.mstmerchantapp.custom.UserSPTask;
import cn.prilatix.mstmerchantapp.host.Host;
import cn.prilatix.mstmerchantapp.host.ServerRule;
import cn.prilatix.mstmerchantapp.kit.ConfigProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitNoticeActivityTest {
	@Rule
	public final ServerRule server = new ServerRule();

	@Test
	public void ignoresBackAndOnOkLogsOutUnbindsPushAndClosesTheScreens() {
		Host.signIn(server.server(), "merchant01", "123456");
		Intent pageIntent = new Intent().putExtra("url", ConfigProvider.getConfigUrl("order"));
		Activity page = Robolectric.buildActivity(MainActivity.class, pageIntent).setup().get();
		Activity notice = Robolectric.buildActivity(ExitNoticeActivity.class).setup().get();

		// A full back press, down then up, is sent, so handling on either event is covered.
		notice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		notice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(notice.isFinishing());

		notice.findViewById(R.id.btn_ok).performClick();
		assertNull(AccountDBTask.getAccountBean());
		assertEquals("", UserSPTask.getUserBean().getUserName());
		assertEquals("", UserSPTask.getUserBean().getUserId());
		// The login screen must be the next activity the app started.
		assertEquals(MstLoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertTrue(page.isFinishing());
		assertTrue(notice.isFinishing());
		// The push call arrives asynchronously, so the test waits up to 5000 ms for a second
		// addpushuser_interface call, then checks that it carries userstatus 0.
		assertTrue(Host.idleUntil(() -> server.received("addpushuser_interface").size() == 2, 5000));
		assertEquals("0", server.received("addpushuser_interface").get(1).get("userstatus"));
	}
}
