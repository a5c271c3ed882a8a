/*
 * Keeps one process-wide instance, created by init and fetched by get, which holds the open camera
 * and whether its preview runs. openDriver opens the camera and starts the preview.
 * requestPreviewFrame arms a one-shot callback that posts the next frame to a handler, and
 * stopPreview and closeDriver disarm it. get returns null until init has run. Every camera call is
 * skipped while no camera is open.
 */
package cn.prilatix.mstmerchantapp.zxing;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Owns the one camera of the scanner: opens it on the preview surface, hands single preview
 * frames to a handler and switches the torch.
 */
public final class CameraManager {

	/**
	 * Null until init is called; later init calls keep the first instance.
	 */
	private static CameraManager cameraManager;

	private final PreviewCallback previewCallback = new PreviewCallback();
	private Camera camera;
	/**
	 * Keeps startPreview and stopPreview from acting twice, and makes requestPreviewFrame do
	 * nothing while the preview is stopped.
	 */
	private boolean previewing;

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager() {
	}

	/**
	 * Opens the camera on the given surface and starts the preview. A camera that is already open
	 * is kept.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		// Only a missing camera is opened. A repeated call with the camera open just restarts a
		// stopped preview and ignores the new holder.
		if (camera == null) {
			Camera newCamera = Camera.open();
			if (newCamera == null) {
				throw new IOException("no camera");
			}
			try {
				newCamera.setPreviewDisplay(holder);
			} catch (IOException e) {
				// Releasing before rethrowing keeps a camera that could not attach to the surface
				// from staying open while the camera field is still null.
				newCamera.release();
				throw e;
			}
			// 扫描界面为竖屏，预览画面旋转90度
			newCamera.setDisplayOrientation(90);
			camera = newCamera;
		}
		startPreview();
	}

	public void closeDriver() {
		if (camera != null) {
			// Dropping the handler means no frame is posted after the camera is released.
			previewCallback.setHandler(null, 0);
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Disarming the one-shot callback and clearing its handler keeps a frame already in
			// flight from reaching the old handler.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewCallback.setHandler(null, 0);
			previewing = false;
		}
	}

	/**
	 * The next preview frame is sent to the handler as message what, with arg1 the width, arg2
	 * the height and obj the frame bytes (NV21).
	 */
	public void requestPreviewFrame(Handler handler, int what) {
		if (camera != null && previewing) {
			// The handler is stored before the callback is armed, so the target is already known
			// when the frame arrives.
			previewCallback.setHandler(handler, what);
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	//打开闪光灯
	public void OpenLightOn() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	//关闭闪光灯
	public void CloseLightOff() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	/**
	 * Camera parameters are read, changed and written back as a whole set. Nothing happens while
	 * no camera is open.
	 */
	private void setFlashMode(String mode) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}

	/**
	 * Sends one frame per request: the handler is dropped once a frame has gone out, so further
	 * frames are ignored until the next requestPreviewFrame.
	 */
	private static final class PreviewCallback implements Camera.PreviewCallback {
		private Handler previewHandler;
		private int previewMessage;

		void setHandler(Handler handler, int what) {
			previewHandler = handler;
			previewMessage = what;
		}

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Handler handler = previewHandler;
			if (handler != null && data != null) {
				// Clearing the handler before sending keeps this to one message, even if the
				// camera delivers another frame first.
				previewHandler = null;
				// The preview size goes into arg1 and arg2 so the decoder knows how to read the
				// byte array.
				Camera.Size size = camera.getParameters().getPreviewSize();
				handler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
			}
		}
	}
}
