/*
 * Shows the logged-in user's push messages in a pull-to-refresh list and lets a long press delete
 * one. onCreate shows a progress dialog, builds the header and views, then calls initData, which
 * fetches the messages asynchronously. Its response callbacks parse them through parsePushData,
 * install a new MessageAdapter and close both the dialog and the refresh indicator. A long press
 * opens a confirm dialog whose positive button calls LongClickDeletedData, which asks the server
 * to delete that message and, on success, removes it from the shared list and notifies the
 * adapter. The load, parse and delete paths each switch between showing the list and the
 * empty-state icon.
 */
package cn.prilatix.mstmerchantapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.adapter.MessageAdapter;
import cn.prilatix.mstmerchantapp.custom.AccountBean;
import cn.prilatix.mstmerchantapp.custom.AccountDBTask;
import cn.prilatix.mstmerchantapp.custom.BaseActivity;
import cn.prilatix.mstmerchantapp.custom.PushHanderNewsBean;
import cn.prilatix.mstmerchantapp.kit.ConfigProvider;
import cn.prilatix.mstmerchantapp.kit.Tool;
import cn.prilatix.mstmerchantapp.start.HttpUtil;
import cn.prilatix.mstmerchantapp.unit.CustomDialog;
import cn.prilatix.mstmerchantapp.unit.Header;
import cn.prilatix.mstmerchantapp.unit.MyProgressDialog;
import cn.prilatix.mstmerchantapp.unit.PullToRefreshBase;
import cn.prilatix.mstmerchantapp.unit.PullToRefreshListView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageShowActivity extends BaseActivity {

	private PullToRefreshListView mListView;
	/**
	 * Static, so it is shared by every instance of this screen; parsePushData reassigns it to a
	 * reversed copy on each load, and both the adapter and the delete path work on whichever list
	 * it holds at that moment.
	 */
	private static List<PushHanderNewsBean> pushNewsList = new ArrayList<PushHanderNewsBean>();
	private MessageAdapter mAdapter;
	private MyProgressDialog progressDialog;
	private ImageView No_Message_Icon;
	private Intent intent;
	private String mflag;
	private CustomDialog mDialog;
	CustomDialog customDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_show_layout);
		showProgressDialog();
		intent = getIntent();
		String headerType = args("headerType", "default");
		this.header = new Header(this, headerType);
		header.setTitle("推送助手");
		initView();
		initData();
	}
