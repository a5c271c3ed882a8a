/*
 * A dialog showing a message above three spot views that pulse while it is on screen. onStart
 * gives each spot a repeating fade that starts 150 ms after the previous spot's, so they blink in
 * turn. onStop clears all three animations.
 */
package cn.prilatix.mstmerchantapp.unit;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import cn.prilatix.mstmerchantapp.R;

/**
 * 加载框：提示文字下面三个圆点依次闪动。
 */
public class SpotsDialog extends Dialog {
	private View[] spots = new View[3];

	public SpotsDialog(Context context, String message, int theme) {
		super(context, theme);
		setContentView(R.layout.unit_spots_dialog);
		((TextView) findViewById(R.id.unit_spots_message)).setText(message);
		spots[0] = findViewById(R.id.unit_spot1);
		spots[1] = findViewById(R.id.unit_spot2);
		spots[2] = findViewById(R.id.unit_spot3);
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (int i = 0; i < spots.length; i++) {
			// Each spot fades to 0.2 alpha over 450 ms and back, without end. Offsets of 0, 150
			// and 300 ms stagger the three spots.
			AlphaAnimation blink = new AlphaAnimation(1f, 0.2f);
			blink.setDuration(450);
			blink.setStartOffset(i * 150);
			blink.setRepeatMode(Animation.REVERSE);
			blink.setRepeatCount(Animation.INFINITE);
			spots[i].startAnimation(blink);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (int i = 0; i < spots.length; i++) {
			spots[i].clearAnimation();
		}
	}
}
