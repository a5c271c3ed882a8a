/*
 * Stand-in for the AndroidPicker library's cn.qqtheme.framework.picker.OptionPicker. This is not
 * the library's code: a small picker built in code (no resources), an AlertDialog with the title
 * and the options as single-choice items, the selected index checked at the start, and a 确定
 * button that reports the checked option.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

public class OptionPicker {

	public interface OnOptionPickListener {
		void onOptionPicked(int index, String item);
	}

	private final Activity activity;
	private final String[] options;
	private int offset;
	private CharSequence titleText;
	private int selectedIndex;
	private int textSize;
	private OnOptionPickListener listener;
	private int checkedIndex;

	public OptionPicker(Activity activity, String[] options) {
		this.activity = activity;
		this.options = options != null ? options : new String[0];
	}

	/** Rows shown around the selection in the library's wheel; a list shows every option anyway. */
	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setTitleText(CharSequence titleText) {
		this.titleText = titleText;
	}

	/** Out-of-range values are clamped into the options when the picker is shown. */
	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}

	/** Option text size in sp; 0 or less keeps the dialog's own size. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setOnOptionPickListener(OnOptionPickListener listener) {
		this.listener = listener;
	}

	public void show() {
		CharSequence[] items = new CharSequence[options.length];
		for (int i = 0; i < options.length; i++) {
			String text = options[i] != null ? options[i] : "";
			if (textSize > 0) {
				SpannableString sized = new SpannableString(text);
				sized.setSpan(new AbsoluteSizeSpan(textSize, true), 0, text.length(),
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				items[i] = sized;
			} else {
				items[i] = text;
			}
		}
		checkedIndex = options.length == 0 ? -1
				: Math.max(0, Math.min(selectedIndex, options.length - 1));

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (titleText != null) {
			builder.setTitle(titleText);
		}
		builder.setSingleChoiceItems(items, checkedIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkedIndex = which;
			}
		});
		// Only a 确定 button here; the library's picker also shows a 取消 button beside it.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null && checkedIndex >= 0 && checkedIndex < options.length) {
					listener.onOptionPicked(checkedIndex, options[checkedIndex]);
				}
			}
		});
		builder.show();
	}
}
