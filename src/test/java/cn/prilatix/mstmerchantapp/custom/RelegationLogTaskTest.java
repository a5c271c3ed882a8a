/*
 * Checks that RelegationLogTask sends the relegation report and writes versionCode into the
 * APP_INFO preferences only after the server has taken the report. It also checks that a report
 * with an IMEI carries a six-digit TOTP. The field info reads the same preferences the task
 * writes. Robolectric gives each test a fresh application and ServerRule a fresh server, so
 * versionCode starts absent in each test.
 */
package cn.prilatix.mstmerchantapp.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import cn.prilatix.mstmerchantapp.host.ServerRule;
import cn.prilatix.mstmerchantapp.kit.AppConstants;
import cn.prilatix.mstmerchantapp.kit.ConfigProvider;
import cn.prilatix.mstmerchantapp.kit.HttpMethod;
import cn.prilatix.mstmerchantapp.kit.HttpUtility;
import cn.prilatix.mstmerchantapp.kit.Totp;
import cn.prilatix.mstmerchantapp.kit.Tool;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RelegationLogTaskTest {
	private static final String IMEI = "867530912345678";
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences info = app.getSharedPreferences(AppConstants.APP_INFO, Context.MODE_PRIVATE);
	@Rule
	public final ServerRule server = new ServerRule();

	@Test
	public void storesTheVersionCodeOnlyOnceTheServerHasTheReport() throws Exception {
		// With the server down the report fails, so versionCode must stay unset. execute().get()
		// waits for the task to finish before the check.
		server.stop();
		new RelegationLogTask(LogUtility.getRelegationLog(app)).execute().get();
		assertFalse(info.contains("versionCode"));

		// start() brings the server back with an empty record, so get(0) below is the report that
		// succeeded.
		server.start();
		new RelegationLogTask(LogUtility.getRelegationLog(app)).execute().get();
		Map<String, String> report = server.received("relegation").get(0);
		assertEquals("0", report.get("type"));
		assertEquals(AppConstants.APP_VERSION, report.get("edition"));
		assertEquals(1, info.getInt("versionCode", -1));
	}

	@Test
	public void aReportWithAnImeiCarriesTheTotpOfItsBase64() throws Exception {
		RelegationLogBean bean = LogUtility.getRelegationLog(app);
		bean.setImei(IMEI);
		new RelegationLogTask(bean).execute().get();
		assertTrue(server.received("relegation").get(0).get("ttoken").matches("\\d{6}"));
		assertEquals(1, info.getInt("versionCode", -1));

		// 别的设备的口令被拒绝，所以上面的接受不是空口令的放行
		String wrong = Totp.totpEncode(Tool.encryptBase64("000000000000000"));
		// Posts only imei and ttoken straight through HttpUtility, so the answer depends on the
		// token and not on any other field of the task's report.
		String answer = HttpUtility.getInstance().executeNormalTask(HttpMethod.Post,
				ConfigProvider.getConfigUrl("relegation"), Map.of("imei", IMEI, "ttoken", wrong));
		// optInt gives 0 when code is absent, which also counts as a rejection here.
		assertNotEquals(1, new JSONObject(answer).optInt("code"));
	}
}
