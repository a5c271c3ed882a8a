/*
 * Runs a QR code check in the background and reports failures on the calling activity.
 * onPreExecute links the retained ProgressFragment1 to this task and shows it when isLogin is
 * true. doInBackground hands the work to QcodeDao.resultCode. onPostExecute or onCancelled then
 * hides the dialog and may show a toast. The activity is held only weakly, so each UI step first
 * checks that it is still there.
 */
package cn.prilatix.mstmerchantapp.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.kit.MyAsyncTask;
import cn.prilatix.mstmerchantapp.kit.Tool;

import java.lang.ref.WeakReference;

public class QcodeTask extends MyAsyncTask<Void, Void, String[]> {
	/**
	 * Held weakly so that a finished or rotated activity can be collected while the request is
	 * still running.
	 */
	private WeakReference<Activity> mActivityWeakReference;
	private CustormException e;
	private String qrcode;
	private String ttoken;
	private String showid;
	private String storeUserToken;

	/**
	 * Each task gets its own dialog instance, and it is shown only in login mode.
	 */
	private ProgressFragment1 progressFragment = ProgressFragment1.newInstance();
	private Activity m_activity;
	private String id;
	private boolean isLogin = false;

	public QcodeTask(boolean isLogin, Activity activity, String qrcode, String ttoken, String showid, String storeUserToken) {
		mActivityWeakReference = new WeakReference<Activity>(activity);
		this.isLogin = isLogin;
		this.qrcode = qrcode;
		this.ttoken = ttoken;
		this.showid = showid;
		this.storeUserToken = storeUserToken;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Linked before the dialog is shown, so that cancelling the dialog can reach this task.
		progressFragment.setAsyncTask(this);
		final Activity activity = mActivityWeakReference.get();
		if (activity != null) {
			if (isLogin) {
				progressFragment.show(activity.getFragmentManager(), "");
			}
		}
	}

	@Override
	protected String[] doInBackground(Void... voids) {
		try {
			QcodeDao qcodeDao = new QcodeDao(qrcode, ttoken, showid, storeUserToken);
			return qcodeDao.resultCode();
		} catch (CustormException e) {
			this.e = e;
			e.printStackTrace();
		}
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCancelled(String[] result) {
		super.onCancelled(result);
		// Dismissed with state loss allowed, because the activity may already have saved its
		// state.
		if (progressFragment != null) {
			progressFragment.dismissAllowingStateLoss();
		}
		final Activity activity = mActivityWeakReference.get();
		if (activity != null) {
			if (e != null) {
				Tool.ShowToast(activity, e.getError(), Toast.LENGTH_SHORT, Tool.setGravity_center);
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPostExecute(String[] results) {
		super.onPostExecute(results);
		// isAdded is false when the dialog was never shown, which is the case when isLogin is
		// false.
		if (progressFragment != null && progressFragment.isAdded()) {
			progressFragment.dismissAllowingStateLoss();
		}
		final Activity activity = mActivityWeakReference.get();
		if (activity == null) {
			return;
		}
		// A non-null result whose code is not "1" goes to the switch below. The exception toast
		// appears only when resultCode threw and results is null.
		if (results == null || !(results[0].equals("1"))) {//验证失败
			String timeout = activity.getResources().getString(R.string.timeout);
			if (results != null) {
				// Switched on as text, so a code that is "" or not numeric passes through.
				switch (results[0]) {

				}
			} else if (e != null) {
				Tool.ShowToast(activity, e.getError(), Toast.LENGTH_SHORT, Tool.setGravity_center);
			}
		}
	}

	@SuppressLint("NewApi")
	public static class ProgressFragment1 extends DialogFragment {
		private MyAsyncTask asyncTask = null;

		// 最新的创建fragment的方式。
		public static ProgressFragment1 newInstance() {
			ProgressFragment1 frag = new ProgressFragment1();
			// A retained instance keeps asyncTask across configuration changes.
			frag.setRetainInstance(true);
			Bundle args = new Bundle();
			frag.setArguments(args);
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ProgressDialog progressDialog = new ProgressDialog(getActivity());
			progressDialog.setIndeterminate(false);
			progressDialog.setMessage(this.getString(R.string.signIn));
			// A cancelable dialog lets the user back out. That calls onCancel, which cancels the
			// linked task.
			progressDialog.setCancelable(true);
			return progressDialog;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// 停止异步操作。
			if (asyncTask != null) {
				asyncTask.cancel(true);
			}
			super.onCancel(dialog);
		}

		void setAsyncTask(MyAsyncTask asyncTask) {
			this.asyncTask = asyncTask;
		}
	}
}
