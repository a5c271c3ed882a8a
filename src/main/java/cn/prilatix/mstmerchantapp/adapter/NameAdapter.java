/*
 * Lists saved user names, each with a delete icon. The adapter reaches its owner only through the
 * Handler. It sends what 1 when the last name is removed, and what 2 when a name is tapped,
 * carrying the tapped index and the whole list in a Bundle. Deleting edits the shared list in
 * place and saves the remainder through StringUtils.delUserName.
 */
package cn.prilatix.mstmerchantapp.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.start.StringUtils;

import java.util.ArrayList;

public class NameAdapter extends BaseAdapter {
	private ArrayList<String> datas;
	private Context context;
	private LayoutInflater inflater;
	private Handler handler;

	public NameAdapter(ArrayList<String> datas, Context context, Handler handler) {
		this.datas = datas;
		this.context = context;
		this.handler = handler;
		inflater = LayoutInflater.from(context);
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
		ViewHodler hodler;
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = LayoutInflater.from(context).inflate(R.layout.dropdown_item, null);
			hodler.imageView = (ImageView) convertView.findViewById(R.id.delete);
			hodler.textView = (TextView) convertView.findViewById(R.id.textview);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		hodler.textView.setText(datas.get(position));
		hodler.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes by the position captured at bind time. The notifyDataSetChanged below
				// rebinds the rows, so the remaining rows get fresh positions.
				datas.remove(position);
				// The empty check runs before saving, so message 1 is sent and the empty list is
				// still passed to delUserName.
				if (datas.size() == 0) {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
				StringUtils.delUserName(datas);
				notifyDataSetChanged();
			}
		});
		hodler.textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				datas.get(position);
				Message message = new Message();
				Bundle bundle = new Bundle();
				// selIndex indexes into the list sent under "array"; tapping the third row sends
				// 2.
				bundle.putInt("selIndex", position);
				bundle.putStringArrayList("array", datas);
				message.setData(bundle);
				message.what = 2;
				handler.sendMessage(message);
			}
		});
		return convertView;
	}

	class ViewHodler {
		ImageView imageView;
		TextView textView;
	}

}
