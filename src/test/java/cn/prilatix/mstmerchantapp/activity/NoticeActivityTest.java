/*
 * NoticeActivity relays a notification tap: with a strUrl extra it opens that page in
 * MainActivity, without one it opens the tabs, and in both cases it finishes itself. No server
 * rule is needed, because only the started intents are checked.
 */
package cn.prilatix.mstmerchantapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cn.prilatix.mstmerchantapp.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

	@Test
	public void opensTheNotifiedPageOrElseTheTabs() {
		// The address is only passed through and must arrive unchanged as the url extra.
		String url = "http://localhost:" + Host.PORT + "/web/order";
		Activity relay = Robolectric.buildActivity(NoticeActivity.class, new Intent().putExtra("strUrl", url)).setup().get();
		Intent page = Host.nextStarted();
		assertEquals(MainActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(url, page.getStringExtra("url"));
		assertTrue(relay.isFinishing());

		relay = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		assertEquals(TabMainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertTrue(relay.isFinishing());
	}
}
