/*
 * Exercises the message list end to end against the stub server. A MainActivity page header shows
 * a new-message mark, and its message button opens MessageShowActivity. Rows are read, followed,
 * deleted and refreshed through the list adapter and its long-click listener. The helpers build
 * rows fresh with getAdapter().getView, so checks see the adapter's current data rather than
 * on-screen views. deleteElsewhere changes the server's data behind the screen's back so that a
 * pull-to-refresh can be shown to pick it up. The second test swaps the logged-in user under an
 * open list to check the server's ownership refusal.
 */
package cn.prilatix.mstmerchantapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.custom.AccountDBTask;
import cn.prilatix.mstmerchantapp.host.Host;
import cn.prilatix.mstmerchantapp.host.ServerRule;
import cn.prilatix.mstmerchantapp.kit.ConfigProvider;
import cn.prilatix.mstmerchantapp.unit.PullToRefreshListView;

import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageShowActivityTest {
	@Rule
	public final ServerRule server = new ServerRule();

	@Test
	public void listsRefreshesAndDeletesTheUsersMessagesNewestFirst() throws Exception {
		Host.signIn(server.server(), "merchant01", "123456");
		Activity web = openPageWithHeader();
		View mark = web.findViewById(R.id.header_new_mark);
		// The header asks the server for messages asynchronously, so the mark's visibility is
		// polled.
		assertTrue(Host.idleUntil(() -> mark.getVisibility() == View.VISIBLE, 5000));

		web.findViewById(R.id.header_message).performClick();
		// Host.launch builds the activity from the intent that the header button started.
		Activity messages = Host.launch(Host.nextStarted());
		ListView list = listOf(messages);
		// merchant01's stub data yields three rows, newest first, as the relative times show.
		assertTrue(Host.idleUntil(() -> list.getCount() == 3, 5000));
		assertRow(list, 0, "今日场次已更新", "5分钟前", View.VISIBLE);
		// Only this middle row hides its details link, so its last argument is GONE.
		assertRow(list, 1, "系统将于今晚 23:00 维护", "1小时前", View.GONE);
		assertRow(list, 2, "您有一个新的洗车预约，请及时处理", "3小时前", View.VISIBLE);

		// The details link of row 0 opens its page in MainActivity at the server's /web/screenings
		// address.
		list.getAdapter().getView(0, null, list).findViewById(R.id.notification_txet_push).performClick();
		Intent details = Host.nextStarted();
		assertEquals(MainActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(server.baseUrl() + "/web/screenings", details.getStringExtra("url"));

		deleteRow(list, 0);
		assertTrue(Host.idleUntil(() -> list.getCount() == 2, 5000));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The newest row carries message id 3, which the delete request sends as msgid.
		assertEquals("3", server.received("delpushmsg_interface").get(0).get("msgid"));
		assertEquals("系统将于今晚 23:00 维护", text(list, 0, R.id.notification_content_push));

		// Id 2 is the remaining middle row; it is deleted on the server only, so the list keeps
		// two rows until it is refreshed.
		deleteElsewhere(2);
		pullToRefresh((PullToRefreshListView) messages.findViewById(R.id.show_notification_listview));
		assertTrue(Host.idleUntil(() -> list.getCount() == 1, 5000));
		assertEquals("您有一个新的洗车预约，请及时处理", text(list, 0, R.id.notification_content_push));

		deleteRow(list, 0);
		View empty = messages.findViewById(R.id.No_Message_Icon);
		// Deleting the last row swaps the list for the empty icon.
		assertTrue(Host.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 5000));
		assertEquals(View.GONE, messages.findViewById(R.id.show_notification_listview).getVisibility());

		// the server lists none now: a new page's header asks and keeps its mark hidden
		View markNow = openPageWithHeader().findViewById(R.id.header_new_mark);
		// Waiting for the fourth request, the one from the new header, makes sure the mark check
		// below runs after its answer.
		assertTrue(Host.idleUntil(() -> server.received("pushmsg_interface").size() == 4, 5000));
		// assertFalse over 1.5 s means the mark must stay hidden for the whole wait, not just at
		// one instant.
		assertFalse(Host.idleUntil(() -> markNow.getVisibility() == View.VISIBLE, 1500));
	}

	@Test
	public void refusesToDeleteAMessageOfTheUserLoggedInBefore() throws Exception {
		Host.signIn(server.server(), "merchant01", "123456");
		// The intent is built directly, so the list opens without going through the header button.
		Intent intent = new Intent(openPageWithHeader(), MessageShowActivity.class);
		ListView list = listOf(Robolectric.buildActivity(MessageShowActivity.class, intent).setup().get());
		assertTrue(Host.idleUntil(() -> list.getCount() == 3, 5000));

		// logged out by the notice, merchant02 logs in; back on the open message screen, merchant01's rows still show
		Robolectric.buildActivity(ExitNoticeActivity.class).setup().get().findViewById(R.id.btn_ok).performClick();
		// The list activity is not recreated, so it still shows merchant01's rows while the
		// current token belongs to merchant02.
		Host.signIn(server.server(), "merchant02", "abc123");
		Dialog dialog = deleteRow(list, 0);
		// The dialog closes once the server has answered.
		assertTrue(Host.idleUntil(() -> !dialog.isShowing(), 5000));
		assertEquals("信息不属于该用户", ShadowToast.getTextOfLatestToast());
		// The refused delete leaves all three rows in place.
		assertEquals(3, list.getCount());
	}

	private Activity openPageWithHeader() {
		// The order page is used because its header carries the message button and the new-message
		// mark.
		Intent intent = new Intent().putExtra("url", ConfigProvider.getConfigUrl("order"));
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static ListView listOf(Activity messages) {
		// The list sits inside the pull-to-refresh wrapper; the adapter and the listeners live on
		// the inner ListView.
		return ((PullToRefreshListView) messages.findViewById(R.id.show_notification_listview)).getRefreshableView();
	}

	private static String text(ListView list, int position, int id) {
		// Builds a fresh row view for the position, so the text reflects the adapter's current
		// data.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static void assertRow(ListView list, int position, String content, String time, int details) {
		assertEquals(content, text(list, position, R.id.notification_content_push));
		assertEquals(time, text(list, position, R.id.notification_show_time_push));
		// details is the expected visibility of the row's details link.
		assertEquals(details, list.getAdapter().getView(position, null, list).findViewById(R.id.notification_txet_push).getVisibility());
	}

	/** Long press on the row, as the list reports it, then 删除 in the confirmation. */
	private static Dialog deleteRow(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// Calls the listener directly with id equal to position; it must return true, meaning the
		// long press was consumed.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, position, position));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定删除这条通知吗？", ((TextView) dialog.findViewById(R.id.unit_dialog_message)).getText().toString());
		TextView delete = dialog.findViewById(R.id.unit_dialog_positive);
		assertEquals("删除", delete.getText().toString());
		delete.performClick();
		return dialog;
	}

	/** The message is deleted from another device of the same user. */
	private static void deleteElsewhere(int id) throws Exception {
		String token = AccountDBTask.getAccountBean().getAccessToken();
		// The stream is opened and closed only to send the GET; the response body is ignored.
		new URL(ConfigProvider.getConfigUrl("delpushmsg_interface") + "?token=" + token + "&msgid=" + id).openStream().close();
	}

	private static void pullToRefresh(PullToRefreshListView view) {
		// A 390-pixel downward drag from y=10 to y=400, ending with UP at the same point, with
		// events 50 ms apart.
		float[] ys = { 10, 200, 400, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent ev = MotionEvent.obtain(0, i * 50, actions[i], 50, ys[i], 0);
			view.dispatchTouchEvent(ev);
			// Each event is recycled after dispatch, since MotionEvent.obtain takes it from a
			// pool.
			ev.recycle();
		}
	}
}
