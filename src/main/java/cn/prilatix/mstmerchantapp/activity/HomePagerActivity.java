/*
 * Home screen listing a merchant's open car-wash orders. onCreate shows a loading dialog, sets up
 * the header and the refreshable list, then starts two requests: GetWashListOrder for the orders
 * and GetHostEmptyInfo for the clerk record. A successful order response arrives as field strings
 * that Tool.getSplitMsg splits into one entry per order. These strings are stored through
 * WashCarsSPTask and posted as one bean to the static loadDateToService handler, whose callback
 * builds one row per order that is neither finished nor expired. Pull-to-refresh and message 2 on
 * that handler both rerun the order request. On the main tab, pressing back twice within 1.5 s
 * ends the process.
 */
package cn.prilatix.mstmerchantapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.adapter.HomePagerListViewAdapter;
import cn.prilatix.mstmerchantapp.custom.AccountBean;
import cn.prilatix.mstmerchantapp.custom.AccountDBTask;
import cn.prilatix.mstmerchantapp.custom.BaseActivity;
import cn.prilatix.mstmerchantapp.custom.ClerkBean;
import cn.prilatix.mstmerchantapp.custom.ClerkBeanSP;
import cn.prilatix.mstmerchantapp.custom.GetHostEmptyInfo;
import cn.prilatix.mstmerchantapp.custom.GetWashListOrder;
import cn.prilatix.mstmerchantapp.custom.WashCarsBean;
import cn.prilatix.mstmerchantapp.custom.WashCarsSPTask;
import cn.prilatix.mstmerchantapp.interfaces.OnTestListening;
import cn.prilatix.mstmerchantapp.kit.AppConstants;
import cn.prilatix.mstmerchantapp.kit.Tool;
import cn.prilatix.mstmerchantapp.unit.Header;
import cn.prilatix.mstmerchantapp.unit.RefreshMyListView;
import cn.prilatix.mstmerchantapp.unit.SpotsDialog;

import java.util.ArrayList;

