/*
 * Runs the merchant login screen: username and password fields, an image verification code, and a
 * login button that stays disabled until both name and password contain non-blank text. On start
 * it wires the views, starts a ten-minute refresh cycle for the verification code and, when
 * online, loads the configuration and then checks for an app update one second later. Pressing
 * login reloads the configuration first and only then calls LoginIn, which checks the inputs
 * against currentCode and starts SignIn; success opens TabMainActivity and finishes this screen. A
 * username drop-down fed from saved names reports the pick back through handleMessage.
 */
package cn.prilatix.mstmerchantapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.adapter.NameAdapter;
import cn.prilatix.mstmerchantapp.custom.InitConfigTask;
import cn.prilatix.mstmerchantapp.custom.MyApplication;
import cn.prilatix.mstmerchantapp.custom.SignIn;
import cn.prilatix.mstmerchantapp.interfaces.OnTestListening;
import cn.prilatix.mstmerchantapp.kit.Code;
import cn.prilatix.mstmerchantapp.kit.MyAsyncTask;
import cn.prilatix.mstmerchantapp.kit.NetWorkUtil;
import cn.prilatix.mstmerchantapp.kit.NoDoubleClickListener;
import cn.prilatix.mstmerchantapp.kit.Tool;
import cn.prilatix.mstmerchantapp.kit.UpdateManager;
import cn.prilatix.mstmerchantapp.unit.MyProgressDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MstLoginActivity extends Activity implements View.OnClickListener,TextWatcher,Handler.Callback{
	private EditText usernameET;
	private EditText userPwdET;
	private EditText VerificationCodeInput;
	private ImageView VerificationCode;
	private Button loginBut;
	private Button check_anthor;
	private LinearLayout usernameLayout;
	private MyProgressDialog progressDialog;
	private ImageView VerficationCode;
	
	
	
	private ListView listView;
	private NameAdapter mSelectAdapter;
	private PopupWindow popView;
	private Handler nameListHandler;
	private ListPopupWindow listPopu;
	
	/**
	 * Text of the verification code currently shown; LoginIn compares the typed code with it, so
	 * it is reread whenever the image changes.
	 */
	private String currentCode=null;
	// 验证码刷新计时器，onDestroy时取消
	private Timer timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_mstlogin);
		init();
		Timers();
		checkVersion();
	}
	
	@Override
    protected void onRestart() {
        super.onRestart();
    }
	
	private void checkVersion(){
		// A daemon timer, separate from the verification-code timer field, so it does not keep the
		// process alive.
		final Timer timer = new Timer(true);
		@SuppressLint("HandlerLeak")
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1: 
					try {
						UpdateManager updateManager = new UpdateManager(MstLoginActivity.this);
						updateManager.checkVersion();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};

		final TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};

		if(NetWorkUtil.isNetConnected(this)){
			try {
				InitConfigTask initConfigTask = new InitConfigTask(this){
					@Override
					protected void onPostExecute(String[] result) {
						super.onPostExecute(result);
						// The update check is scheduled only when the config load reports
						// "success" in result[0]; otherwise it is skipped without a message.
						if(result[0]!=null&&result[0].equals("success")){
						timer.schedule(task, 1000); // 1s后
						}
					}
				};
				// The rest runs in onPostExecute, so the screen is not held while the config loads.
				initConfigTask.executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}else{
				// Starting offline shows the timeout text and never schedules the update check.
				Tool.ShowToast(this, getResources().getString(R.string.timeout), 3000,Tool.setGravity_center);
		}

	}
	
	
	private void init(){
		nameListHandler=new Handler(this);
		usernameLayout = (LinearLayout) findViewById(R.id.username_LL_Mst);
		loginBut = (Button) findViewById(R.id.loginBut_mst);
		usernameET=(EditText) findViewById(R.id.username_et_mst);
		userPwdET=(EditText) findViewById(R.id.userpassword_et);
		VerificationCode=(ImageView) findViewById(R.id.VerficationCode_mst);
		VerificationCodeInput =(EditText) findViewById(R.id.VerificationCodeInputs);
		check_anthor=(Button) findViewById(R.id.check_anthor);
		
		// The image and currentCode are both taken from the shared Code instance so the typed code
		// can be compared with what is shown.
		VerificationCode.setImageBitmap(Code.getInstance().getBitmap());
		usernameET.setCursorVisible(false);
		userPwdET.setCursorVisible(false);
		currentCode=Code.getInstance().getCode();
		
		//添加监听
		loginBut.setEnabled(false);
		// Starts disabled; onTextChanged is the only place that enables it.
		loginBut.setBackgroundResource(R.drawable.but_login_forbid);
		
		check_anthor.setOnClickListener(this);
		VerificationCode.setOnClickListener(this);
		
		
		usernameET.addTextChangedListener(this);
		userPwdET.addTextChangedListener(this);
		
		loginBut.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Inputs are trimmed, so a name made only of spaces counts as empty in LoginIn.
				String username = usernameET.getText().toString().trim();
				String userpwd = userPwdET.getText().toString().trim();
				String v_code = VerificationCodeInput.getText().toString().trim();
				login(username, userpwd,v_code);
			}
		});
		
	}
	//验证码每十分钟刷新一次
	private void Timers(){
		// A new Timer is made on every cycle because the task cancels the previous one before
		// posting, and a cancelled Timer cannot be reused; 600000 ms is ten minutes. Each firing
		// posts to handler, which reloads the code and calls Timers again.
		timer=new Timer();
		TimerTask task=new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				Message message=new Message();
				message.what=1;
				handler.sendMessage(message); 
			}
		};
		timer.schedule(task, 600000);
	}
	
	/**
	 * Created on the main thread as a field initializer, so the image update runs there; it
	 * ignores msg.what and treats any message as a refresh.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			VerificationCode.setImageBitmap(Code.getInstance().getBitmap());
			currentCode=Code.getInstance().getCode();
			Timers();	//验证码刷新，重新计时
		};
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer and dropping queued messages stops the refresh cycle from calling
		// Timers again after the screen is gone.
		timer.cancel();
		handler.removeCallbacksAndMessages(null);
		// Recycles the shared Code bitmap unless it is already recycled.
		if (!Code.getInstance().getBitmap().isRecycled()) {
			Code.getInstance().getBitmap().recycle();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the image or the other button both reload the image and currentCode from Code.
		case R.id.VerficationCode_mst:
		case R.id.check_anthor:
			VerificationCode.setImageBitmap(Code.getInstance().getBitmap());
			currentCode=Code.getInstance().getCode();
			break;
		default:
			break;
		}
	}
	
	private void ShowPopuWindow(){
		listView=new ListView(this);
		
		// The popup and its adapter are built on the first call only; later calls reuse them, so
		// names saved after that are not picked up.
		if(popView==null){
			mSelectAdapter=new NameAdapter(getName(), this, nameListHandler);
			listView.setAdapter(mSelectAdapter);
			
			// Popup width matches the username row it drops down from.
			popView=new PopupWindow(listView, usernameLayout.getWidth(),ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
		
		popView.setBackgroundDrawable(getResources().getDrawable(R.drawable.spinner_list));
		popView.setOutsideTouchable(true);
		popView.showAsDropDown(usernameLayout);
		
	}
	
	
	private void login(final String username,final String userpwd,final String v_code){
		if(NetWorkUtil.isNetConnected(this)){
			InitConfigTask initConfigTask = new InitConfigTask(this){
				@Override
				protected void onPostExecute(String[] result) {
					super.onPostExecute(result);
					// Sign-in starts only when the config load reports "success".
					if (result[0]!=null&&result[0].equals("success")) {
						LoginIn(username, userpwd,v_code);
					}
				}
			};
			// Not waited for here: onPostExecute goes on once the config load finishes.
			initConfigTask.executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR);
		}else{
			Tool.ShowToast(this, getResources().getString(R.string.timeout), 3000,Tool.setGravity_center);
		}
	}
	
	private void LoginIn(String username,String userpwd,String v_code){
		//登录
		if (!Tool.isEmptyString(username)&&!Tool.isEmptyString(userpwd)&&v_code.equals(currentCode)) {
			showProgressDialog();
			// Sign-in needs a non-empty name and password and the code that the image shows.
			final SignIn signin = new SignIn(this, username, userpwd);
			signin.signIn();
			signin.setOnTestListening(new OnTestListening() {
				@Override
				public void TestListening(int status) {
					// Success opens TabMainActivity and finishes this screen so Back does not
					// return to login; any other status re-reads currentCode and just closes the
					// progress dialog.
					if (status == signin.ONSUCCESS) {
						Intent intent = new Intent(MstLoginActivity.this,
								TabMainActivity.class); 
						startActivity(intent);
						closeProgressDialog();
						finish();
					}else {
						currentCode=Code.getInstance().getCode();
						closeProgressDialog();
					}
				}
			});
		} else if (!Tool.isEmptyString(username)&&!Tool.isEmptyString(userpwd)) {
			if (Tool.isEmptyString(v_code)) {
				Tool.ShowToast(this,getResources().getString(R.string.No_InputVerificationCode), 3000,Tool.setGravity_center);
			}else if(!v_code.equals(currentCode)){
				Tool.ShowToast(this, getResources().getString(R.string.VerificationCodeError), 3000,Tool.setGravity_center);
			}
		} else {
			Tool.ShowToast(this, getResources().getString(R.string.No_InputUserNameOrPwd), 3000,Tool.setGravity_center);
		}
	}
	
	private void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("");
			progressDialog.show();
		}
	}
	
	private ArrayList<String> getName(){
		ArrayList<String> arrayList=new ArrayList<String>();
		String nameString=MyApplication
				.getInstance()
				.getSharedPreferences("usernamelist", Context.MODE_PRIVATE)
				.getString("username", "");
		// Splits the saved comma-separated names and drops empty pieces, e.g. "a,,b," gives [a,
		// b]; an empty preference gives an empty list.
		String[] name=nameString.split(",");
		for(String string:name){
			if (string!=null&&string.length()!=0) {
				arrayList.add(string);
			}
		}
		return arrayList;
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any edit in either field shows both cursors, which init hid.
		usernameET.setCursorVisible(true);
		userPwdET.setCursorVisible(true);
		boolean hasUsername,hasPassword;
		if(usernameET.getText().toString().trim().length()>0){
			hasUsername=true;
		}else{
			hasUsername=false;
		}
		if(userPwdET.getText().toString().trim().length()>0){
			hasPassword=true;
		}else{
			hasPassword=false;
		}
		// Only name and password count here; the verification code field has no watcher, so its
		// content does not affect the button.
		if(hasUsername&&hasPassword){
			loginBut.setEnabled(true);		//启用登录按钮并切换背景
			loginBut.setBackgroundResource(R.drawable.but_login);
		}else{
			loginBut.setEnabled(false);
			loginBut.setBackgroundResource(R.drawable.but_login_forbid);
			
		}
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	@Override
	public boolean handleMessage(android.os.Message msg) {
		// nameListHandler is given to NameAdapter; a message with what 2 carries the name list
		// under "array" and the picked index under "selIndex".
		Bundle bundle=msg.getData();
		ArrayList<String> arrayList=bundle.getStringArrayList("array");
		switch (msg.what) {
		case 1:
			break;
		case 2:
			int selIndex=bundle.getInt("selIndex");
			usernameET.setText(arrayList.get(selIndex));
			// Puts the cursor after the chosen name, then closes the drop-down.
			usernameET.setSelection(usernameET.getText().toString().length()); 
			popView.dismiss();
			break;
		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}
	
	
}
