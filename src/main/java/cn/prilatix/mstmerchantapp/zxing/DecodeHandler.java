/*
 * Builds one MultiFormatReader with fixed hints at construction and reuses it for every frame. All
 * calls arrive through this handler's single looper, so they never overlap. Each frame is wrapped
 * as a luminance source, binarized and decoded, and exactly one reply goes back per frame.
 */
package cn.prilatix.mstmerchantapp.zxing;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.prilatix.mstmerchantapp.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

/**
 * Lives on the decode thread. Decodes the luminance plane of a preview frame (R.id.decode, arg1
 * width, arg2 height, obj bytes) and answers the CaptureActivityHandler with R.id.decode_succeeded
 * (obj the Result) or R.id.decode_failed.
 */
final class DecodeHandler extends Handler {

	private final Handler resultHandler;
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();

	DecodeHandler(Looper looper, Handler resultHandler, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		super(looper);
		this.resultHandler = resultHandler;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// With no formats given, only QR codes are searched; a non-empty vector replaces that set.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		} else {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		// The character set hint is added only when one is given; otherwise the reader's own
		// default applies.
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		multiFormatReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode) {
			decode((byte[]) message.obj, message.arg1, message.arg2);
		}
	}

	private void decode(byte[] data, int width, int height) {
		Result rawResult = null;
		// NV21 帧的前 width*height 字节即亮度平面
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		// HybridBinarizer turns grey levels into black and white using local thresholds before the
		// reader looks for codes.
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			// decodeWithState keeps the hints set in the constructor instead of replacing them on
			// each call.
			rawResult = multiFormatReader.decodeWithState(bitmap);
		} catch (ReaderException re) {
			// 本帧没有可识别的二维码
		} finally {
			// Reset runs in finally, so per-frame reader state is cleared whether decoding
			// succeeded or threw.
			multiFormatReader.reset();
		}

		// Exactly one reply per frame keeps the loop going, because a failure is what makes the
		// capture handler request the next frame.
		if (rawResult != null) {
			Message.obtain(resultHandler, R.id.decode_succeeded, rawResult).sendToTarget();
		} else {
			Message.obtain(resultHandler, R.id.decode_failed).sendToTarget();
		}
	}
}
