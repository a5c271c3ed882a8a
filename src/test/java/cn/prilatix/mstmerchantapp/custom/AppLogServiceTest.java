/*
 * Checks that AppLogService uploads three kinds of saved logs and removes them only once they are
 * sent. These are common log files under COMMON_LOG_DIR, and device reports and crash logs under
 * OTHER_LOG_DIR. The first test relies on the service having been started with the application and
 * runs it through Host.runStartedServices. The second starts it directly with the server stopped,
 * then again once the server is back. The files are the shared state: whether they exist before
 * and after each run shows whether an upload happened.
 */
package cn.prilatix.mstmerchantapp.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.prilatix.mstmerchantapp.host.Host;
import cn.prilatix.mstmerchantapp.host.ServerRule;
import cn.prilatix.mstmerchantapp.kit.AppConstants;
import cn.prilatix.mstmerchantapp.kit.MyAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLogServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final ServerRule server = new ServerRule();

	@Test
	public void startedWithTheAppItUploadsTheCommonLogsAndResendsTheSavedOnes() throws Exception {
		File common = commonLog("app-1.log", "第一行\nline 2");
		// MobileLogDao writes the device report straight to OTHER_LOG_DIR, alongside the crash log
		// written next.
		new MobileLogDao(LogUtility.getMobileLog(app)).write();
		File mobile = new File(AppConstants.OTHER_LOG_DIR).listFiles()[0];
		CrashLogBean crash = new CrashLogBean();
		crash.setErrorText("java.lang.NullPointerException at HomePagerActivity");
		new CrashLogDao(crash).write();

		// peek rather than get, so the started service stays queued for runStartedServices.
		Intent started = shadowOf(app).peekNextStartedService();
		assertEquals(AppLogService.class.getName(), started.getComponent().getClassName());
		assertEquals(AppLogService.ACTION, started.getAction());
		Host.runStartedServices();

		// Done once the common file is deleted, OTHER_LOG_DIR is empty and the crash upload has
		// arrived.
		assertTrue(Host.idleUntil(() -> !common.exists() && new File(AppConstants.OTHER_LOG_DIR).list().length == 0
				&& server.received("exceptionlog").size() == 1, 10000));
		Map<String, String> upload = server.received("applogupload").get(0);
		assertEquals("app-1.log", upload.get("logfile"));
		// The uploaded content keeps the UTF-8 text and the newline.
		assertEquals("第一行\nline 2", upload.get("logfile.content"));
		assertEquals(AppConstants.APP_VERSION, server.received("clientinfo").get(0).get("edition"));
		assertEquals(crash.getErrorText(), server.received("exceptionlog").get(0).get("errortext"));
	}

	@Test
	public void keepsTheLogsWhileTheServerIsDownAndSendsThemAtTheNextStart() throws Exception {
		server.stop();
		File common = commonLog("app-2.log", "offline");
		// get() waits for the task, which saves the report to disk because the server is down.
		new MobileLogTask(LogUtility.getMobileLog(app)).executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR).get();
		File mobile = new File(AppConstants.OTHER_LOG_DIR).listFiles()[0];
		CrashLogBean crash = new CrashLogBean();
		crash.setErrorText("java.lang.IllegalStateException");
		new CrashLogDao(crash).write();
		AppLogService service = start();
		ThreadPoolExecutor pool = (ThreadPoolExecutor) MyAsyncTask.THREAD_POOL_EXECUTOR;
		// Waits until the service stops itself and no pooled upload is still running, so the file
		// checks below see the final state.
		assertTrue(Host.idleUntil(() -> shadowOf(service).isStoppedBySelf() && pool.getActiveCount() == 0, 15000));
		// Nothing was sent, so the common log and both files under OTHER_LOG_DIR remain.
		assertTrue(common.exists() && new File(AppConstants.OTHER_LOG_DIR).list().length == 2);

		server.start();
		start();
		// The second start sends each saved log once.
		assertTrue(Host.idleUntil(() -> !common.exists() && new File(AppConstants.OTHER_LOG_DIR).list().length == 0, 10000));
		assertEquals(1, server.received("applogupload").size());
		assertEquals(1, server.received("clientinfo").size());
		assertEquals(1, server.received("exceptionlog").size());
	}

	private static File commonLog(String name, String text) throws Exception {
		File dir = new File(AppConstants.COMMON_LOG_DIR);
		// mkdirs, because the directory may not exist yet in a fresh test environment.
		dir.mkdirs();
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private AppLogService start() {
		Intent intent = new Intent(app, AppLogService.class).setAction(AppLogService.ACTION);
		// startCommand(0, 1) delivers the intent with flags 0 and start id 1.
		return Robolectric.buildService(AppLogService.class, intent).create().startCommand(0, 1).get();
	}
}
