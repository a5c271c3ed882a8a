/*
 * With no config loaded, executeNormalTask is expected to throw CustormException for the null
 * login URL. It is expected to return null both for a missing page and for a stopped server.
 */
package cn.prilatix.mstmerchantapp.kit;

import static org.junit.Assert.*;

import cn.prilatix.mstmerchantapp.custom.CustormException;
import cn.prilatix.mstmerchantapp.host.ServerRule;

import java.util.Collections;
import java.util.Map;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilityTest {
	@Rule
	public final ServerRule server = new ServerRule(false);

	@Test
	public void answersFailedRequestsAsTheCallersExpect() throws Exception {
		HttpUtility http = HttpUtility.getInstance();
		Map<String, String> params = Collections.singletonMap("username", "merchant01");
		try {
			// 配置还没加载：接口地址为null
			http.executeNormalTask(HttpMethod.Post, ConfigProvider.getConfigUrl("login"), params);
			fail();
		} catch (CustormException expected) {
		}
		// A path the server does not serve gives null rather than an error body.
		assertNull(http.executeNormalTask(HttpMethod.Get, "http://localhost:18765/nothing", params));
		server.stop();
		assertNull(http.executeNormalTask(HttpMethod.Post, "http://localhost:18765/api/login", params));
	}
}
