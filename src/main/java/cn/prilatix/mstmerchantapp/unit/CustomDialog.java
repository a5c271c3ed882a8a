/*
 * Confirmation dialog built from unit_custom_dialog with a message and two text buttons. Each
 * button forwards its click to a listener set through the setters, or dismisses the dialog when
 * none is set. Setters may be called at any time after construction because the button handlers
 * read the listener fields at click time.
 */
package cn.prilatix.mstmerchantapp.unit;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.prilatix.mstmerchantapp.R;

/**
 * 确认框：一条消息，左边是否定按钮，右边是肯定按钮。
 * 按钮没有设置监听时点击只关闭对话框。
 */
public class CustomDialog extends Dialog {
	private TextView message;
	private TextView positiveButton;
	private TextView negativeButton;
	private View.OnClickListener onPositiveListener;
	private View.OnClickListener onNegativeListener;

	public CustomDialog(Context context) {
		// Views are looked up right after setContentView, so the layout must contain all three ids
		// or the calls below throw.
		super(context, R.style.Custom);
		setContentView(R.layout.unit_custom_dialog);
		message = (TextView) findViewById(R.id.unit_dialog_message);
		positiveButton = (TextView) findViewById(R.id.unit_dialog_positive);
		negativeButton = (TextView) findViewById(R.id.unit_dialog_negative);
		// When a listener is set, the dialog stays open unless that listener calls dismiss()
		// itself.
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onPositiveListener != null) {
					onPositiveListener.onClick(v);
				} else {
					dismiss();
				}
			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onNegativeListener != null) {
					onNegativeListener.onClick(v);
				} else {
					dismiss();
				}
			}
		});
	}

	public void setMessage(String text) {
		message.setText(text);
	}

	/** 字号，单位sp */
	public void setMessageTextSize(float size) {
		// TextView.setTextSize with one argument treats the value as sp.
		message.setTextSize(size);
	}

	/** 右边按钮的文字 */
	public void setPositiveButtonText(String text) {
		positiveButton.setText(text);
	}

	/** 左边按钮的文字 */
	public void setNegativeButtonButtonText(String text) {
		negativeButton.setText(text);
	}

	public void setOnPositiveListener(View.OnClickListener listener) {
		onPositiveListener = listener;
	}

	public void setOnNegativeListener(View.OnClickListener listener) {
		onNegativeListener = listener;
	}
}
