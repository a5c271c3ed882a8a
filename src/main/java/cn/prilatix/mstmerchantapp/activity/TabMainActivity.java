/*
 * Hosts the app's bottom tab bar as an ActivityGroup: onCreate builds a TabHost with three
 * image-indicator tabs, a native home page and two MainActivity pages fed the "order" and "my"
 * URLs from ConfigProvider, then selects the tab named by the launching intent. The tab change
 * listener swaps each indicator between its normal and highlighted icon and records the selected
 * tab id in AppConstants.th_TabMainStr. A one-shot timer starts an UpdateManager version check one
 * second after creation, and onDestroy cancels it. Every onResume renews the stored login when the
 * user is logged in.
 */
package cn.prilatix.mstmerchantapp.activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;

import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.custom.AccountDBTask;
import cn.prilatix.mstmerchantapp.custom.UserLoginDelay;
import cn.prilatix.mstmerchantapp.kit.AppConstants;
import cn.prilatix.mstmerchantapp.kit.ConfigProvider;
import cn.prilatix.mstmerchantapp.kit.Tool;
import cn.prilatix.mstmerchantapp.kit.UpdateManager;

import java.util.Timer;
import java.util.TimerTask;

public class TabMainActivity extends ActivityGroup{
	
	private ImageView home;
	private ImageView cart;
	private ImageView mine;
	private ImageView openshop;
	private ImageView shop;
	private TabHost tabs;
	/**
	 * One-shot daemon timer for the delayed update check, created in onCreate and cancelled in
	 * onDestroy.
	 */
	private Timer timer;
	Intent intentHome = new Intent();

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		
		
		//updateapp
				timer = new Timer(true);
				// Created on the main thread inside onCreate, so handleMessage and the
				// UpdateManager check run on the UI thread even though the timer thread sends the
				// message; any exception from the check is printed and swallowed.
				Handler handler = new Handler(){
					public void handleMessage(Message msg){
						switch(msg.what){
							case 1:
								try{
									UpdateManager updateManager = new UpdateManager(TabMainActivity.this);  
									updateManager.checkVersion();  
									
								}catch(Exception e){
									e.printStackTrace();
								}
								break;
						}
						super.handleMessage(msg);
					}
				};	

