/*
 * Splash screen that shows the start image for two seconds and then routes the user. A logged-in
 * user goes to TabMainActivity while a background thread copies the stored access token into the
 * request cookie map; everyone else goes to MstLoginActivity. onCreate starts the config task and
 * a thread that uploads device log data, then posts a delayed message whose handling does the
 * navigation; onDestroy removes that message. Other helpers fetch a server-supplied splash image
 * and background through a handler and worker threads, and check login expiry on a timer before
 * routing.
 */
package cn.prilatix.mstmerchantapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.custom.AccountBean;
import cn.prilatix.mstmerchantapp.custom.AccountDBTask;
import cn.prilatix.mstmerchantapp.custom.InitConfigTask;
import cn.prilatix.mstmerchantapp.custom.LogUtility;
import cn.prilatix.mstmerchantapp.custom.MobileLogBean;
import cn.prilatix.mstmerchantapp.custom.MobileLogTask;
import cn.prilatix.mstmerchantapp.custom.UserSPTask;
import cn.prilatix.mstmerchantapp.kit.AsyncHttpRequest;
import cn.prilatix.mstmerchantapp.kit.ConfigProvider;
import cn.prilatix.mstmerchantapp.kit.MyAsyncTask;
import cn.prilatix.mstmerchantapp.kit.Tool;
import cn.prilatix.mstmerchantapp.start.HttpUtil;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {
	private RelativeLayout r_welcome;
	private ImageView l_welcome;
	/**
	 * Bundled start image, also used as the placeholder while a downloaded splash image loads or
	 * when it fails.
	 */
	private final int startImg=R.drawable.app_start;
	private  InitConfigTask initConfigTask;
	/**
	 * Delay in milliseconds before leaving the splash screen, used by both the handler path and
	 * startTimer.
	 */
	private final int TIMING = 2000;
	/**
	 * Shared codes: CONFIGINT selects the device log in MyThread and the image download in
	 * downloadHandler; IMAGEINT selects navigation in handler and the cookie setup in MyThread.
	 */
	private final int CONFIGINT=0;
	private final int IMAGEINT=1;
	protected  ImageLoader imageLoader;
	private DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appstart);
		r_welcome=(RelativeLayout)findViewById(R.id.r_welcome);
		l_welcome=(ImageView)findViewById(R.id.l_welcome);
		l_welcome.setImageResource(startImg);
		
		
		initConfigTask=new InitConfigTask(this);
		// Queued first on the serial executor, so the device log below finds the clientinfo address.
		initConfigTask.executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR);
		
		// CONFIGINT sends the device log off the UI thread.
		new MyThread(CONFIGINT).start();	
		
		startHandler();
		
	}

	/**
	 * The message goes to handler, created on the main thread, so navigation runs on the UI thread
	 * 2000 ms after onCreate unless onDestroy removes it first.
	 */
	private void startHandler() {
		Message message = new Message();
		message.what = IMAGEINT;
		handler.sendMessageDelayed(message, TIMING);
	}	
	private void initConfig() {
		try {
			Looper.prepare();
			
			// get() blocks this worker thread until the config task returns its string array. A
			// first element of "success", or a null array, leads to ThreadRun(0) and the
			// splash-image download; any other result does nothing.
			String result[] = initConfigTask.executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR).get();
			Looper.loop();
			if(result != null){
				if (result[0] != null && result[0].equals("success")) {
					ThreadRun(0);
				}
			}else{
				ThreadRun(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Whichever branch runs, this activity finishes, so Back does not return to the splash
			// screen.
			if(Tool.isLogin())
			{
				new MyThread(IMAGEINT).start();
			    Intent intent = new Intent(WelcomeActivity.this, TabMainActivity.class);
			    startActivity(intent);
			    WelcomeActivity.this.finish();
			}
			else
			{
				Intent intent = new Intent(WelcomeActivity.this, MstLoginActivity.class);
				startActivity(intent);
				WelcomeActivity.this.finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending navigation message so a splash screen closed within two seconds does
		// not start the next activity.
		handler.removeMessages(IMAGEINT);
	}

	
	/**
	 * 取啟動畫面
	 */
	private void downloadImager()
	{
		// Asks the lifeimgs endpoint for the splash image with apptype 1. The response handler is
		// created here, so when downloadHandler calls this on the main thread the callbacks can
		// update views.
		String url = ConfigProvider.getConfigUrl("lifeimgs");
		
		RequestParams params = new RequestParams();
		params.put("apptype", "1");
		HttpUtil.get(url, params,  new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
				JSONObject json = null;
				try {
					json = new JSONObject(new String(responseBody,"UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A body that is not valid JSON leaves json null, and the response is ignored.
				if (json == null) {
					return;
				}
				
				
				String[] result = new String[4];
				result[0] = json.optString("result");
				// A result of "1" means a picture is available: its url is shown in l_welcome, and
				// a valid color value only switches on the fixed background. Any other result
				// shows the server's "des" text as a toast.
				if(json.optString("result").equals("1")){
					result[1] = json.optString("url");  //图片的地址
					result[2] = json.optString("color"); //系统背景主色
					if(result[2] != null && Tool.isColorValue(result[2])){
						int color = Color.parseColor("#f3f3f0");//目前限定系统显色
						r_welcome.setBackgroundColor(color);
					}
					//下载图片
					imageLoader=ImageLoader.getInstance();
					// The loader is initialised on each successful response before displayImage,
					// which needs a configured loader.
					imageLoader.init(ImageLoaderConfiguration.createDefault(WelcomeActivity.this));
					options = new DisplayImageOptions.Builder()
			        .showImageOnLoading(startImg) //设置图片在下载期间显示的图片
			        .showImageForEmptyUri(startImg)//设置图片Uri为空或是错误的时候显示的图片
			        .showImageOnFail(startImg)  //设置图片加载/解码过程中错误时候显示的图片
			        .cacheInMemory(true)//设置下载的图片是否缓存在内存中
			        .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
			        .build();//创建配置过得DisplayImageOption对象
					imageLoader.displayImage(result[1], l_welcome, options);
				}else{
					result[1] = json.optString("des");
					ToastUtil.showToast(WelcomeActivity.this, result[1]);
								}
			}
			
			// Network and HTTP failures are ignored, leaving the bundled start image in place.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				
			}
		});
	}
	
	/**
	 * The task runs once on the timer's thread after TIMING ms and cancels the timer itself.
	 */
	private void startTimer() {
		Timer timer = new Timer();
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				if(Tool.isLogin())
				{

					Date date = new Date(System.currentTimeMillis());
					String exitTime = AccountDBTask.getAccountBean().getExpiryDate();
					// The stored expiry is compared as a string with the current time in seconds,
					// and a result of zero or less counts as expired. For example, "1000" against
					// "1500" gives a negative value, so the account and the saved user are deleted
					// and the login screen opens.
					if(exitTime.compareTo(date.getTime()/1000+"")<=0){
						// Looper.prepare lets the toast be shown from this timer thread, which has
						// no looper of its own.
						Looper.prepare();
						Tool.ShowToast(WelcomeActivity.this, "登录已过期，请重新登录", 3000, Tool.setGravity_center);
						//作删除用户登录信息
						AccountBean accountBean = AccountDBTask.getAccountBean();
						AccountDBTask.deleteAccount(accountBean);
						UserSPTask.deleteUser();
						Intent intent = new Intent(WelcomeActivity.this, MstLoginActivity.class);
					    startActivity(intent);
					    WelcomeActivity.this.finish();
						Looper.loop();
					}else{
						Intent intent = new Intent(WelcomeActivity.this, TabMainActivity.class);
					    startActivity(intent);
					    WelcomeActivity.this.finish();
					}
				}
				else
				{
					Intent intent = new Intent(WelcomeActivity.this, MstLoginActivity.class);
					startActivity(intent);
					WelcomeActivity.this.finish();
				}

			}
		};
		timer.schedule(tt, TIMING);
	}

	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case CONFIGINT: 
				downloadImager();
				break;
				

			}
		}
	
	};
	/**
	 * Starts a throwaway thread. Flag 0 posts CONFIGINT to downloadHandler so downloadImager runs
	 * on the main thread, and flag 1 runs initConfig off the UI thread. Other flags do nothing,
	 * and exceptions are printed.
	 */
	public void ThreadRun(final int flag, final String... params) {
		new Thread() {
			@Override
			public void run() {
				Message msg = null;
				try {
					switch (flag) {
					case 0 :
						msg = new Message();
						msg.what = CONFIGINT;
						downloadHandler.sendMessage(msg);
						break;
					case 1 : 
						initConfig();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * Worker thread that does the single job chosen by code; an unknown code does nothing.
	 */
	class MyThread extends Thread {
		private int code;

		public MyThread(int code) {
			this.code = code;
		}

		@Override
		public void run() {
			super.run();
			switch (code) {
			case CONFIGINT:
				// The log bean is built on this thread, while the upload itself is queued on the
				// serial executor.
				MobileLogBean mobileLogBean = LogUtility.getMobileLog(WelcomeActivity.this);
				MobileLogTask mobileLogTask = new MobileLogTask(mobileLogBean);
				mobileLogTask.executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR);
				break;
			case IMAGEINT:				
				if(Tool.isLogin()){
					Tool.decoderBase64(AccountDBTask.getAccountBean().getUser().getUserName());
					String cookieUserToken= AccountDBTask.getAccountBean().getAccessToken();
					// Puts the saved access token into the shared cookie map under "token"; this
					// only happens when logged in, so a logged-out user adds no entry.
					AsyncHttpRequest.preCookieMap.put("token",cookieUserToken);
				}
				break;
			}
		}
	}
}
