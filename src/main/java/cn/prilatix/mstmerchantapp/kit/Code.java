/*
 * Draws image captchas. The single shared instance makes a new four-character code on each
 * getBitmap call, draws it on a white 100×40 bitmap with random dark colours and jitter, adds
 * noise lines, and keeps the text so getCode can check input against the last image drawn.
 */
package cn.prilatix.mstmerchantapp.kit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图片验证码：每次getBitmap画一个新的4位随机码，getCode取其文字
 */
public class Code {
	// 去掉了容易混淆的 0 O 1 I l
	private static final char[] CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
	/**
	 * Size of the code and of the bitmap in pixels, the text size and how many noise lines are
	 * drawn.
	 */
	private static final int CODE_LENGTH = 4;
	private static final int WIDTH = 100;
	private static final int HEIGHT = 40;
	private static final int FONT_SIZE = 24;
	private static final int LINE_NUMBER = 3;

	/**
	 * Shared instance created lazily under the class lock; getCode therefore reflects whichever
	 * caller drew last.
	 */
	private static Code bmpCode;

	private final Random random = new Random();
	/**
	 * Null until getBitmap is called for the first time.
	 */
	private String code;

	public static synchronized Code getInstance() {
		if (bmpCode == null) {
			bmpCode = new Code();
		}
		return bmpCode;
	}

	private Code() {

	}

	/**
	 * 生成新验证码并画成图片
	 */
	public Bitmap getBitmap() {
		code = createCode();
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(FONT_SIZE);
		paint.setFakeBoldText(true);
		// Worked numbers: step = 100 / 5 = 20, so character i starts between 20i+10 and 20i+19 (i
		// = 3 gives 70 to 79). Its baseline y = 20 + 8 + (0..4) − 2 falls between 26 and 30.
		int step = WIDTH / (CODE_LENGTH + 1);
		for (int i = 0; i < CODE_LENGTH; i++) {
			paint.setColor(randomColor());
			float x = step * i + step / 2 + random.nextInt(step / 2);
			float y = HEIGHT / 2 + FONT_SIZE / 3 + random.nextInt(5) - 2;
			canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
		}
		// 干扰线
		for (int i = 0; i < LINE_NUMBER; i++) {
			paint.setColor(randomColor());
			paint.setStrokeWidth(1);
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
					random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	/**
	 * 最近一次getBitmap画出的验证码
	 */
	public String getCode() {
		return code;
	}

	private String createCode() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		return sb.toString();
	}

	// 偏深的随机色，保证白底上看得清
	private int randomColor() {
		// Each channel is at most 159 of 255, which keeps the text and lines darker than the white
		// background.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
