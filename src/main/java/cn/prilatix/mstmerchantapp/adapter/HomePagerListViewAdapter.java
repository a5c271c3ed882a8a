/*
 * Binds wash orders to list rows, each with a status label and one button that walks an order
 * through start, finish and payment. A per-position mode map (0 draws "开始洗车", 1 draws "完成洗车")
 * decides both the button's look and what a press does, and getView rebuilds it from the server
 * state string and the isClick flag. A press in mode 0 sets mode 1 and sends the start request,
 * whose success opens a confirm dialog. A press in mode 1 opens a clerk picker; the picked clerk
 * goes into the finish request, whose success opens a pay-method dialog, and a successful pay
 * request posts message 2 to the Handler given to the constructor.
 */
package cn.prilatix.mstmerchantapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.custom.ClerkBean;
import cn.prilatix.mstmerchantapp.custom.ClerkBeanSP;
import cn.prilatix.mstmerchantapp.custom.FinishCarsToPay;
import cn.prilatix.mstmerchantapp.custom.StartWashCarsToWashing;
import cn.prilatix.mstmerchantapp.custom.WashCarsBean;
import cn.prilatix.mstmerchantapp.custom.WashingCarsToFinish;
import cn.prilatix.mstmerchantapp.interfaces.OnTestListening;
import cn.prilatix.mstmerchantapp.kit.Tool;
import cn.prilatix.mstmerchantapp.unit.CustomDialog;
import cn.qqtheme.framework.picker.OptionPicker;

import java.util.ArrayList;
import java.util.HashMap;

