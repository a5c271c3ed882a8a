/*
 * Draws a grey ring with a white fill, centred horizontally near the bottom of the screen. init
 * reads the screen size and the launcher icon height once, and onDraw works out the centre from
 * them on every draw. On devices whose manufacturer is "Meizu", the vertical position also depends
 * on getNavigationBarHeight. That method reads the SmartBar height by reflection and falls back to
 * getNormalNavigationBarHeight, which reads the system navigation bar height.
 */
package cn.prilatix.mstmerchantapp.unit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.kit.Tool;

import java.lang.reflect.Field;

public class ScannDrawLine extends View {
	private Bitmap bitmap ;
	private Context context ;
	private Paint greyPaint ,whitePaint ;
	/**
	 * Filled only in init from the default display, so these keep the size from when the view was
	 * created, even if it later changes.
	 */
	private int ScreenWidth ;
	private int ScreenHeight ;
	private int BitmapHeight ;
	
	public ScannDrawLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The cast throws ClassCastException unless the view is created with an Activity context;
		// init needs the Activity to reach its window manager.
		this.context = (Activity)context ;
		init() ;
	}

	public ScannDrawLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (Activity)context ;
		init() ;
	}

	public ScannDrawLine(Context context) {
		super(context);
		this.context = (Activity)context ;
		init() ;
	}
	@SuppressLint("WrongCall")
	private void init(){
		bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		greyPaint = new Paint() ;
		whitePaint = new Paint() ;
		greyPaint.setAntiAlias(true);
		greyPaint.setColor(Color.parseColor("#cecece"));
		// FILL_AND_STROKE makes the grey disc solid, so it shows as a rim once the white disc
		// covers its middle.
		greyPaint.setStyle(greyPaint.getStyle().FILL_AND_STROKE);
		whitePaint.setAntiAlias(true);
		whitePaint.setColor(Color.parseColor("#ffffff"));
		ScreenWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth() ;
		ScreenHeight = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight() ;
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		// Only the icon's height is kept.
		BitmapHeight = icon.getHeight();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centre y is the screen height minus the icon height minus 22dp, e.g. 1920 - 144 - 66 =
		// 1710 px if Tool.dp2px turns 22dp into 66.
		int height = ScreenHeight - BitmapHeight - Tool.dp2px(context, 22) ; 
		int width = ScreenWidth / 2 ;
		
		boolean isMeiZu = android.os.Build.MANUFACTURER.equals("Meizu") ;
		
		System.out.println("smartBar" + getNavigationBarHeight(context)) ;
		if(isMeiZu){
			height = height - getNavigationBarHeight(context) +999;
		}
		// The white disc is 0.6dp smaller and is drawn second, so only a thin grey rim stays
		// visible; drawing them in the other order would hide the white.
		canvas.drawCircle(width, height, Tool.dp2px(context, 35), greyPaint);
		canvas.drawCircle(width, height, Tool.dp2px(context, 34.4f), whitePaint);
	}
	 
	/***
	 * 获取导航栏（魅族 SmartBar）的高度
	 * @param context
	 * @return
	 */
	private int getNavigationBarHeight(Context context) {
		boolean isMeiZu = android.os.Build.MANUFACTURER.equals("Meizu");
		// A setting value of 1 means auto-hide; when the setting is absent the default 0 is read,
		// so the bar counts as shown.
		boolean autoHideSmartBar = Settings.System.getInt(context.getContentResolver(), "mz_smartbar_auto_hide", 0) == 1;
		int smartBarHeight = 0 ;
		if (isMeiZu) {
			if (autoHideSmartBar) {
				smartBarHeight = 0 ;
			} else {
				try {
					// Reads an internal dimension id through reflection; any Throwable, such as a
					// missing class or field, falls back to the standard navigation bar height.
					Class c = Class.forName("com.android.internal.R$dimen");
					Object obj = c.newInstance();
					Field field = c.getField("mz_action_button_min_height");
					int dimenId = Integer.parseInt(field.get(obj).toString());
					smartBarHeight = context.getResources()
							.getDimensionPixelSize(dimenId);
				} catch (Throwable e) {
					smartBarHeight = getNormalNavigationBarHeight(context);
				}
			}
		} else {
			smartBarHeight = getNormalNavigationBarHeight(context);
		}
		return smartBarHeight;
	}
	protected int getNormalNavigationBarHeight(Context ctx) {
		try {
			Resources res = ctx.getResources();
			int rid = res.getIdentifier("config_showNavigationBar", "bool",
					"android");
			// getIdentifier returns 0 when a resource is not found, so both id checks skip to
			// returning 0 on devices without these resources.
			if (rid > 0) {
				boolean flag = res.getBoolean(rid); // 是否显示底部的导航条
				if (flag) {
					int resourceId = res.getIdentifier("navigation_bar_height",
							"dimen", "android");
					if (resourceId > 0) {
						return res.getDimensionPixelSize(resourceId);
					}
				}
			}
		} catch (Throwable e) {
			Log.d("FBTools", "getNormalNavigationBarHeight() exception:"
					+ e.getMessage());
		}
		return 0;
	}

}
