/*
 * Scans ticket QR codes with the camera and checks them against the server for the show in the
 * "showid" intent extra. onResume opens the camera through CameraManager once the preview surface
 * exists, and CaptureActivityHandler then sends decoded codes to handleDecode. handleDecode checks
 * the code's format and runs a QcodeTask, and setTicketInfo shows the result in an overlay with a
 * sound. overlayHandler hides the overlay after a delay, or a touch hides it sooner, and either
 * way scanning restarts. Film details load when the activity is created and load again whenever a
 * connectivity broadcast finds the network available.
 */
package cn.prilatix.mstmerchantapp.zxing;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.custom.AccountDBTask;
import cn.prilatix.mstmerchantapp.custom.BaseActivity;
import cn.prilatix.mstmerchantapp.custom.GetFilmInfoTask;
import cn.prilatix.mstmerchantapp.custom.QcodeTask;
import cn.prilatix.mstmerchantapp.kit.AppConstants;
import cn.prilatix.mstmerchantapp.kit.MyAsyncTask;
import cn.prilatix.mstmerchantapp.kit.NetWorkUtil;
import cn.prilatix.mstmerchantapp.kit.Tool;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

/**
 * CaptureActivity	二维码扫描类
 */

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

	/**
	 * The decode handler; it is null while paused, so every use checks for null, and initCamera
	 * builds a new one after onPause has cleared it.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	private ImageButton openFlashLight ;
	/**
	 * Tracks whether the preview surface exists, which decides whether onResume opens the camera
	 * at once or waits for surfaceCreated.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private TextView filmName ,filmPlayMedio , filmStratTime ,scanSuccessOrFail  ;
	private TextView filmTicketCount ;
	private ImageView backerButton , scanSuccessOrFailImage ;
	private FrameLayout scanLayout ;

	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	
	AlertDialog.Builder builder; 
	private static final float BEEP_VOLUME = 0.10f;
	private static final long VIBRATE_DURATION = 200L;
	String showid = null;
	/**
	 * Written by the background thread in reloadFilmInfo and read on the main thread by mHandler:
	 * [0] is the status ("1" means success), [1] the film name, [2] the play medium and [3] the
	 * start time.
	 */
	private String[] results ;
	
	private Camera camera;
	/**
	 * Holds the result sound from successOrFailContent; it is separate from mediaPlayer, which
	 * plays only the scan beep.
	 */
	private MediaPlayer mPlayer = null ;
	
	Intent resultIntent = new Intent();
	Bundle bundle = new Bundle();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.camera);
		
		// CameraManager must be set up before onResume, because initCamera calls
		// CameraManager.get().
		AppConstants.m_MainActivity.add(this);
		CameraManager.init(getApplication());
		initView();
	}
	
	private void initView(){
		showid=this.getIntent().getStringExtra("showid");
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		openFlashLight = (ImageButton) findViewById(R.id.openFlashLight);
		filmName = (TextView) findViewById(R.id.Filmname);
		filmTicketCount = (TextView) findViewById(R.id.FilmCount);
		filmPlayMedio = (TextView) findViewById(R.id.playMedio);
		filmStratTime = (TextView) findViewById(R.id.filmStratTime);
		scanSuccessOrFail = (TextView) findViewById(R.id.scanSucces);
		backerButton = (ImageView) findViewById(R.id.backer);
		scanSuccessOrFailImage = (ImageView) findViewById(R.id.ScanSuccessOrFailImage);
		scanLayout = (FrameLayout) findViewById(R.id.scanLayout);
		
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.Prompt));
		builder.setCancelable(false);
		getFilmInfo(); 
		
		IntentFilter filter = new IntentFilter();  
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  
		// This receiver stays registered until onDestroy unregisters it.
		registerReceiver(NetworkReceiver, filter);
	}

	private void reloadFilmInfo(){
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					GetFilmInfoTask getFilmInfoTask = new GetFilmInfoTask(CaptureActivity.this , showid);
					try {
						// get() blocks this worker thread, not the UI thread, until the task ends;
						// on ExecutionException results keeps its earlier value, and message 1 is
						// still sent.
						results = getFilmInfoTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, new Void[0]).get();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}
					Message message = new Message();
					message.what = 1 ;
					mHandler.sendMessage(message);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		});
		mThread.start();
	}
	
	/**
	 * Created as a field, so it runs on the main thread and can touch views; it ignores msg.what
	 * and only applies results when the status is "1".
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (results != null && results[0].equals("1")){
				filmName.setText(results[1].trim());
				filmStratTime.setText(results[3].trim());
				filmPlayMedio.setText(results[2].trim());
			}
		}
	};
	
	private BroadcastReceiver NetworkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {  
			if(Tool.NetworkAvailable(CaptureActivity.this)){
				reloadFilmInfo();
			}
		}
	};
	
	private void getFilmInfo() {
		//加载影院信息
		GetFilmInfoTask getFilmInfoTask = new GetFilmInfoTask(this , showid){
			@Override
			protected void onPostExecute(String[] results) {
				super.onPostExecute(results);
				if (results != null && results[0].equals("1"))
				{
					filmName.setText(results[1].trim());
					filmStratTime.setText(results[3].trim());
					filmPlayMedio.setText(results[2].trim());
				}
			}
		};
		// Loads in the background; onPostExecute fills in the film.
		getFilmInfoTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}


	@Override
	protected void onResume() {
		super.onResume();
		openFlashLight.setSelected(false);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		
		// When resuming with a surface that still exists, surfaceCreated will not fire again, so
		// the camera is opened here; otherwise the callback opens it later.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// Null formats and charset are passed on to CaptureActivityHandler by initCamera.
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate ringer modes turn the beep off, but vibrate is set to true on every
		// resume regardless.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
		
		backerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish() ;
			}
		});
		openFlashLight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//检查是否支持闪光灯
				if (!(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))){
					Tool.ShowToast(CaptureActivity.this, getResources().getString(R.string.YouPhoneNotFlash) , 3000, Tool.setGravity_center);
				}else {
					// The button's selected state records whether the light is on; onResume resets
					// it to off.
					if(!openFlashLight.isSelected()){
						CameraManager.get().OpenLightOn() ;
						openFlashLight.setSelected(true);
					}else {
						openFlashLight.setSelected(false);
						CameraManager.get().CloseLightOff() ;
					}
				}
				
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// Stops decoding before closeDriver releases the camera; clearing the field makes
			// initCamera build a new handler on the next resume.
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
		// Removes the pending auto-hide so it cannot run while paused.
		overlayHandler.removeMessages(1) ;
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		// camera is set only by Mythread; the scanner preview itself is released through
		// CameraManager.closeDriver in onPause.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		overlayHandler.removeMessages(1) ;
		super.onDestroy();
		unregisterReceiver(NetworkReceiver); 
	}



	
	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		String resultString = result.getText();
		if (NetWorkUtil.isNetConnected(CaptureActivity.this)) {
			// Only text that contains "|" and is not just "|" is split; anything else counts as an
			// invalid code, "10006".
			if (!(TextUtils.isEmpty(resultString)) && resultString.length() > 0 && resultString.contains("|") && !(resultString.equals("|"))  ) {
				String[] array = Tool.SplitS(resultString, "\\|");
				String Qcode= (array[0]==null?"":array[0]); 
				String Tcode=(array[1]==null?"":array[1]); 
				// The text passes only as a 32-character part, "|", then a 6-character part; for
				// example, a 32-char code plus "|123456" is sent to the server, while a 5-digit
				// second part gives "10006".
				if (Qcode.length()==32 && Tcode.length()==6) {
					String storeUserToken = AccountDBTask.getAccountBean().getAccessToken() ;
					QcodeTask qt = new QcodeTask(false, CaptureActivity.this,Qcode,Tcode,showid,storeUserToken){
						@Override
						protected void onPostExecute(String[] results) {
							super.onPostExecute(results);
							if (results != null && results[0].equals("1"))
							{
								String filmName = results[1].toString();
								String filmCount = results[2].toString();
								setTicketInfo(filmCount  , true);
							}else {
								// On failure, results[0] is the status code used to choose the message
								// and sound; with no answer at all it is "", a plain failure.
								setTicketInfo(results == null ? "" : results[0] , false) ;
							}
						}
					};
					// Clears the old count while the check runs.
					filmTicketCount.setText("");
					// The ticket is checked in the background; onPostExecute shows the result.
					qt.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				}else {		//这里只是判断返回的数据是不是正确二维码
					setTicketInfo("10006" , false) ;
				}
			}else {
				setTicketInfo("10006" , false) ;
			}
		}else {
			Tool.ShowToast(CaptureActivity.this, getResources().getString(R.string.PleaseCheckNetWork) , 3000, Tool.setGravity_center);
			// The overlay is not shown here, so the preview is restarted straight away to keep
			// scanning.
			if (handler != null) {
				handler.sendEmptyMessage(R.id.restart_preview);
			}
		}
	}
	
	
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	
	
	/**
	 * On success, filmCount is the ticket count and is shown with "张" after it; on failure it is a
	 * status code. Both paths show the overlay, make it dismiss on touch and schedule the
	 * auto-hide.
	 */
	private void setTicketInfo(String filmCount ,boolean success){
		if(success){
			successOrFailContent(filmCount , success) ;
			filmTicketCount.setText(filmCount+"张") ;
			scanLayout.setOnTouchListener(new LayoutOnclickLs());
			setViews();
		}else{
			filmTicketCount.setText("") ;
			successOrFailContent(filmCount , success) ;
			// Only codes 10005, 10006, 10007 and 10009 get their own message; any other code
			// leaves the count text empty.
			if (filmCount.equals("10005") ){
				filmTicketCount.setText(getResources().getString(R.string.YouLoginNumberIsOutLogin));
			}else if (filmCount.equals("10006") ){
				filmTicketCount.setText(getResources().getString(R.string.NoRecoverQcode));
			}else if (filmCount.equals("10007") ){
				filmTicketCount.setText(getResources().getString(R.string.FilmTicketOverTime));
			}else if (filmCount.equals("10009") ){
				filmTicketCount.setText(getResources().getString(R.string.AfterScann));
			}
			scanLayout.setOnTouchListener(new LayoutOnclickLs());
			setViews();
		}
	}
	
	private void successOrFailContent(String filmCount , boolean success ) {
		// Releases the previous result sound first, so that only one plays at a time.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		// Checked first, so the code branches below run only when Tool.isNumberValue rejects the
		// value; when it accepts, sound entry value minus one is used, e.g. "2" plays
		// AppConstants.sound[1].
		if (Tool.isNumberValue(filmCount) ) {
			mPlayer = MediaPlayer.create(this, AppConstants.sound[Integer.parseInt(filmCount)-1]);
			scanSuccessOrFailImage.setVisibility(View.VISIBLE);
			scanSuccessOrFail.setVisibility(View.VISIBLE);
		}else if (filmCount.equals("10005") ){
			
			scanSuccessOrFailImage.setVisibility(View.VISIBLE);
			scanSuccessOrFail.setVisibility(View.VISIBLE);
		}else if (filmCount.equals("10006")) {
			// For 10006 the sound plays, but the image and status text are hidden.
			mPlayer = MediaPlayer.create(this, R.raw.scanfail_wuxiao);
			scanSuccessOrFailImage.setVisibility(View.GONE);
			scanSuccessOrFail.setVisibility(View.GONE);
		}else if (filmCount.equals("10007")) {
			mPlayer = MediaPlayer.create(this, R.raw.scanfail_wucipiao);
			scanSuccessOrFailImage.setVisibility(View.VISIBLE);
			scanSuccessOrFail.setVisibility(View.VISIBLE);
		}else if (filmCount.equals("10009")) {
			mPlayer = MediaPlayer.create(this, R.raw.scanfail_yijian);
			scanSuccessOrFailImage.setVisibility(View.VISIBLE);
			scanSuccessOrFail.setVisibility(View.VISIBLE);
		}else {
			mPlayer = MediaPlayer.create(this, success?R.raw.success:R.raw.successfail);
			scanSuccessOrFailImage.setVisibility(View.VISIBLE);
			scanSuccessOrFail.setVisibility(View.VISIBLE);
		}
		
		if(mPlayer != null){
			mPlayer.start();
		}
		scanLayout.setVisibility(View.VISIBLE);
		scanSuccessOrFailImage.setImageResource(R.drawable.ic_launcher);
		scanSuccessOrFail.setText(success?getResources().getString(R.string.ScanSuccess):getResources().getString(R.string.ScanFail));
	}
	
	private void setViews(){
		// The overlay stays for the user's dialog show time in seconds, which defaults to "3" when
		// empty; e.g. "5" gives a delay of 5000 ms.
		String showTime=AccountDBTask.getAccountBean().getUser().getDialogShowTime().toString();
		if(TextUtils.isEmpty(showTime)){
			showTime="3";
		}
		Message msgs = new Message();
		msgs.what=1;
		overlayHandler.sendMessageDelayed(msgs, Integer.parseInt(showTime)*1000);
	}
	
	private Handler overlayHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The overlay may already have been closed by a touch; the preview is restarted
				// only if it is still visible, so decoding does not restart twice.
				if(scanLayout.getVisibility()==View.VISIBLE){
					scanLayout.setVisibility(View.GONE);
					if (handler != null) {
						handler.sendEmptyMessage(R.id.restart_preview);
					}
				}
				// The touch listener is removed after every hide, and setTicketInfo adds a new one
				// for the next result.
				scanLayout.setOnTouchListener(null);
				break;
			}
		}
	};
	
	class LayoutOnclickLs implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
				
				case	MotionEvent.ACTION_DOWN:
						// A touch cuts off any result sound still playing.
						if(mPlayer != null){
							mPlayer.stop() ;
							mPlayer.release() ;
							mPlayer = null ;
						}
						if(scanLayout.getVisibility()== View.VISIBLE){
							// Removing the pending message stops the timer from hiding the overlay
							// and restarting the preview a second time.
							overlayHandler.removeMessages(1) ;
							scanLayout.setVisibility(View.GONE);
							if (handler != null) {
								handler.sendEmptyMessage(R.id.restart_preview);
							}
						}else {
							scanLayout.setOnTouchListener(null);
						}
						break ;
			}
			// Returning false leaves the touch unconsumed, so other handlers still see it.
			return false;
		}
		
	}
	


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag ;
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
			// A pending auto-hide could otherwise run after finish().
			overlayHandler.removeMessages(1) ;
			flag = true ;
		}else {
			flag = super.onKeyDown(keyCode, event) ;
		}
		return flag;
	}
	
	
	private void ShowDialog(int resId){
		// builder is shared and not cancelable, so the dialog closes only through OK, which ends
		// the activity.
		builder.setMessage(resId);
		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.create().show();
	}




	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (Exception e) {
			// If the camera cannot be opened, no decode handler is created and the dialog ends the
			// activity.
			ShowDialog(R.string.nopermission_of_carmear);
			e.printStackTrace();
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard opens the camera only once for each surface; surfaceDestroyed clears it.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}
	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	
	
	private void initBeepSound() {
		// The beep player is built only once for the activity, and only when beeping is enabled at
		// that resume.
		if (playBeep && mediaPlayer == null) {
			// 提示音走音乐音频流
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// The descriptor can be closed once setDataSource has it.
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// A failed load leaves the player null, so playBeepSoundAndVibrate plays no beep.
				mediaPlayer = null;
			}
		}
	}

	private boolean vibrate;

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Vibrates for VIBRATE_DURATION, 200 ms, on each decode.
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Seeking back to the start lets the same prepared player play the beep again on the
			// next scan.
			mediaPlayer.seekTo(0);
		}
	};
		
	class Mythread extends Thread{
		@Override
		public void run() {
			super.run();
				// Opens the camera only when none is held; onDestroy releases it.
				if (camera == null) {
					camera = Camera.open();
				}
		}
	}

}
