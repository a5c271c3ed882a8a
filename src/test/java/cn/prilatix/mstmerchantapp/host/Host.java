/*
 * Holds the static helpers the tests share. startServer prepares storage and log folders and then
 * starts MerchantServer on PORT. signIn drives the real SignIn flow. idleUntil and pass advance
 * the main looper so that work posted to it runs. nextStarted, runStartedServices and launch turn
 * the intents the app records into running activities and services.
 */
package cn.prilatix.mstmerchantapp.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.prilatix.mstmerchantapp.custom.AccountDBTask;
import cn.prilatix.mstmerchantapp.custom.SignIn;
import cn.prilatix.mstmerchantapp.kit.AppConstants;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import merchantserver.MerchantServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part that Android plays on a device: runs the main looper while the app's background
 * work answers, and starts the screens the app asks for.
 */
public final class Host {
	/**
	 * Fixed port. The server's URLs use it, and so does the ServerSocket that CaptureActivityTest
	 * opens itself.
	 */
	public static final int PORT = 18765;

	private Host() {
	}

	/**
	 * Starts the server replacement with fresh state; the device has its SD card mounted, and the log
	 * folders point at a temporary folder.
	 */
	public static MerchantServer startServer() throws Exception {
		// Storage is marked mounted before anything else so that the app sees external storage as
		// available.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// A new temporary directory for each start, so log files from one test never reach the
		// next.
		File logs = Files.createTempDirectory("mstlogs").toFile();
		AppConstants.OTHER_LOG_DIR = new File(logs, "other").getPath() + "/";
		AppConstants.COMMON_LOG_DIR = new File(logs, "common").getPath() + "/";
		return MerchantServer.start(PORT);
	}

	/** Logs in as the login screen does (SignIn); waits for the stored account and the push binding. */
	public static void signIn(MerchantServer server, String name, String password) {
		// Counts the bindings already recorded, so the wait below only matches a binding made by
		// this sign-in.
		int bindings = server.received("addpushuser_interface").size();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		new SignIn(screen, name, password).signIn();
		// Holds only when the stored account is this user's and a binding after the earlier ones
		// names them. Without the skip, signing in again as the same user would pass on the old
		// binding.
		assertTrue(idleUntil(() -> AccountDBTask.getAccountBean() != null
				&& name.equals(AccountDBTask.getAccountBean().getUser().getUserName())
				&& server.received("addpushuser_interface").stream().skip(bindings)
						.anyMatch(binding -> name.equals(binding.get("username"))), 5000));
	}

	/** Runs the main looper until the condition holds; false after the time-out. */
	public static boolean idleUntil(BooleanSupplier condition, long millis) {
		// A wall-clock deadline, because the condition may depend on background threads, which the
		// looper's own clock does not drive.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Idling first lets anything background threads have already posted run before the
			// condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			// The deadline is tested after the condition, so even a time-out of 0 gives the
			// condition one try.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// A short sleep gives background threads time to post before the next idle.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Lets the main looper's clock run on, as time passes on a device. */
	public static void pass(long millis) {
		// idleFor moves the main looper's clock forward and runs whatever became due, so delayed
		// posts fire without any real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** The next screen the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Runs the services the app started, as the system does. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() {
		Intent intent;
		// Loops until no started service remains, so services started by a service that just ran
		// are run too.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<? extends android.app.Service> cls = (Class<? extends android.app.Service>) Class
						.forName(intent.getComponent().getClassName());
				// create() followed by startCommand with flags 0 and start id 1 goes through the
				// same steps as a single system start.
				Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Starts the screen the intent names, as the system does. */
	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) {
		try {
			// The intent must name an explicit component. Its class is loaded by name, and setup()
			// takes it through the full start-up.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