			// Runs once, 1000 ms after onCreate, on the timer's daemon thread, unless onDestroy
			// cancels the timer first. It only posts message 1 and does no UI work itself.
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// 需要做的事:发送消息
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};
			//啟動定時器
			timer.schedule(task, 1*1000);
		
		
		
		//originalview
		tabs=null;
		tabs = (TabHost) findViewById(R.id.tabhost_footer2);
		tabs.setup(this.getLocalActivityManager());
		// Registered before any tab is added, so the first addTab, which makes tab 0 current,
		// already shows the highlighted home icon.
		tabs.setOnTabChangedListener(TabChangeListener);
		//首页
		home=new ImageView(this);
		home.setImageDrawable(getResources().getDrawable(R.drawable.home_page_icon));
		// Padding is 8 dp on the left, top and right and 5 dp at the bottom, converted to pixels
		// for this screen's density; the other two tabs use the same values.
		home.setPadding(Tool.dp2px(this, 8), Tool.dp2px(this, 8), Tool.dp2px(this, 8), Tool.dp2px(this, 5));
		TabHost.TabSpec homeSpec=tabs.newTabSpec("home");
		homeSpec.setIndicator(home);
		Intent homeIntent = new Intent();
		homeIntent.setClass(this, HomePagerActivity.class);
		homeIntent.putExtra("isMainTab", true);
		homeIntent.putExtra("titleStr", "首页");
		homeIntent.putExtra("headerType", "lable");
		homeIntent.putExtra("footerType", "visiable");
		homeSpec.setContent(homeIntent);
		tabs.addTab(homeSpec);
		//订单
		
		cart=new ImageView(this);
		cart.setImageDrawable(getResources().getDrawable(R.drawable.order_form_icon));
		cart.setPadding(Tool.dp2px(this, 8), Tool.dp2px(this, 8), Tool.dp2px(this, 8), Tool.dp2px(this, 5));
		TabHost.TabSpec cartSpec=tabs.newTabSpec("cart");
		cartSpec.setIndicator(cart);
		Intent orderIntent = new Intent();
		orderIntent.setClass(this,MainActivity.class);
		orderIntent.putExtra("isMainTab", true);
		orderIntent.putExtra("headerType", "lable");
		orderIntent.putExtra("footerType", "visiable");
		// The order tab and the openshop tab both host MainActivity. They differ only in the URL
		// key passed to ConfigProvider ("order" against "my") and in openshop's isShowHeaderLine
		// set to false.
		orderIntent.putExtra("url",ConfigProvider.getConfigUrl("order"));
		cartSpec.setContent(orderIntent);
		tabs.addTab(cartSpec);
		
		
		
		//开店
		
		openshop=new ImageView(this);
		openshop.setImageDrawable(getResources().getDrawable(R.drawable.user_center_icon));
		openshop.setPadding(Tool.dp2px(this, 8), Tool.dp2px(this, 8), Tool.dp2px(this, 8), Tool.dp2px(this, 5));
		TabHost.TabSpec openshopSpec=tabs.newTabSpec("openshop");
		openshopSpec.setIndicator(openshop);
		Intent openshopIntent = new Intent();
		openshopIntent.setClass(this,MainActivity.class);
		openshopIntent.putExtra("isMainTab", true);
		openshopIntent.putExtra("headerType", "lable");
		openshopIntent.putExtra("footerType", "visiable");
		openshopIntent.putExtra("isShowHeaderLine", false);
		openshopIntent.putExtra("url",ConfigProvider.getConfigUrl("my"));
		openshopSpec.setContent(openshopIntent);
		tabs.addTab(openshopSpec);

		
		
		Bitmap tabBackBitmap=null;
		tabBackBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.footer_tabback);
		BitmapDrawable bgbd=new BitmapDrawable(getResources(), tabBackBitmap);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Tiles the footer image horizontally so it fills the full tab-bar width on any screen
		// size.
		bgbd.setTileModeX(Shader.TileMode.REPEAT);
		bgbd.setDither(true);
		// setBackground exists only from API 16 (Jelly Bean); older devices fall back to the
		// deprecated setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		tabs.getTabWidget().setBackground(bgbd);
		}
		else
		{
			tabs.getTabWidget().setBackgroundDrawable(bgbd);	
		}
		

		
		Intent intent=getIntent();
		// A caller may pass "tabindex" to open a given tab: 0 is home, 1 orders, 2 openshop.
		// Without it the home tab stays selected, and TabHost ignores an index outside 0..2.
		int tab_index=intent.getIntExtra("tabindex", 0);
		tabs.setCurrentTab(tab_index);
	
	}
	
	@Override
	protected void onResume()
	{
		//判断用户登录是否过期：
		RefrshLogin();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cancelling keeps the update check from firing if the activity is destroyed within the
		// first second.
		timer.cancel();
		super.onDestroy();
	}
	
	private void RefrshLogin() {
		// Only a logged-in user is refreshed; the name and token come from the stored account bean
		// and are handed to UserLoginDelay.delayLogin.
		if(Tool.isLogin())
		{
			String username = AccountDBTask.getAccountBean().getUser().getUserName();
			String usertoken = AccountDBTask.getAccountBean().getAccessToken();
			UserLoginDelay loginDelay = new UserLoginDelay(this, username, usertoken);
			loginDelay.delayLogin();
		}
	}

	
	 /**
	  * Runs on every tab switch. currentView is the indicator of the newly selected tab, and the
	  * loop gives it the highlighted icon chosen by tabId. It resets every other indicator to its
	  * normal icon by position, so indices 0, 1 and 2 must match the order in which onCreate adds
	  * the tabs. Example: switching to "cart" sets index 1 to order_form_icon_click, and indices 0
	  * and 2 to home_page_icon and user_center_icon.
	  */
	 private  TabHost.OnTabChangeListener TabChangeListener = new TabHost.OnTabChangeListener() {
		private boolean isMainTab ;
		public void onTabChanged(String tabId) {
			int count = tabs.getTabWidget().getTabCount();
			final ImageView currentView = (ImageView) tabs.getCurrentTabView();
			for(int i = 0; i<count;i++){
				if (tabs.getCurrentTab()== i) {
					currentView.setEnabled(true);
					if (tabId.equals("home")) {
						isMainTab = false;
						currentView.setImageResource(R.drawable.home_page_icon_click);
						AppConstants.th_TabMainStr="home";
					}else if (tabId.equals("cart")) {
						isMainTab = false;
						currentView.setImageResource(R.drawable.order_form_icon_click);
						AppConstants.th_TabMainStr="cart";
					}
					else if (tabId.equals("openshop"))
					{
						isMainTab = true;
						currentView.setImageResource(R.drawable.user_center_icon_click);
						AppConstants.th_TabMainStr="openshop";	
					}
				}else {
					// getChildTabViewAt gives null for an index with no child view, and such an
					// index is skipped.
					if (tabs.getTabWidget().getChildTabViewAt(i)!= null) {
						ImageView nofocusImage = (ImageView) tabs.getTabWidget().getChildTabViewAt(i);
						int nofocus = 0;
						switch (i) {
							case 0:
								nofocus = R.drawable.home_page_icon;
								break;
							case 1:
								nofocus = R.drawable.order_form_icon;
								break;
							case 2:
								nofocus = R.drawable.user_center_icon;
								break;
							default:
								break;
						}
						nofocusImage.setImageResource(nofocus);
						nofocusImage.setEnabled(true);
					}
				}
			}
		}
	 };

}
