/*
 * ServerRule(false) leaves the config unloaded so that the test loads it itself and sees it stored
 * in APP_WEB_CONFIG. With the server then down, initApiUrl must fail while getConfigUrl still
 * answers from the stored values.
 */
package cn.prilatix.mstmerchantapp.kit;

import static org.junit.Assert.*;

import android.content.Context;

import cn.prilatix.mstmerchantapp.host.ServerRule;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigProviderTest {
	@Rule
	public final ServerRule server = new ServerRule(false);

	@Test
	public void answersFromTheStoredConfigAfterARestartWithoutANetwork() throws Exception {
		assertTrue(ConfigProvider.initApiUrl());
		assertEquals("http://localhost:18765/api/login", RuntimeEnvironment.getApplication()
				.getSharedPreferences(AppConstants.APP_WEB_CONFIG, Context.MODE_PRIVATE).getString("login", null));
		server.stop();
		assertFalse(ConfigProvider.initApiUrl());
		assertEquals("http://localhost:18765/api/login", ConfigProvider.getConfigUrl("login"));
		assertEquals("http://localhost:18765/web/my", ConfigProvider.getConfigUrl("my"));
		assertEquals("1", ConfigProvider.getConfigUrl("versioncode"));
	}
}
