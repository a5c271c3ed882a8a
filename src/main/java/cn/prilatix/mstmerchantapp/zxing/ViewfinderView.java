/*
 * Computes a centred square from the current view size on every draw and paints four translucent
 * bands around it plus a white outline. drawViewfinder only requests that redraw.
 */
package cn.prilatix.mstmerchantapp.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Laid over the camera preview: dims everything but a clear square in the middle, which is
 * outlined.
 */
public final class ViewfinderView extends View {

	/**
	 * Black with alpha 0x60 of 0xFF, about 38% opaque.
	 */
	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = 0xFFFFFFFF;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// 中间透明方框边长为短边的 5/8
		int side = Math.min(width, height) * 5 / 8;
		// For a 1080x1920 view, the side is 675, left is 202 and top is 622; integer division
		// drops the half pixels.
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		int right = left + side;
		int bottom = top + side;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		// The top band, the left and right bands, then the bottom band meet the square's edges
		// without overlapping, so no strip is dimmed twice.
		canvas.drawRect(0, 0, width, top, paint);
		canvas.drawRect(0, top, left, bottom, paint);
		canvas.drawRect(right, top, width, bottom, paint);
		canvas.drawRect(0, bottom, width, height, paint);

		paint.setStyle(Paint.Style.STROKE);
		// The 2dp stroke is converted to pixels using the screen density.
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		paint.setColor(FRAME_COLOR);
		canvas.drawRect(left, top, right, bottom, paint);
	}

	public void drawViewfinder() {
		invalidate();
	}
}
