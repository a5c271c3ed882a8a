package cn.prilatix.mstmerchantapp.kit;

import static org.junit.Assert.*;

import cn.prilatix.mstmerchantapp.host.Host;

import merchantserver.MerchantServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigProviderTest {
	private MerchantServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void answersFromTheStoredConfigAfterARestartWithoutANetwork() throws Exception {
		assertTrue(ConfigProvider.initApiUrl());
		assertEquals("http://localhost:18765/api/login", RuntimeEnvironment.getApplication()
				.getSharedPreferences(AppConstants.APP_WEB_CONFIG, 0).getString("login", null));
		server.stop();
		assertFalse(ConfigProvider.initApiUrl());
		assertEquals("http://localhost:18765/api/login", ConfigProvider.getConfigUrl("login"));
		assertEquals("http://localhost:18765/web/my", ConfigProvider.getConfigUrl("my"));
		assertEquals("1", ConfigProvider.getConfigUrl("versioncode"));
		server = Host.startServer();
	}
}
