/*
 * Runs CaptureActivity, the ticket scanner, against the server after a real sign-in as merchant01
 * with show 7001 chosen. Camera frames are built here as NV21 images holding a QR code and fed in
 * through the shadow camera's preview callback. The result overlay scanLayout turning visible
 * marks a finished check. Tests cover the film details, valid, repeated and invalid tickets, a
 * slow server, the flash and the idle time-out. Each uses Host to run the main looper and its
 * clock.
 */
package cn.prilatix.mstmerchantapp.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.host.Host;
import cn.prilatix.mstmerchantapp.host.ServerRule;
import cn.prilatix.mstmerchantapp.kit.AppConstants;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
	/**
	 * The scanned text is a qrcode and a ttoken joined by |, the two fields the server is expected
	 * to receive.
	 */
	private static final String VALID = "8f3a1c9e4b7d2f60a5e1c3b9d7f4a2e6|482913";
	@Rule
	public final ServerRule server = new ServerRule();
	private ActivityController<CaptureActivity> controller;
	private CaptureActivity activity;

	@Before
	public void setUp() {
		// Gives every media source a length of 50 and no preparation delay, so the shadow
		// MediaPlayer can prepare and start at once.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(50, 0));
		// A full sign-in, so the stored account carries merchant01's dialog time, which the
		// overlay test relies on.
		Host.signIn(server.server(), "merchant01", "123456");

		// 如 CustormWebView 处理 jy://Ticket?showid=7001
		AppConstants.getInstance().setShowId("7001");
		Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("showid", "7001");
		controller = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
		activity = controller.get();
		// Robolectric 的 SurfaceView 不创建 surface，由宿主回调
		SurfaceView preview = activity.findViewById(R.id.preview_view);
		activity.surfaceCreated(preview.getHolder());
	}

	@After
	public void tearDown() {
		// Runs the rest of the lifecycle so that every test ends with the activity torn down.
		controller.pause().stop().destroy();
	}

	@Test
	public void showsTheFilmAndChecksAValidTicketWithItsCountAndSound() {
		// The film details load in the background. The wait's result is not asserted; the equality
		// checks below fail instead if the details never arrive.
		Host.idleUntil(() -> !text(R.id.Filmname).isEmpty(), 5000);
		assertEquals("流浪地球2", text(R.id.Filmname));
		assertEquals("IMAX 3D", text(R.id.playMedio));
		assertFalse(text(R.id.filmStratTime).isEmpty());

		assertEquals("2张", scan(VALID));
		assertEquals("验票成功", text(R.id.scanSucces));
		// The newest sqrcode request must carry both halves of the code and the show id.
		assertEquals(Arrays.asList("8f3a1c9e4b7d2f60a5e1c3b9d7f4a2e6", "482913", "7001"),
				Arrays.asList(sent("qrcode"), sent("ttoken"), sent("showid")));
		MediaPlayer player = ReflectionHelpers.getField(activity, "mPlayer");
		// Index 1 of AppConstants.sound is the clip expected after a valid ticket.
		assertEquals(AppConstants.sound[1], shadowOf(player).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
	}

	@Test
	public void overlayHidesAfterTheUsersSecondsOrOnATapAndScanningGoesOn() {
		scan(VALID);
		// At 2.9 s after the scan the overlay is still up. 200 ms more passes the 3 s mark, and it
		// hides.
		Host.pass(2900); // merchant01 的 dialogshow_time 为 3 秒
		assertEquals(View.VISIBLE, activity.findViewById(R.id.scanLayout).getVisibility());
		Host.pass(200);
		assertEquals(View.GONE, activity.findViewById(R.id.scanLayout).getVisibility());

		// The same code a second time: the server answers that the ticket was already checked.
		assertEquals("该票已检过", scan(VALID));
		View overlay = activity.findViewById(R.id.scanLayout);
		// A tap on the overlay hides it at once, which the next scan requires.
		overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));

		// An unknown code still reaches the server, which makes three sqrcode requests.
		assertEquals("无效的二维码", scan("00000000000000000000000000000000|000000"));
		assertEquals(3, server.received("sqrcode").size());
		overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A code whose first part is short is answered without any request; the count stays at
		// three.
		assertEquals("无效的二维码", scan("8f3a1c9e|482913"));
		assertEquals(3, server.received("sqrcode").size());
	}

	@Test
	public void theScreenStaysLiveWhileTheServerIsSlowAndNoAnswerIsAFailure() throws Exception {
		// The real server gives way to a bare socket on the same port, which accepts the request
		// but never answers it.
		server.stop();
		View overlay = activity.findViewById(R.id.scanLayout);
		try (ServerSocket slow = new ServerSocket(Host.PORT)) { // 请求已到，答复迟迟不来
			// A 10 ms accept timeout keeps each try short, so the loop keeps idling the looper and
			// feeding frames.
			slow.setSoTimeout(10);
			byte[] frame = frame(VALID);
			Socket[] request = new Socket[1];
			// Frames keep coming until the scanner sends its request and the socket accepts it.
			assertTrue(Host.idleUntil(() -> {
				shadowOf(camera()).invokePreviewCallback(frame);
				return (request[0] = accept(slow)) != null;
			}, 5000));
			// With the request still open the overlay stays hidden, while the main looper keeps
			// running.
			assertEquals(View.GONE, overlay.getVisibility());
			request[0].close(); // 连接断开，没有答复
		}
		// A connection closed with no answer must end as a failed check with an empty ticket
		// count.
		assertTrue(Host.idleUntil(() -> overlay.getVisibility() == View.VISIBLE, 5000));
		assertEquals("验票失败", text(R.id.scanSucces));
		assertEquals("", text(R.id.FilmCount));
	}

	@Test
	public void flashTogglesTheTorchWhenThePhoneHasOne() {
		View flash = activity.findViewById(R.id.openFlashLight);
		// Without the flash feature, a click only shows a toast and leaves the button unselected.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
		flash.performClick();
		assertEquals("您的手机不支持闪光灯", ShadowToast.getTextOfLatestToast());
		assertFalse(flash.isSelected());

		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		flash.performClick();
		assertTrue(flash.isSelected());
		// With the feature, each click flips both the button's selection and the camera's flash
		// mode between torch and off.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
		flash.performClick();
		assertFalse(flash.isSelected());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
	}

	@Test
	public void closesAfterFiveMinutesWithoutAScan() {
		// Four idle minutes, then a scan. Another four minutes stays under five since the scan.
		// One more minute and 100 ms passes five, and the screen closes.
		Host.pass(4 * 60 * 1000);
		scan(VALID); // 扫码重新计时
		Host.pass(4 * 60 * 1000);
		assertFalse(activity.isFinishing());
		Host.pass(60 * 1000 + 100);
		assertTrue(activity.isFinishing());
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String sent(String field) {
		// Reads the newest sqrcode request, so earlier scans in the same test do not interfere.
		return server.received("sqrcode").get(server.received("sqrcode").size() - 1).get(field);
	}

	private Camera camera() {
		// The camera is read by reflection from the private field of the instance that
		// CameraManager.get() returns.
		return ReflectionHelpers.getField(CameraManager.get(), "camera");
	}

	private static Socket accept(ServerSocket server) {
		try {
			// Returns null on the 10 ms timeout or any other I/O error, so the caller just tries
			// again.
			return server.accept();
		} catch (IOException e) {
			return null;
		}
	}

	/** 摄像头对准印有该文本二维码的白底画面（NV21 640x480），返回结果浮层上的文字。 */
	private String scan(String text) {
		byte[] frame = frame(text);
		View overlay = activity.findViewById(R.id.scanLayout);
		// Each scan needs the overlay hidden first, because the overlay becoming visible is what
		// ends the wait below.
		assertEquals(View.GONE, overlay.getVisibility());
		// 摄像头不断送来画面，扫描器每次只取所请求的一帧
		assertTrue(Host.idleUntil(() -> {
			shadowOf(camera()).invokePreviewCallback(frame);
			return overlay.getVisibility() == View.VISIBLE;
		}, 5000));
		return text(R.id.FilmCount);
	}

	private static byte[] frame(String text) {
		// NV21 is a full luminance plane followed by a chroma plane half its size: 640x480 plus
		// half of that makes 460800 bytes.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		// Every byte set to 255 makes the luminance plane white.
		Arrays.fill(frame, (byte) 255);
		try {
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			for (int y = 0; y < 300; y++) {
				for (int x = 0; x < 300; x++) {
					// Places the 300x300 code in the centre of the luminance plane: (640-300)/2 =
					// 170 columns in and (480-300)/2 = 90 rows down. Dark modules are 0.
					frame[(y + 90) * 640 + x + 170] = qr.get(x, y) ? 0 : (byte) 255;
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return frame;
	}
}