public class HomePagerListViewAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater inflater;
	private ArrayList<WashCarsBean> datas;
	private Handler handler;
	/**
	 * Keyed by row position, not by order id, so an entry belongs to whatever order sits at that
	 * index. The values used are 0 and 1.
	 */
	private HashMap<Integer, Integer> isSelected;
	/**
	 * Becomes true after the first start press and is never cleared here. From then on, rows in
	 * state "已预约" keep their mode, and a row in mode 1 shows "洗车中".
	 */
	private boolean isClick = false;

	/**
	 * 构造方法
	 * 
	 * @param ctx
	 * @param datas
	 */
	public HomePagerListViewAdapter(Context ctx, ArrayList<WashCarsBean> datas, Handler handles) {
		this.ctx = ctx;
		this.datas = datas;
		inflater = LayoutInflater.from(ctx);
		handler = handles;
		isSelected = new HashMap<Integer, Integer>();// 存放每个item选中的状态
		// Entries are created only for the indices present in datas at construction time.
		initData();
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// Each index from 0 to size-1 gets 0; for an empty list the map stays empty.
		for (int i = 0; i < datas.size(); i++) {
			isSelected.put(i, 0);// 初始全部为未开始
		}
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder is stored as the row's tag, so findViewById runs once per inflated row and
		// recycled rows reuse the cached views.
		final Holder hodler;
		if (convertView == null) {
			hodler = new Holder();
			convertView = inflater.inflate(R.layout.list_item, null);
			hodler.type = (TextView) convertView.findViewById(R.id.list_view_item_content_title);
			hodler.date = (TextView) convertView.findViewById(R.id.list_view_item_content_date);
			hodler.place = (TextView) convertView.findViewById(R.id.list_view_item_content_where);
			hodler.btnStrat = (Button) convertView.findViewById(R.id.washCars);
			hodler.carsCard = (TextView) convertView.findViewById(R.id.CarsId);
			convertView.setTag(hodler);
		} else {
			hodler = (Holder) convertView.getTag();
		}
		final WashCarsBean cellData = datas.get(position);

		// Phone and category are joined with two spaces, e.g. a phone and "精洗" become that phone,
		// two spaces, then "精洗".
		hodler.type.setText(cellData.getUserPhone() + "  " + cellData.getResultCategory_name());
		// Appending "" makes a null value print as the text "null" instead of throwing.
		hodler.date.setText(cellData.getResultStarttime() + "");

		hodler.place.setText(cellData.getResultState() + "");
		hodler.carsCard.setText(cellData.getCarCard() + "");

		// The server state decides the mode. "洗车中" and "待支付" force 1, and "已预约" resets to 0 until
		// a start has been pressed; after that, only a booked row in mode 1 reads "洗车中". Any other
		// state keeps the existing entry.
		if (cellData.getResultState().equals("洗车中")) {
			isSelected.put(position, 1);
		} else if (cellData.getResultState().equals("待支付")) {
			isSelected.put(position, 1);
		} else if (cellData.getResultState().equals("已预约")) {
			if (!isClick) {
				isSelected.put(position, 0);
			} else if (isSelected.get(position) == 1) {
				hodler.place.setText("洗车中");
			}
		}
		// The listener is replaced on every bind, so a recycled button always acts for the
		// position it was last bound to.
		final Holder holder1 = hodler;
		hodler.btnStrat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The mode is read when the button is pressed, not when the row is bound, so a
				// change made by a dialog or callback takes effect without a rebind.
				switch (isSelected.get(position)) {
				case 0:
					startWashCarsToWashing(position, holder1, "0");
					break;

				case 1:
					showChooseEmtype(position, holder1, 1);
					break;

				default:
					break;

				}
			}
		});

		switch (isSelected.get(position)) {
		case 0:
			hodler.btnStrat.setText("开始洗车");
			hodler.btnStrat.setTextColor(Color.parseColor("#666666"));
			hodler.btnStrat.setBackgroundResource(R.drawable.list_item_btn_start_style_selector);
			break;

		case 1:
			// In mode 1 a label reading "洗车中" becomes "洗车中..." coloured #ff5917; other labels such
			// as "待支付" are left as set above.
			String content = hodler.place.getText().toString().trim();
			if (content.equals("洗车中")) {
				content += "...";
				setTextViewColor(hodler.place, content);
			}
			hodler.btnStrat.setText("完成洗车");
			hodler.btnStrat.setTextColor(Color.parseColor("#ff670c"));
			hodler.btnStrat.setBackgroundResource(R.drawable.list_item_btn_end_style_selector);
			break;
		}

		return convertView;
	}

	/**
	 * 开始洗车方法调用
	 * 
	 * @param position
	 * @param holder1
	 */
	private void startWashCarsToWashingIt(final int position, final Holder holder1, final String type) {
		// ctx is cast to Activity, so the adapter must be built with an Activity context.
		final StartWashCarsToWashing cars = new StartWashCarsToWashing((Activity) ctx, datas.get(position).getResultId(), type);
		cars.washingCars();
		cars.setOnTestListening(new OnTestListening() {
			@Override
			public void TestListening(int i) {
				// Only the first call (type "0") opens the confirm dialog. That dialog calls back
				// with type "1", so a success reported with 0 does not reopen it. A refused start
				// puts the row back to mode 0.
				if (i == cars.ONSUCCESS && type.equals("0")) {
					showDialog(position, holder1, 0, "1");
				} else if (i == cars.ONFAILURE) {
					isSelected.put(position, 0);
					notifyDataSetChanged();
				}
			}
		});
	}

	private void washingCarsToFinish(final int position, final Holder holder1, String clerkOrder) {
		// clerkOrder is the clerk id chosen in showChooseEmtype.
		final WashingCarsToFinish cars = new WashingCarsToFinish((Activity) ctx, datas.get(position).getResultId(), clerkOrder);
		cars.washingToFinish();
		cars.setOnTestListening(new OnTestListening() {

			@Override
			public void TestListening(int i) {
				if (i == cars.ONSUCCESS) {
					// A successful finish opens the dialog in pay mode (selectPos 1) so the
					// payment method can be chosen.
					showDialog(position, holder1, 1, "");
				}
			}
		});
	}

	/**
	 * Only the button is passed in, because the pay result only needs to disable it. A later bind
	 * calls setOnClickListener, which makes the button clickable again.
	 */
	private void finishCarsToPay(final int position, final Button btnStart, String payType) {
		final FinishCarsToPay cars = new FinishCarsToPay((Activity) ctx, datas.get(position).getResultId(), payType);
		cars.finishToPay();
		cars.setOnTestListening(new OnTestListening() {

			@Override
			public void TestListening(int i) {
				if (i == cars.ONSUCCESS) {
					// Success sends an empty message with what 2 to the constructor's Handler,
					// then stops further presses on this button.
					handler.sendEmptyMessage(2);
					btnStart.setClickable(false);
				}
			}
		});
	}

	/**
	 * Caches the views of one row; hodler.place carries the status text.
	 */
	class Holder {
		TextView type;// 类型
		TextView date;// 日期
		TextView place;// 状态
		Button btnStrat;
		TextView carsCard;
	}

	/**
	 * selectPos chooses both the message and the button labels: 0 is the start confirmation with
	 * "确定"/"取消", and 1 is the pay choice with "线上支付"/"线下支付". type is used only when selectPos is
	 * 0, and is forwarded to the start request.
	 */
	private void showDialog(final int position, final Holder holder, final int selectPos, final String type) {
		final String[] content = new String[2];
		content[0] = "您确定开始洗车吗？";
		content[1] = "请选择支付方式";

		final String[] btnContentPay = new String[] { "线上支付", "线下支付" };
		final String[] btnContentStart = new String[] { "确定", "取消" };

		String btnContentleft = null;
		String btnContentright = null;

		if (selectPos == 0) {
			btnContentleft = btnContentStart[0];
			btnContentright = btnContentStart[1];
		} else if (selectPos == 1) {
			btnContentleft = btnContentPay[0];
			btnContentright = btnContentPay[1];
		}

		final CustomDialog mDialog = new CustomDialog(ctx);
		mDialog.setMessage(content[selectPos]);
		mDialog.setMessageTextSize(16);
		mDialog.setCancelable(true);
		// The right label goes on the positive button and the left on the negative, so "取消" and
		// "线下支付" are positive, while "确定" and "线上支付" are negative.
		mDialog.setPositiveButtonText(btnContentright);
		mDialog.setNegativeButtonButtonText(btnContentleft);
		mDialog.setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Positive in start mode ("取消") puts the row back to mode 0 and redraws it in
				// place from the server state, without calling notifyDataSetChanged.
				if (selectPos == 0) {
					mDialog.dismiss();
					isSelected.put(position, 0);
					final WashCarsBean cellData = datas.get(position);
					holder.place.setText(cellData.getResultState() + "");
					holder.btnStrat.setText("开始洗车");
					holder.btnStrat.setTextColor(Color.parseColor("#666666"));
					holder.btnStrat.setBackgroundResource(R.drawable.list_item_btn_start_style_selector);
				} else if (selectPos == 1) {
					// The positive pay button ("线下支付") sends pay type "1".
					finishWashCars(position, holder, "1");
					mDialog.dismiss();
				}
			}
		});
		mDialog.setOnNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectPos == 0) {
					// Negative in start mode ("确定") sends the start request again with the
					// dialog's type. Traced: a press sends "0", its success opens this dialog with
					// "1", and "确定" sends "1", whose success does not reopen the dialog.
					startWashCarsToWashingIt(position, holder, type);
					mDialog.dismiss();
				} else if (selectPos == 1) {
					// The negative pay button ("线上支付") sends pay type "2".
					finishWashCars(position, holder, "2");
					mDialog.dismiss();
				}
			}
		});
		mDialog.show();
	}

	/**
	 * 开始洗车方法
	 * 
	 * @param position
	 * @param holder1
	 */
	private void startWashCarsToWashing(final int position, final Holder holder1, final String type) {
		// The flag and mode are set before the request so the rebind from notifyDataSetChanged
		// already draws the finish button; a refused start sets the mode back to 0.
		isClick = true;
		// The row gets orange text on the start background here. The rebind triggered below then
		// draws the full finish style for mode 1.
		holder1.btnStrat.setTextColor(Color.parseColor("#ff670c"));
		holder1.btnStrat.setBackgroundResource(R.drawable.list_item_btn_start_style_selector);
		isSelected.put(position, 1);
		startWashCarsToWashingIt(position, holder1, type);
		notifyDataSetChanged();
	}

	/**
	 * 完成洗车方法
	 * 
	 * @param position
	 * @param holder1
	 */
	private void finishWashCars(int position, Holder holder1, String payType) {
		// Redraws the finish look, then forwards the pay type; the holder only supplies its
		// button.
		holder1.btnStrat.setText("完成洗车");
		holder1.btnStrat.setTextColor(Color.parseColor("#ff670c"));
		holder1.btnStrat.setBackgroundResource(R.drawable.list_item_btn_end_style_selector);
		finishCarsToPay(position, holder1.btnStrat, payType);
	}

	/**
	 * 设置不同Color的文本
	 * 
	 * @param ticketsInfoTV
	 * @param content
	 */
	private void setTextViewColor(TextView ticketsInfoTV, String content) {
		SpannableStringBuilder style = new SpannableStringBuilder(content);
		// The span covers index 0 up to content.length(), so the whole string is recoloured.
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5917")), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ticketsInfoTV.setText(style);
	}

	/**
	 * 选择店员
	 * 
	 * @param position
	 * @param holder1
	 * @param payType
	 */
	private void showChooseEmtype(final int position, final Holder holder1, int payType) {
		// The stored clerk record gives a name string and an id string. Each is split into an
		// array, and the two arrays are used as parallel lists.
		ClerkBean clerkBean = ClerkBeanSP.getClerkBean();
		String name = clerkBean.getResultReal_name();
		String id = clerkBean.getResultId();
		final String[] idClerk = Tool.getSplitMsg(id);
		final String[] realName = Tool.getSplitMsg(name);
		final OptionPicker picker = new OptionPicker((Activity) ctx, realName);
		// Index 1 is preselected, so the picker opens on the second name.
		picker.setOffset(2);
		picker.setTitleText("请选择店员");
		picker.setSelectedIndex(1);
		picker.setTextSize(18);
		picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
			@Override
			public void onOptionPicked(int index, String item) {
				// The picked index into the name list selects the id at the same index. For
				// example, picking the third name sends idClerk[2] as the finish request's clerk.
				washingCarsToFinish(position, holder1, idClerk[index]);
			}
		});
		picker.show();
	}
}
