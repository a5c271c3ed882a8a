/*
 * Starts the server through Host, launches WelcomeActivity, then repeats a step of 100 ms real
 * sleep followed by Host.pass(100) and launches every intent the app started. For each screen,
 * show prints the visible texts in tree order and saves a PNG of the window under a running
 * number. The server is stopped in finally, even when a screen throws.
 */
package cn.prilatix.mstmerchantapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.prilatix.mstmerchantapp.activity.WelcomeActivity;
import cn.prilatix.mstmerchantapp.host.Host;

import java.io.File;
import java.io.FileOutputStream;

import merchantserver.MerchantServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the server replacement and the app from its launcher under Robolectric, which
 * plays the device. Each screen that opens is printed with its visible texts and drawn to
 * target/screens/. Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	private int shown;

	@Test
	public void run() throws Exception {
		MerchantServer server = Host.startServer();
		try {
			Host.runStartedServices();
			show(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
			// start.seconds defaults to 6, giving 60 steps of 100 ms; -Dstart.seconds=10 gives 100
			// steps.
			long steps = Long.getLong("start.seconds", 6) * 10;
			for (int i = 0; i < steps; i++) {
				Thread.sleep(100);
				Host.pass(100);
				Host.runStartedServices();
				Intent next;
				// Drains every started intent in each step, so a screen that starts another at
				// once is also shown within the same step.
				while ((next = Host.nextStarted()) != null) {
					show(Host.launch(next));
				}
			}
		} finally {
			server.stop();
		}
	}

	private void show(Activity screen) throws Exception {
		Host.pass(0);
		View root = screen.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("screen " + (++shown) + ": " + screen.getClass().getSimpleName() + " |" + texts);
		// A window not yet laid out has zero size, so a 480x800 bitmap is used instead.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// The running counter prefixes the name, so files sort in launch order and a screen shown
		// twice gets two files.
		File png = new File(dir, shown + "-" + screen.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  drawn to " + png.getPath());
	}

	private static void collect(View view, StringBuilder texts) {
		// Views that are not VISIBLE are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Each non-empty text is appended as " text |", giving a line such as "screen 1:
		// WelcomeActivity | A | B |".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(' ').append(((TextView) view).getText()).append(" |");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
