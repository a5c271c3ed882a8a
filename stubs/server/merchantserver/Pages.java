// Stand-in for the merchant's server, used by the tests and the start (not part of the app).
// The /web/<key> pages: plain HTML from the in-memory State for the user of the cookies mkey (token) and userid,
// with the link forms CustormWebView handles (jy://OpenLogin, jy://OpenLogout, jy://CheckVersion, jy://Ticket?showid=,
// and http links carrying ht= and newActivity=1).
package merchantserver;

import java.util.List;
import java.util.Map;

import merchantserver.State.Merchant;
import merchantserver.State.Order;
import merchantserver.State.Session;
import merchantserver.State.Show;
import merchantserver.State.Ticket;
import merchantserver.State.User;

final class Pages {
	static final String[] KEYS = { "order", "my", "setting", "screenings" };

	private final State st;
	private final String base;

	Pages(State st, String base) {
		this.st = st;
		this.base = base;
	}

	/** The page for key, or null when there is no such page. */
	String page(String key, Map<String, String> query, Map<String, String> cookies) {
		if (!List.of(KEYS).contains(key)) {
			return null;
		}
		Session s = st.live(cookies.get("mkey"));
		String userid = cookies.get("userid");
		if (s == null || (userid != null && !userid.isEmpty() && !userid.equals(s.user.userid))) {
			return html("请登录", "<p>登录已过期，请重新登录。</p>" + link("jy://OpenLogin", "重新登录"));
		}
		User u = s.user;
		Merchant m = st.merchant(u.merchantId);
		switch (key) {
		case "order":
			return query.containsKey("orderid") ? orderDetail(m, query.get("orderid")) : orders(m);
		case "my":
			return html("我的", "<p>" + esc(u.username) + "</p><p>" + esc(u.shopname) + "</p><p>" + esc(u.mobile) + "</p><ul>"
					+ item(web("order"), "洗车订单") + item(web("screenings"), "场次验票") + item(web("setting"), "系统设置")
					+ item("jy://CheckVersion", "检查更新") + item("jy://OpenLogout", "退出登录") + "</ul>");
		case "setting":
			String version = query.getOrDefault("version", "");
			return html("系统设置", "<p>当前版本：" + esc(version) + ("1".equals(query.get("newversion")) ? "（有新版本）" : "") + "</p><ul>"
					+ item("jy://CheckVersion", "检查更新") + item("jy://OpenLogout", "退出登录") + "</ul>");
		default: // screenings
			StringBuilder b = new StringBuilder("<ul>");
			for (Show show : st.shows) {
				if (show.merchantId.equals(u.merchantId)) {
					int checked = 0;
					for (Ticket t : show.tickets) {
						checked += t.checked ? 1 : 0;
					}
					b.append(item("jy://Ticket?showid=" + show.id, esc(show.filmName) + " " + esc(show.playMedium) + " "
							+ State.time(show.start) + "（已检 " + checked + "/" + show.tickets.size() + "）"));
				}
			}
			return html("场次", b.append("</ul>").toString());
		}
	}

	private String orders(Merchant m) {
		StringBuilder b = new StringBuilder("<ul>");
		for (Order o : m == null ? List.<Order>of() : m.orders) {
			b.append(item(web("order") + "&orderid=" + o.id, esc(o.licenseNumber) + " " + esc(o.categoryName) + " "
					+ State.time(o.appointment) + " " + esc(o.state)));
		}
		return html("洗车订单", b.append("</ul>").toString());
	}

	private String orderDetail(Merchant m, String id) {
		Order o = st.order(id);
		if (o == null || o.merchant != m) {
			return html("订单", "<p>订单不存在</p>");
		}
		return html("订单 " + esc(o.orderNo), "<dl><dt>车牌</dt><dd>" + esc(o.licenseNumber) + "</dd><dt>项目</dt><dd>"
				+ esc(o.categoryName) + "</dd><dt>会员电话</dt><dd>" + esc(o.memberMobile) + "</dd><dt>预约时间</dt><dd>"
				+ State.time(o.appointment) + "</dd><dt>状态</dt><dd>" + esc(o.state) + "</dd></dl>");
	}

	/** A link that CustormWebView opens in a new MainActivity. */
	private String web(String key) {
		return base + "/web/" + key + "?ht=default&newActivity=1";
	}

	private static String item(String href, String text) {
		return "<li>" + link(href, text) + "</li>";
	}

	private static String link(String href, String text) {
		return "<a href=\"" + esc(href) + "\">" + text + "</a>";
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
