/*
 * Keeps the scan loop in step through a three-value state on the main looper. The constructor
 * starts the decode thread and the preview, then requests the first frame. Each decode_failed
 * requests one more frame, and decode_succeeded hands the Result to the activity and stops
 * requesting. quitSynchronously sets DONE, after which every message is ignored.
 */
package cn.prilatix.mstmerchantapp.zxing;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cn.prilatix.mstmerchantapp.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

/**
 * Runs the scan loop on the main thread: asks the camera for a frame, lets the decode thread
 * decode it, and hands a decoded code to the activity. After a result it waits for
 * R.id.restart_preview.
 */
public final class CaptureActivityHandler extends Handler {

	/**
	 * SUCCESS means no frame is requested, PREVIEW means a frame or its decode is in flight, and
	 * DONE means the handler has shut down.
	 */
	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final CaptureActivity activity;
	private final HandlerThread decodeThread;
	private final DecodeHandler decodeHandler;
	private State state;

	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, decodeFormats, characterSet);

		// Starting in SUCCESS lets the restartPreviewAndDecode call below request the first frame.
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (state == State.DONE) {
			return;
		}
		if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_succeeded) {
			state = State.SUCCESS;
			// The state stays SUCCESS, so no frame is requested until restart_preview arrives.
			activity.handleDecode((Result) message.obj, null);
		} else if (message.what == R.id.decode_failed) {
			// 未识别出二维码，继续取下一帧
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
		}
	}

	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		// The preview is stopped first so no new frame reaches the decode thread. join then waits
		// at most 500 ms for a decode already running to finish.
		decodeThread.quit();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// 继续退出
		}
		// Replies the decode thread posted before quitting are dropped, so the activity is not
		// called after shutdown.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
		removeMessages(R.id.restart_preview);
	}

	private void restartPreviewAndDecode() {
		// The call is ignored while a frame is already requested, so repeated restart_preview
		// messages cannot start two loops.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
			activity.drawViewfinder();
		}
	}
}
