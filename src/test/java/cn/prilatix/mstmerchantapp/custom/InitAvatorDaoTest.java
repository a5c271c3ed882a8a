package cn.prilatix.mstmerchantapp.custom;

import static org.junit.Assert.*;

import cn.prilatix.mstmerchantapp.host.Host;
import cn.prilatix.mstmerchantapp.kit.ConfigProvider;

import merchantserver.MerchantServer;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitAvatorDaoTest {
	private MerchantServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
		assertTrue(ConfigProvider.initApiUrl());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void answersThePhotoUrlOfTheToken() throws Exception {
		String token = new JSONObject(new SignInDao("merchant02", "abc123", "").signIn()[1]).getString("token");
		assertEquals("http://localhost:18765/photo/1002.png", new InitAvatorDao(token).get()[0]);
		server.stop();
		assertNull(new InitAvatorDao(token).get());
		server = Host.startServer();
	}
}
