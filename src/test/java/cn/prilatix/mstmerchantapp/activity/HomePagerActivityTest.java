/*
 * Drives HomePagerActivity against the ServerRule server. It signs in, opens the page with tab
 * extras, and reads the list back through its row views. Helpers find a row by the text of its
 * R.id.CarsId view, click its R.id.washCars button, answer the CustomDialog or the clerk picker,
 * drag the list to refresh or load more, and read what the server received per interface. Checks
 * that depend on server replies go through Host.idleUntil with a 20000 ms limit.
 */
package cn.prilatix.mstmerchantapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.custom.AccountBean;
import cn.prilatix.mstmerchantapp.custom.AccountDBTask;
import cn.prilatix.mstmerchantapp.custom.ClerkBeanSP;
import cn.prilatix.mstmerchantapp.custom.UserBean;
import cn.prilatix.mstmerchantapp.custom.UserSPTask;
import cn.prilatix.mstmerchantapp.host.Host;
import cn.prilatix.mstmerchantapp.host.ServerRule;
import cn.prilatix.mstmerchantapp.unit.CustomDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The 1000dp-tall screen keeps all four rows on screen, because rows() only sees child views
 * currently attached to the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HomePagerActivityTest {
	/**
	 * P30x is the row text of order 30x. Paying order 304, for example, removes P304 from the
	 * list.
	 */
	private static final String P301 = "粤B12345", P302 = "粤B23456", P303 = "粤B34567", P304 = "粤B45678";
	@Rule
	public final ServerRule server = new ServerRule();
	private HomePagerActivity home;

	@Test
	public void listsTheOpenOrdersRefreshesLoadsMoreAndStoresTheClerks() throws Exception {
		open("merchant01", "123456");
		assertTrue(Host.idleUntil(() -> plates().equals(List.of(P301, P302, P303, P304)), 20000));
		assertEquals("1001", last("washcarorder_interface").get("washcarmerchantsid"));
		assertEquals("首页", ((TextView) home.findViewById(R.id.header_title)).getText().toString());
		assertEquals("13700000504  打蜡 待支付 完成洗车", row(P304));
		// Clerks are stored joined with "|", with ids and names in the same order. The clerk
		// request carries washcarmerchantsid 3, unlike the 1001 sent for the order list.
		assertTrue(Host.idleUntil(() -> "31|32".equals(ClerkBeanSP.getClerkBean().getResultId()), 20000));
		assertEquals("张伟|李娜", ClerkBeanSP.getClerkBean().getResultReal_name());
		assertEquals("3", last("clerk_interface").get("washcarmerchantsid"));

		// Paying order 304 from outside the app changes only the server. The list keeps showing it
		// until the pull below reloads.
		post("washcarpay_interface?orderid=304&paytype=1"); // 另一台设备收了304的款
		// A drag from y 10 to 400 moves 390 px. Half of that, 195 px, is the pull, which must
		// exceed the 50dp header height for the release to refresh.
		drag(10, 400);
		Host.pass(3000);
		assertTrue(Host.idleUntil(() -> plates().equals(List.of(P301, P302, P303)), 20000));

		// Dragging up from 400 to 100 ends an upward gesture. With every row on screen the footer
		// is the last visible position, so loading starts and the footer shows at once.
		drag(400, 100);
		View footer = home.findViewById(R.id.unit_refresh_footer_content);
		assertEquals(View.VISIBLE, footer.getVisibility());
		Host.pass(3000);
		// The footer is hidden again, which means the load finished within the 3000 passed.
		assertEquals(View.GONE, footer.getVisibility());

		// Only the first back press is sent. It must show the toast and must not close the page.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出APP", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
	}

	@Test
	public void showsTheEmptyIconWhenNoOrderIsOpen() throws Exception {
		// Moves order 401 through start, done and payment directly on the server, so merchant02
		// has no open order when the page loads.
		post("washcarstart_interface?orderid=401&type=1");
		post("washcardone_interface?orderid=401&clerkid=41");
		post("washcarpay_interface?orderid=401&paytype=2");
		open("merchant02", "abc123");
		assertTrue(Host.idleUntil(() -> home.findViewById(R.id.No_Message_Icon).getVisibility() == View.VISIBLE, 20000));
		assertEquals(View.GONE, home.findViewById(R.id.myListView).getVisibility());
	}

	@Test
	public void showsTheEmptyIconAndItsTextForCode10002() {
		UserBean user = new UserBean(); // 像 SignIn.setInfo 那样保存一个没有订单的商户
		user.setUserName("merchant09");
		user.setUserId("1009");
		user.setDialogShowTime("9");
		UserSPTask.addOrUpdateUser(user);
		AccountBean account = new AccountBean();
		account.setAccessToken("tok-9");
		account.setUser(user);
		AccountDBTask.addOrUpdateAccount(account);
		// No sign-in request is made; the page starts from the user and account stored just above.
		home = Robolectric.buildActivity(HomePagerActivity.class, tabIntent()).setup().get();
		// Besides the empty icon, the page must show the no-orders toast.
		assertTrue(Host.idleUntil(() -> ShadowToast.showedToast("没有预约信息"), 20000));
		assertEquals(View.VISIBLE, home.findViewById(R.id.No_Message_Icon).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.myListView).getVisibility());
	}

	@Test
	public void startsAWashOnlyAfterConfirmingAndNotBeforeItsTime() {
		open("merchant01", "123456");
		assertTrue(Host.idleUntil(() -> plates().size() == 4, 20000));
		click(P301);
		dialog("您确定开始洗车吗？", R.id.unit_dialog_positive, "取消");
		// Even when the dialog is cancelled, the last start request is for order 301 with type 0,
		// and both rows keep their unstarted button texts.
		assertEquals(Map.of("orderid", "301", "type", "0"), last("washcarstart_interface"));
		assertTrue(row(P301).endsWith("已预约 开始洗车"));
		assertTrue(row(P302).endsWith("已预约 开始洗车"));

		// On this dialog the negative button is the one labelled to confirm. The second click
		// sends type 0 again and, after confirming, type 1, which makes three start requests in
		// all.
		click(P301);
		dialog("您确定开始洗车吗？", R.id.unit_dialog_negative, "确定");
		assertTrue(Host.idleUntil(() -> server.received("washcarstart_interface").size() == 3, 20000));
		assertEquals(Map.of("orderid", "301", "type", "1"), last("washcarstart_interface"));
		// The row changes only after a pull-to-refresh reloads the list from the server.
		drag(10, 400);
		Host.pass(3000);
		assertTrue(Host.idleUntil(() -> row(P301).endsWith("洗车中... 完成洗车"), 20000)); // 服务器上已是洗车中

		click(P302); // 两小时后的预约
		// For 302 only the type 0 request is sent; the toast must appear and the row must keep its
		// unstarted button.
		assertTrue(Host.idleUntil(() -> "还没到洗车时间哦".equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertEquals(Map.of("orderid", "302", "type", "0"), last("washcarstart_interface"));
		Host.pass(100);
		assertTrue(row(P302).endsWith("已预约 开始洗车"));
	}

	@Test
	public void finishesWithAClerkAndTakesPaymentEachRowActingOnItsOwnOrder() {
		open("merchant01", "123456");
		// Also waits for the stored clerks, since pickClerk expects exactly two entries.
		assertTrue(Host.idleUntil(() -> plates().size() == 4 && !ClerkBeanSP.getClerkBean().getResultId().isEmpty(), 20000));
		click(P303);
		// Clerk 0 has id 31, so the done request is order 303 with clerk 31. The payment dialog
		// follows, and its positive button means paytype 1.
		pickClerk(0, "张伟");
		dialog("请选择支付方式", R.id.unit_dialog_positive, "线下支付");
		assertEquals(Map.of("orderid", "303", "clerkid", "31"), server.received("washcardone_interface").get(0));
		assertTrue(Host.idleUntil(() -> plates().equals(List.of(P301, P302, P304)), 20000));
		assertEquals(Map.of("orderid", "303", "paytype", "1"), last("washcarpay_interface"));

		// 303 离开了列表：第三行是304，它的按钮必须作用于304
		click(P304);
		// Index 1 is the second clerk, id 32, which shows that picker order matches the stored id
		// order.
		pickClerk(1, "李娜");
		assertTrue(Host.idleUntil(() -> server.received("washcardone_interface").size() == 2, 20000));
		assertEquals(Map.of("orderid", "304", "clerkid", "32"), last("washcardone_interface"));
		// On the payment dialog the negative button means paytype 2.
		dialog("请选择支付方式", R.id.unit_dialog_negative, "线上支付");
		assertTrue(Host.idleUntil(() -> plates().equals(List.of(P301, P302)), 20000));
		assertEquals(Map.of("orderid", "304", "paytype", "2"), last("washcarpay_interface"));
	}

	/** 用 SignIn 登录，再像 TabMainActivity 那样打开首页 */
	private void open(String user, String password) {
		Host.signIn(server.server(), user, password);
		home = Robolectric.buildActivity(HomePagerActivity.class, tabIntent()).setup().get();
	}

	private static Intent tabIntent() {
		// The title extra is what header_title shows, checked in the first test.
		return new Intent(Intent.ACTION_MAIN).setClassName("cn.prilatix.mstmerchantapp", HomePagerActivity.class.getName())
				.putExtra("isMainTab", true).putExtra("titleStr", "首页").putExtra("headerType", "lable");
	}

	private List<View> rows() {
		ListView list = home.findViewById(R.id.myListView);
		List<View> rows = new ArrayList<>();
		// Only children containing an R.id.CarsId view count, which skips the header and footer;
		// rows scrolled off screen are not seen.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(R.id.CarsId) != null) {
				rows.add(list.getChildAt(i));
			}
		}
		return rows;
	}

	private List<String> plates() {
		List<String> plates = new ArrayList<>();
		for (View row : rows()) {
			plates.add(text(row, R.id.CarsId));
		}
		return plates;
	}

	/** 行的文字：电话和类型、状态、按钮 */
	private String row(String plate) {
		// plates() and rows() walk the same children in the same order, so one index picks the
		// matching view. An unknown plate gives index -1 and get throws.
		View row = rows().get(plates().indexOf(plate));
		return text(row, R.id.list_view_item_content_title) + " " + text(row, R.id.list_view_item_content_where) + " "
				+ text(row, R.id.washCars);
	}

	private void click(String plate) {
		rows().get(plates().indexOf(plate)).findViewById(R.id.washCars).performClick();
	}

	/** 等对话框出现，按下 button（须显示 label） */
	private void dialog(String message, int button, String label) {
		// Requires the newest dialog to be a showing CustomDialog with the given message, so a
		// dialog left from an earlier step cannot match.
		assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog
				&& ShadowDialog.getLatestDialog().isShowing()
				&& message.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.unit_dialog_message)), 20000));
		Dialog d = ShadowDialog.getLatestDialog();
		// The label is checked first because the positive and negative buttons change meaning from
		// one dialog to the next.
		assertEquals(label, text(d.getWindow().getDecorView(), button));
		d.findViewById(button).performClick();
		// Every button must also close its dialog.
		assertFalse(d.isShowing());
	}

	private void pickClerk(int index, String name) {
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请选择店员", shadowOf(picker).getTitle().toString());
		// The picker must list exactly the two stored clerks, with the expected name at the chosen
		// index.
		assertEquals(2, picker.getListView().getAdapter().getCount());
		assertEquals(name, picker.getListView().getAdapter().getItem(index).toString());
		shadowOf(picker).clickOnItem(index);
		// The picked item is confirmed with the picker's positive button.
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private void drag(float fromY, float toY) {
		ListView list = home.findViewById(R.id.myListView);
		long t = SystemClock.uptimeMillis();
		// Down, one move and up at the same x, 50 ms apart, form one vertical gesture; the single
		// move sets the pull distance.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	private Map<String, String> last(String key) {
		List<Map<String, String>> calls = server.received(key);
		// Throws when the interface was never called, because index -1 is out of range.
		return calls.get(calls.size() - 1);
	}

	/** 另一台设备直接调用服务器 */
	private void post(String call) throws Exception {
		// Calls the server over HTTP outside the app. The reply must be status 200 with "code":"1"
		// in its body.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/" + call).openConnection();
		c.setRequestMethod("POST");
		assertEquals(200, c.getResponseCode());
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"code\":\"1\""));
	}

	private static String text(View parent, int id) {
		// The id must name a TextView; any other view type throws ClassCastException.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
