/*
 * Sets up the title bar from views that the hosting Activity's layout already contains. The back
 * button is shown only for headerType "default" and finishes the Activity. The message button
 * opens MessageShowActivity everywhere except inside MessageShowActivity itself. ShowOrHideNewMark
 * asks the pushmsg_interface endpoint through HttpUtil whether the saved account has messages and
 * toggles the marker from the reply.
 */
package cn.prilatix.mstmerchantapp.unit;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.activity.MessageShowActivity;
import cn.prilatix.mstmerchantapp.custom.AccountBean;
import cn.prilatix.mstmerchantapp.custom.AccountDBTask;
import cn.prilatix.mstmerchantapp.kit.ConfigProvider;
import cn.prilatix.mstmerchantapp.start.HttpUtil;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 顶部标题栏：标题、返回（headerType为"default"时显示，关闭当前界面）、消息入口（打开推送消息界面）。
 * 视图来自界面布局中 include 的 header.xml。
 */
public class Header {
	private TextView title;
	private View newMark;

	/**
	 * Must be called after the Activity's content view is set; otherwise findViewById returns null
	 * and the setVisibility calls below throw.
	 */
	public Header(final Activity activity, String headerType) {
		title = (TextView) activity.findViewById(R.id.header_title);
		newMark = activity.findViewById(R.id.header_new_mark);
		View back = activity.findViewById(R.id.header_back);
		View message = activity.findViewById(R.id.header_message);

		// "default".equals(...) also handles a null headerType, which hides the back button.
		if ("default".equals(headerType)) {
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		} else {
			back.setVisibility(View.GONE);
		}

		// 推送消息界面本身不再显示消息入口
		if (activity instanceof MessageShowActivity) {
			message.setVisibility(View.GONE);
		} else {
			message.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, MessageShowActivity.class);
					// Opens the message screen with a back button.
					intent.putExtra("headerType", "default");
					activity.startActivity(intent);
				}
			});
		}
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	/**
	 * 服务器有该用户的推送消息时在消息入口上显示标记，否则隐藏
	 */
	public void ShowOrHideNewMark() {
		// With no saved account, no request is made and the marker is hidden.
		AccountBean accountBean = AccountDBTask.getAccountBean();
		if (accountBean == null) {
			newMark.setVisibility(View.GONE);
			return;
		}
		RequestParams params = new RequestParams();
		// The token, apptype and systemtype query values identify the user and app type to the
		// server.
		params.put("token", accountBean.getAccessToken());
		params.put("apptype", "2");
		params.put("systemtype", "2");
		// The handler runs its callbacks on the calling thread's looper, so this must be called
		// from the UI thread because the callbacks change newMark.
		HttpUtil.get(ConfigProvider.getConfigUrl("pushmsg_interface"), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, org.apache.http.Header[] headers,
							byte[] response) {
						boolean hasMessage = false;
						// Any parse error or wrong code leaves hasMessage false, so the marker is
						// hidden rather than left unchanged.
						if (statusCode == 200 && response != null) {
							try {
								JSONObject obj = new JSONObject(new String(response, "UTF-8"));
								// optString also turns a numeric 1 into "1", so both forms pass.
								if (obj.optString("code").equals("1")) {
									// The list sits at msglist.msglist, and it must exist and be
									// non-empty to show the marker.
									JSONObject msglist = obj.optJSONObject("msglist");
									hasMessage = msglist != null
											&& msglist.optJSONArray("msglist") != null
											&& msglist.optJSONArray("msglist").length() > 0;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						newMark.setVisibility(hasMessage ? View.VISIBLE : View.GONE);
					}

					@Override
					public void onFailure(int statusCode, org.apache.http.Header[] headers,
							byte[] responseBody, Throwable error) {
						// Network or HTTP errors hide the marker.
						newMark.setVisibility(View.GONE);
					}
				});
	}
}