/** 首页：显示未完成的洗车订单列表 */
@SuppressLint("HandlerLeak") 	
public class HomePagerActivity extends BaseActivity implements
		RefreshMyListView.onloadListener, RefreshMyListView.onRefreshListener,Handler.Callback {

	private RefreshMyListView listView;
	private HomePagerListViewAdapter listViewAdapter;
	private SpotsDialog spotsDialog;

	private ImageView No_Message_Icon;// 无消息图标
	/**
	 * Static; each load points it at the instance that asks, so the rows reach the screen on show
	 * (also after a logout and a new login in the same process).
	 */
	public static  Handler loadDateToService;
	/**
	 * Rows shown by the adapter. Cleared on each successful order response and refilled in
	 * handleMessage case 0.
	 */
	private ArrayList<WashCarsBean> datas = new ArrayList<WashCarsBean>();

	private boolean isRefresh = true; // 用于控制自定义listView的下拉刷新，true可以刷新，false不可以刷新
	/**
	 * Set from the "isMainTab" intent extra; only when true does back go through the double-press
	 * exit.
	 */
	private boolean isMainTab = false; // 用于判断是否是主要界面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.http_acitivty);
		// Shown before either request starts; dismissDialog closes it on both the success and the
		// failure result of the order request.
		spotsDialog = new SpotsDialog(this, "loading", R.style.Custom);
		spotsDialog.show();

		initView();
		// 服务器端获取数据
		getOrderInterface();
		//得到店员信息
		getClerkInfo();
	}
	
	// 服务器端获取最新洗车订单列表接口数据
	private void getOrderInterface() {
		
		// Handler(Callback) sends messages to this activity's boolean handleMessage on the main
		// thread. Recreating it on every load points the static field at the current instance.
		loadDateToService= new Handler(this);
		
		// The request's user id comes from the account row that the login flow stored in the local
		// database.
		final AccountBean accountBean = AccountDBTask.getAccountBean();
		// 获取用户id
		String userid = accountBean.getUser().getUserId();
		final GetWashListOrder getWashListOrder = new GetWashListOrder(this,userid);
		getWashListOrder.getWashListOrderNetWork();

		getWashListOrder.setOnTestListening(new OnTestListening() {
			@Override
			public void TestListening(int n) {
				// Any result other than ONSUCCESS hides the list and shows the empty icon.
				if (n == getWashListOrder.ONSUCCESS) {
					dismissDialog();
					//清除本地保存的数据
					WashCarsSPTask.deleteWashInfo();
					//清空listView的数据
					datas.clear();
					//得到最新的数据
					final String resultId = getWashListOrder.getResultId();
					final String resultCategory_id = getWashListOrder.getResultCategory_id();
					final String resultOrder_no = getWashListOrder.getResultOrder_no();
					final String resultAppointment_time = getWashListOrder.getResultAppointment_time();
					final String resultMember_id = getWashListOrder.getResultMember_id();
					final String resultOrder_state = getWashListOrder.getResultOrder_state();
					final String resultStarttime = getWashListOrder.getResultStarttime();
					final String resultCategory_name = getWashListOrder.getResultCategory_name();
					final String resultMerchants_company_name = getWashListOrder.getResultMerchants_company_name();
					final String resultState = getWashListOrder.getResultState();
					final String resultCar_id = getWashListOrder.getResultCar_id();
					final String resultLicense_number = getWashListOrder.getResultLicense_number();
					final String resultPhone = getWashListOrder.getResultMember_mobile();
					//保存数据
					WashCarsBean washCarsBean = WashCarsSPTask.getWashCarsBean();
					washCarsBean.setResultCar_id(resultCar_id);
					washCarsBean.setResultAppointment_time(resultAppointment_time);
					washCarsBean.setResultCategory_id(resultCategory_id);
					washCarsBean.setResultCategory_name(resultCategory_name);
					washCarsBean.setResultId(resultId);
					washCarsBean.setCarCard(resultLicense_number);
					washCarsBean.setUserPhone(resultPhone);
					washCarsBean.setResultMember_id(resultMember_id);
					washCarsBean.setResultMerchants_company_name(resultMerchants_company_name);
					washCarsBean.setResultOrder_no(resultOrder_no);
					washCarsBean.setResultOrder_state(resultOrder_state);
					washCarsBean.setResultStarttime(resultStarttime);
					washCarsBean.setResultState(resultState);
					washCarsBean.setWashCarsImg("");
					WashCarsSPTask.addOrUpdateWashCars(washCarsBean);
					
					//加载数据
					Message message = Message.obtain();
					// Message 0 is handled by case 0 of handleMessage, through whichever handler
					// the latest getOrderInterface call created.
					message.what = 0;
					message.obj = washCarsBean;
					loadDateToService.sendMessage(message);
					
				} else {
					dismissDialog();
					No_Message_Icon.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}
		});
		
		
	}

	// 初始化数据
	@SuppressLint("NewApi")
	private void initView() {
		// Defaults to false, so screens opened without the extra keep normal back behaviour.
		isMainTab = getIntent().getBooleanExtra("isMainTab", false);

		// Header type falls back to "default" and the title to an empty string when the extras are
		// absent.
		String headType = args("headerType", "default");
		header = new Header(this, headType);
		header.setTitle(args("titleStr", ""));

		listView = (RefreshMyListView) findViewById(R.id.myListView);
		No_Message_Icon = (ImageView) findViewById(R.id.No_Message_Icon);
		// A height of 0 removes the row dividers.
		listView.setDividerHeight(0);
		listView.setOnLoadListener(this);// 加载更多
		listView.setOnRefreshListener(this);// 下拉刷新

		header.ShowOrHideNewMark();

	}

	private void dismissDialog() {
		if (null != spotsDialog)
			spotsDialog.dismiss();
	}

	// 加载更多
	@Override
	public void onloadDate() {
		// 主线程内延迟加载
		Handler delayHandler = new Handler();
		// Load-more fetches nothing; after 3 s it only redraws the current rows and calls
		// onLoadComplet(false).
		delayHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				listViewAdapter.notifyDataSetChanged();
				listView.onLoadComplet(false);
			}
		}, 3000);

	}

	// 自定义下拉刷新功能
	private Handler pullToRefreshHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The spinner is stopped and the new request started, but notifyDataSetChanged and
				// initData act on the current adapter right away. The fresh rows come later
				// through case 0, which builds a new adapter.
				listView.onRefreshCompleted(true);
				getOrderInterface();
				listViewAdapter.notifyDataSetChanged();
				listViewAdapter.initData();
				break;
			default:
				break;
			}
		}
	};

	// 下拉刷新
	@Override
	public void onRefresh() {
		if (isRefresh) {
			// Message 0 reaches pullToRefreshHandle 3000 ms later, which reloads the orders.
			pullToRefreshHandle.sendEmptyMessageDelayed(0, 3000);
		} else
			listView.onRefreshCompleted(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isRun = true;
		// Back is consumed (true) only on the main tab; every other key, and back elsewhere, goes
		// to the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode && isMainTab) {
			ToQuitTheApp();// 退出APP
			isRun = true;
		} else
			isRun = super.onKeyDown(keyCode, event);
		return isRun;
	}

	// 退出APP
	private boolean isExit = false;

	private void ToQuitTheApp() {
		// The first press sets isExit and shows a toast, and mHandler clears the flag 1500 ms
		// later. Only a second press inside that window exits.
		if (isExit) {
			SharedPreferences sp = getSharedPreferences(AppConstants.USER_INFO,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			// commit() writes synchronously, so the flag is saved before System.exit(0) below
			// kills the process.
			edit.putBoolean("signoutFromBack", true);
			edit.commit();
			for (int i = 0; i < AppConstants.m_MainActivity.size(); i++) {
				AppConstants.m_MainActivity.get(i).finish();
			}
			isExit = false;
			finish();
			// Sends the user to the home screen before the process is terminated.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			System.exit(0);
		} else {
			isExit = true;
			Toast.makeText(this, "再按一次退出APP", Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 1500);
		}
	}

	// 退出APP的计数
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message clears the flag, ending the window for the second back press.
			isExit = false;
		}
	};

	@Override
	public boolean handleMessage(Message msg) {
		// Case 0 comes from getOrderInterface. Nothing in this class sends 2, but the handler is
		// passed to the adapter.
		switch (msg.what) {
		case 0:
			//得到数据
			final WashCarsBean washCarsBean = (WashCarsBean) msg.obj;
			final String resultCategory_name = washCarsBean.getResultCategory_name();
			final String resultStarttime = washCarsBean.getResultStarttime();
			final String resultState = washCarsBean.getResultState();
			final String carsCard = washCarsBean.getCarCard();
			final String phoneNumber = washCarsBean.getUserPhone();
			//分割数据的
			final String [] resultCategory_nameStrs = Tool.getSplitMsg(resultCategory_name);
			final String [] resultStarttimeStrs = Tool.getSplitMsg(resultStarttime);
			final String [] resultStateStrs = Tool.getSplitMsg(resultState);
			final String [] resultcarsCardStrs = Tool.getSplitMsg(carsCard);
			final String [] resultphoneNumberStrs = Tool.getSplitMsg(phoneNumber);
			final String [] resultIdStrs = Tool.getSplitMsg(washCarsBean.getResultId());
			// Example: three orders whose states split to X, 已完成 and 已失效 produce one row, for the
			// first order only.
			for (int i = 0; i < resultCategory_nameStrs.length; i++) {
				//不显示已完成和已失效的订单
				if(resultStateStrs[i].equals("已完成")||resultStateStrs[i].equals("已失效"))continue;
				WashCarsBean rowBean = new WashCarsBean(resultCategory_nameStrs[i], resultStarttimeStrs[i],
						resultStateStrs[i], "", resultphoneNumberStrs[i], resultcarsCardStrs[i]);
				rowBean.setResultId(resultIdStrs[i]);// 每一行带上自己的订单id
				datas.add(rowBean);
			}
			// A new adapter is built each time over the same datas list.
			listViewAdapter = new HomePagerListViewAdapter(this,datas,loadDateToService);
			listView.setAdapter(listViewAdapter);
			// When every order was filtered out, the empty icon replaces the list.
			if (datas.size() <= 0) {
				No_Message_Icon.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			break;
		
		case 2:
			//重新获取订单数据
			getOrderInterface();
			break;
		default:
			break;
		}
		// Returning false lets Handler call its own handleMessage, which does nothing for a plain
		// Handler.
		return false;
	}
	
	//得到店员信息
	private void getClerkInfo(){
		final AccountBean accountBean = AccountDBTask.getAccountBean();
		// The value of getDialogShowTime() is what gets sent to GetHostEmptyInfo as the merchant
		// id.
		String merchantId = accountBean.getUser().getDialogShowTime();
		final GetHostEmptyInfo emptyInfo = new GetHostEmptyInfo(HomePagerActivity.this, merchantId);
		emptyInfo.getHostEmptyInfoNetWork();
		emptyInfo.setOnTestListening(new OnTestListening() {
			
			@Override
			public void TestListening(int n) {
				// Only a successful response updates the stored clerk; failures leave the previous
				// record in place.
				if (n == emptyInfo.ONSUCCESS) {
					//请求后数据
					final String resultId = emptyInfo.getResutlId();
					final String resultRealName = emptyInfo.getResultRealName();
					final String resultClerkNo = emptyInfo.getResultClerkNo();
					//将数据保存
					ClerkBean clerkBean = ClerkBeanSP.getClerkBean();
					clerkBean.setResultId(resultId);
					clerkBean.setResultReal_name(resultRealName);
					clerkBean.setResultClerk_no(resultClerkNo);
					ClerkBeanSP.addOrUpdateClerk(clerkBean);
				}
			}
		});
		
	}
	
}
