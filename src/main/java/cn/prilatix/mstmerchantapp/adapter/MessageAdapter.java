/*
 * Shows push messages as rows with a relative time and the trimmed message text. Rows whose
 * additional key is exactly "10001" also show a details link, an arrow and a separator line.
 * Tapping the link opens MainActivity with the row's additional value as the "url" extra. Rows are
 * recycled through a ViewHolder stored as the view's tag.
 */
package cn.prilatix.mstmerchantapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.activity.MainActivity;
import cn.prilatix.mstmerchantapp.custom.PushHanderNewsBean;
import cn.prilatix.mstmerchantapp.kit.DateUtils;
import cn.prilatix.mstmerchantapp.kit.NoDoubleClickListener;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private List<PushHanderNewsBean> data;

	public MessageAdapter(Context context, List<PushHanderNewsBean> data) {
		this.context = context;
		this.data = data;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder is set as the row's tag on inflation, so recycled rows skip findViewById.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.push_notification_item_layout, null);
			holder.notification_show_time = (TextView) convertView.findViewById(R.id.notification_show_time_push);
			holder.notification_content = (TextView) convertView.findViewById(R.id.notification_content_push);
			holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
			holder.see_details = (TextView) convertView.findViewById(R.id.notification_txet_push);
			holder.line = convertView.findViewById(R.id.separation_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getAddTime is parsed as a long and turned into relative text against
		// DateUtils.currentTime(). A non-numeric time throws NumberFormatException.
		holder.notification_show_time.setText(DateUtils.translateDate(Long.parseLong(data.get(position).getAddTime()), DateUtils.currentTime()));
		holder.notification_content.setText(data.get(position).getMessage().trim());
		String mAdditionalKey = data.get(position).getAdditionalKey();
		// The null check guards the equals calls. After it, only the exact key "10001" passes,
		// since an empty string already fails the equals("10001") test.
		if (mAdditionalKey != null && !mAdditionalKey.equals("") && mAdditionalKey.equals("10001")) {
			holder.see_details.setVisibility(View.VISIBLE);
			holder.line.setVisibility(View.VISIBLE);
			holder.arrow.setVisibility(View.VISIBLE);
			// NoDoubleClickListener wraps the handler, and the value is read from data when the
			// link is clicked, not when the row is bound.
			holder.see_details.setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					String mAdditionalValue = data.get(position).getAdditionalValue();
					// A null or empty additional value makes the click do nothing.
					if (mAdditionalValue != null && !mAdditionalValue.equals("")) {
						Intent intent = new Intent(context, MainActivity.class);
						intent.putExtra("url", mAdditionalValue);
						context.startActivity(intent);
					}
				}
			});
		} else {
			// All three link views are hidden explicitly, because a recycled row may still show
			// them from an earlier "10001" row.
			holder.see_details.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
			holder.arrow.setVisibility(View.GONE);
		}
		return convertView;
	}

	public final class ViewHolder {
		public TextView notification_show_time;
		public TextView notification_content;
		public TextView see_details;
		public ImageView arrow;
		public View line;
	}
}
