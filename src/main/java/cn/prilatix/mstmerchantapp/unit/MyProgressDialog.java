/*
 * Loading dialog inflated from unit_progress_dialog; createDialog builds it, and setMessage
 * returns the dialog so calls can be chained.
 */
package cn.prilatix.mstmerchantapp.unit;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.prilatix.mstmerchantapp.R;

/**
 * 加载提示框：转圈和一行可选的提示文字（文字为空时不显示）。
 */
public class MyProgressDialog extends Dialog {
	private TextView message;

	private MyProgressDialog(Context context) {
		super(context, R.style.Custom);
		setContentView(R.layout.unit_progress_dialog);
		message = (TextView) findViewById(R.id.unit_progress_message);
	}

	public static MyProgressDialog createDialog(Context context) {
		return new MyProgressDialog(context);
	}

	public MyProgressDialog setMessage(String text) {
		message.setText(text);
		// Both null and "" hide the text line, so the spinner shows alone.
		message.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		return this;
	}
}
