/*
 * Checks that one stored location reaches both later consumers. CoordinatesSPTask saves a
 * CoordinatesBean. MobileLogTask then reports its latitude and longitude in the clientinfo
 * request. Opening MainActivity on the configured my page leaves coordinates and address cookies
 * for that page. The location is saved first because both later steps are expected to carry it.
 */
package cn.prilatix.mstmerchantapp.custom;

import static org.junit.Assert.*;

import android.content.Intent;
import android.webkit.CookieManager;

import cn.prilatix.mstmerchantapp.activity.MainActivity;
import cn.prilatix.mstmerchantapp.host.ServerRule;
import cn.prilatix.mstmerchantapp.kit.ConfigProvider;
import cn.prilatix.mstmerchantapp.kit.MyAsyncTask;

import java.util.Map;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoordinatesSPTaskTest {
	@Rule
	public final ServerRule server = new ServerRule();

	@Test
	public void savesTheCoordinatesTheDeviceReportAndTheCookiesCarry() throws Exception {
		CoordinatesBean here = new CoordinatesBean();
		here.setGeoLat(22.5431);
		here.setGeoLng(113.9469);
		here.setProvince("广东省");
		here.setCity("深圳市");
		here.setDistrict("南山区");
		CoordinatesSPTask.addOrUpdateCoordinates(here);
		assertEquals("南山区", CoordinatesSPTask.getCoordinatesBean().getDistrict());

		// get() blocks until the task has finished, so the server has already recorded the
		// clientinfo request when it is read below.
		new MobileLogTask(LogUtility.getMobileLog(RuntimeEnvironment.getApplication()))
				.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR).get();
		Map<String, String> report = server.received("clientinfo").get(0);
		assertEquals("22.5431", report.get("lat"));
		assertEquals("113.9469", report.get("lng"));

		// setup() runs the activity's whole start-up, and that is where the cookies for the page
		// in the "url" extra are expected to be written.
		Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("url", ConfigProvider.getConfigUrl("my"))).setup();
		String cookies = CookieManager.getInstance().getCookie("http://localhost:18765/web/my");
		// The message argument prints the whole cookie string on failure. The address is province,
		// city and district joined by |.
		assertTrue(cookies, cookies.contains("coordinates=22.5431,113.9469"));
		assertTrue(cookies, cookies.contains("address=广东省|深圳市|南山区"));
	}
}
