/*
 * Signs in merchant02 directly through SignInDao and takes the token from the JSON in the second
 * element of its answer. InitAvatorDao must then return that user's photo URL first, and null once
 * the server is down.
 */
package cn.prilatix.mstmerchantapp.custom;

import static org.junit.Assert.*;

import cn.prilatix.mstmerchantapp.host.ServerRule;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitAvatorDaoTest {
	@Rule
	public final ServerRule server = new ServerRule();

	@Test
	public void answersThePhotoUrlOfTheToken() throws Exception {
		String token = new JSONObject(new SignInDao("merchant02", "abc123", "").signIn()[1]).getString("token");
		assertEquals("http://localhost:18765/photo/1002.png", new InitAvatorDao(token).get()[0]);
		server.stop();
		assertNull(new InitAvatorDao(token).get());
	}
}
