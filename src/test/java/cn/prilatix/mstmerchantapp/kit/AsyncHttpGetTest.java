/*
 * Checks AsyncHttpGet against the server. With a static cookie list holding a mkey cookie it
 * fetches the my page as that merchant. A missing page comes back as result 0 JSON carrying 404,
 * and a stopped server as result 2. tearDown clears the static cookies so later tests do not send
 * them.
 */
package cn.prilatix.mstmerchantapp.kit;

import static org.junit.Assert.*;

import cn.prilatix.mstmerchantapp.custom.SignInDao;
import cn.prilatix.mstmerchantapp.host.ServerRule;

import java.util.Collections;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpGetTest {
	@Rule
	public final ServerRule server = new ServerRule();

	@After
	public void tearDown() {
		AsyncHttpGet.cookies = null;
	}

	@Test
	public void getsWithTheSavedCookiesAndAnswersErrorsAsJson() throws Exception {
		String token = new JSONObject(new SignInDao("merchant01", "123456", "").signIn()[1]).getString("token");
		// Domain localhost and path / make the cookie match the configured my page.
		BasicClientCookie mkey = new BasicClientCookie("mkey", token);
		mkey.setDomain("localhost");
		mkey.setPath("/");
		AsyncHttpGet.cookies = Collections.singletonList(mkey);
		String my = ConfigProvider.getConfigUrl("my");
		String page = new AsyncHttpGet().execute(my).get();
		assertTrue(page, page.contains("星光洗车(科技园店)"));

		assertEquals("{\"result\":0,\"responseMsg\":404}", new AsyncHttpGet().execute(my + "x").get());
		server.stop();
		JSONObject refused = new JSONObject(new AsyncHttpGet().execute(my).get());
		assertEquals(2, refused.getInt("result"));
		assertEquals("connection host refused", refused.getString("responseMsg"));
	}
}