private void showProgressDialog() {
		
		// Creates the dialog only when none is held, so repeated calls don't stack dialogs;
		// closeProgressDialog nulls the field so the next call can create one again.
		if (progressDialog == null && this != null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("");
			progressDialog.show();
		}
	}
	private void closeProgressDialog() {
		if (progressDialog != null && this != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	private void initView() {
		mListView = (PullToRefreshListView) findViewById(R.id.show_notification_listview);
		No_Message_Icon = (ImageView) findViewById(R.id.No_Message_Icon);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Starts an asynchronous request, so the list is refreshed later, when the
				// response arrives; its callbacks close the refresh indicator.
				initData();
			}
		});

		// A long press asks for confirmation first; the pressed position is later used directly as
		// the index into pushNewsList when the delete is confirmed.
		mListView.getRefreshableView().setOnItemLongClickListener((new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				mDialog = new CustomDialog(MessageShowActivity.this);
				mDialog.setMessage("确定删除这条通知吗？");
				mDialog.setMessageTextSize(16);
				mDialog.setPositiveButtonText("删除");
				mDialog.setOnPositiveListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LongClickDeletedData(pushNewsList, position, mDialog);
					}
				});
				mDialog.setOnNegativeListener((new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				}));
				mDialog.show();
				// Returning true consumes the long press.
				return true;
			}
		}));

	}

	private void initData() {
		String newsUrl = ConfigProvider.getConfigUrl("pushmsg_interface");
		AccountBean accountBean = AccountDBTask.getAccountBean();

		RequestParams params = new RequestParams();
		// Without a stored account the request is sent with no parameters at all.
		if (accountBean != null) {
			String token = accountBean.getAccessToken();
			params.put("token", token);
			params.put("apptype","2");
			params.put("systemtype","2");
		}

		HttpUtil.get(newsUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers,
					byte[] responseBody, Throwable error) {
				// A failed request hides the list and shows the empty-state icon, even if items
				// were loaded before.
				No_Message_Icon.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);

				closeProgressDialog();
				mListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers,
					byte[] response) {
				// Only HTTP 200 with a body and a JSON "code" of "1" rebuilds the list; any other
				// outcome, including a parse error, leaves the current adapter in place but still
				// closes the dialog and the refresh indicator below.
				if (statusCode == 200 && response != null) {
					try { 
						JSONObject obj = new JSONObject(new String(response,"UTF-8"));
						if (obj != null) {
							if (obj.optString("code").equals("1")) {
								parsePushData(new String(response,"UTF-8"));
								// A new adapter is built on each successful load because
								// parsePushData replaces pushNewsList with a new list object.
								mAdapter = new MessageAdapter(MessageShowActivity.this,pushNewsList);
								mListView.getRefreshableView()
										.setAdapter(mAdapter);

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				closeProgressDialog();
				mListView.onRefreshComplete();
			}
		});

	}

	private void parsePushData(String datas) {
		// Clears the shared list, fills it from json.msglist.msglist and then reverses it, so
		// server order [A, B, C] is shown as C, B, A; on a JSON error partway, the items parsed so
		// far are kept and still reversed.
		pushNewsList.clear();
		if (datas != null) {
			try {
				JSONObject json = new JSONObject(datas);
				JSONObject msglist = json.getJSONObject("msglist"); 
				JSONArray msglistArray = msglist.getJSONArray("msglist");
				// An empty array shows the empty-state icon instead of the list.
				if(msglistArray.length()>0){
					mListView.setVisibility(View.VISIBLE);
					No_Message_Icon.setVisibility(View.GONE);
				}else{
					No_Message_Icon.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
				for (int i = 0; i < msglistArray.length(); i++) {
					JSONObject msgobj = msglistArray.getJSONObject(i);
					PushHanderNewsBean pushNewsInfo = new PushHanderNewsBean();
					// Id arrives as a string and is parsed to an int; LongClickDeletedData later
					// sends it back as msgid.
					pushNewsInfo.setId(Integer.parseInt(msgobj.getString("Id")));
					pushNewsInfo.setMessage(msgobj.getString("Message"));
					pushNewsInfo.setAdditionalKey(msgobj.getString("AdditionalKey"));
					pushNewsInfo.setAdditionalValue(msgobj.getString("AdditionalValue"));
					pushNewsInfo.setStatus(msgobj.getString("Status"));
					pushNewsInfo.setAddTime(msgobj.getString("AddTime"));
					pushNewsList.add(pushNewsInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		pushNewsList = descendingList(pushNewsList);
	}
	/**
	 * 列表倒序显示
	 */
	private <T> List<T> descendingList(List<T> datas) {
		// Builds a new list rather than reversing in place, so the caller gets a different object;
		// null or empty input yields an empty list.
		List<T> lists = new ArrayList<T>();
		lists.clear();
		if (datas != null && datas.size() > 0) {
			for (int i = datas.size() - 1; i >= 0; i--) {
				lists.add(datas.get(i));
			}
			return lists;
		} else {
			return lists;
		}
	}

	/**
	 * 删除数据
	 */
	public void LongClickDeletedData(final List<PushHanderNewsBean> datas,
			final int position, final CustomDialog dialog) {
		AccountBean accountBean = AccountDBTask.getAccountBean();
		// Without a stored account no delete request is sent.
		if (accountBean != null) {
			String newsUrl = ConfigProvider.getConfigUrl("delpushmsg_interface");
			RequestParams params = new RequestParams();
			String token = accountBean.getAccessToken();
			params.put("token", token);
			params.put("apptype", "2");
			params.put("msgid", datas.get(position).getId());
			HttpUtil.get(newsUrl, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, org.apache.http.Header[] headers,
						byte[] response) {
					if (statusCode == 200 && response != null) {
						try {

							String[] res = new String[2];
							JSONObject obj = new JSONObject(new String(
									response));
							res[0] = obj.optString("code"); // 状态码
							res[1] = obj.optString("message"); // 错误信息

							// Code "1" means deleted: the item is removed locally at the same
							// position and the adapter refreshed; removing the last item switches
							// to the empty-state icon.
							if (res[0].equals("1")) {
								Tool.ShowToast(MessageShowActivity.this,
										"删除成功", 3000, Tool.setGravity_center);
								if (datas.get(position).toString() != null) {
									datas.remove(position);
									mAdapter.notifyDataSetChanged();
									if (datas.size() <= 0) {
										No_Message_Icon
												.setVisibility(View.VISIBLE);
										mListView.setVisibility(View.GONE);
									}
								}
							} else {
								// Other codes map to fixed messages; an unknown code keeps the
								// timeout string as its message.
								String errorMsg = MessageShowActivity.this
										.getResources().getString(R.string.timeout);
								switch (Integer.parseInt(res[0])) {
								case 10000:
									errorMsg = "执行异常";
									break;
								case 10001:
									errorMsg = "Token 为空";
									break;
								case 10002:
									errorMsg = "Msgid为空";
									break;
								case 10003:
									errorMsg = "用户不存在";
									break;
								case 10004:
									errorMsg = "信息不存在";
									break;
								case 10005:
									errorMsg = "信息不属于该用户";
									break;
								case 10006:
									errorMsg = "信息删除失败";
									break;
								default:
									break;
								}
								Toast.makeText(MessageShowActivity.this,
										errorMsg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The confirm dialog is closed here once the response has been handled, and in
					// onFailure when the request fails.
					dialog.dismiss();
				}

				@Override
				public void onFailure(int statusCode, org.apache.http.Header[] headers,
						byte[] responseBody, Throwable error) {
					Toast.makeText(MessageShowActivity.this,
							R.string.timeout, Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			});
		}
	}

}
