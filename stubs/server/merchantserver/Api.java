// Stand-in for the merchant's server, used by the tests and the start (not part of the app).
// The /api/<key> interfaces: each works on the in-memory State and answers in the JSON shapes the app reads.
package merchantserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import merchantserver.State.Merchant;
import merchantserver.State.Message;
import merchantserver.State.Order;
import merchantserver.State.Session;
import merchantserver.State.Show;
import merchantserver.State.Ticket;
import merchantserver.State.User;

final class Api {
	static final List<String> KEYS = List.of("login_interface", "login", "userloginstatusdelay", "storeuserout", "userinfo",
			"memberphotourl", "washcarorder_interface", "clerk_interface", "washcarstart_interface", "washcardone_interface",
			"washcarpay_interface", "pushmsg_interface", "delpushmsg_interface", "addpushuser_interface", "clientinfo",
			"exceptionlog", "relegation", "applogupload", "showinfo", "sqrcode", "lifeimgs");

	private final State st;
	private final String base;

	Api(State st, String base) {
		this.st = st;
		this.base = base;
	}

	/** Answers one call; p holds the query/form fields, files the multipart file parts. Returns the JSON body as a map. */
	Map<String, Object> call(String key, Map<String, String> p, Map<String, byte[]> files) throws IOException {
		switch (key) {
		case "login_interface":
		case "login":
			return login(key, p);
		case "userloginstatusdelay": {
			Session s = st.live(p.get("usertoken"));
			if (s == null || !s.user.username.equals(p.get("username"))) {
				return err("10001", "登录已失效");
			}
			s.expires = State.now() + State.DELAY_TTL;
			return ok("token_expiration_time", String.valueOf(s.expires));
		}
		case "storeuserout":
			if (empty(p.get("usertoken"))) {
				return err("10001", "usertoken为空");
			}
			st.endSession(p.get("usertoken"));
			return ok("message", "退出成功");
		case "userinfo": {
			Session s = st.live(p.get("token"));
			if (s == null) {
				return map("result", 0);
			}
			User u = s.user;
			return map("result", 1, "userinfo", map("userName", u.username, "userId", u.userid, "dialogShowTime", u.merchantId,
					"mobile", u.mobile, "domain", "localhost", "shopname", u.shopname, "shopurl", base + "/web/my"));
		}
		case "memberphotourl": {
			Session s = st.live(p.get("token"));
			return map("photo", s == null ? "" : base + "/photo/" + s.user.userid + ".png");
		}
		case "washcarorder_interface":
			return orders(st.merchantOfUserOrId(p.get("washcarmerchantsid")));
		case "clerk_interface": {
			Merchant m = st.merchantOfUserOrId(p.get("washcarmerchantsid"));
			if (m == null || m.clerks.isEmpty()) {
				return err("10001", "店员为空");
			}
			List<Object> data = new ArrayList<>();
			for (State.Clerk c : m.clerks) {
				data.add(map("id", c.id, "real_name", c.realName, "clerk_no", c.clerkNo));
			}
			return ok("data", data);
		}
		case "washcarstart_interface":
		case "washcardone_interface":
		case "washcarpay_interface":
			return orderStep(key, st.order(p.get("orderid")), p);
		case "pushmsg_interface":
			return messages(p);
		case "delpushmsg_interface":
			return deleteMessage(p);
		case "addpushuser_interface":
			if (empty(p.get("regid"))) {
				return err("10001", "regid为空");
			}
			return ok("message", "updated user success!");
		case "clientinfo":
		case "exceptionlog":
		case "relegation":
			return State.ttokenOk(p.get("ttoken"), p.get("imei")) ? map("code", 1) : map("code", 10001, "message", "ttoken error");
		case "applogupload": {
			byte[] log = files.get("logfile");
			if (log == null) {
				return map("code", 10001, "message", "no logfile");
			}
			Path dir = Path.of("target", "server-uploads");
			Files.createDirectories(dir);
			String name = Path.of(p.getOrDefault("logfile", "log.txt")).getFileName().toString();
			Files.write(dir.resolve(System.currentTimeMillis() + "-" + name), log);
			return map("code", 1);
		}
		case "showinfo": {
			Show s = st.show(p.get("showid"));
			if (s == null) {
				return err("10001", "场次不存在");
			}
			return ok("filmname", s.filmName, "playmedium", s.playMedium, "starttime", State.time(s.start));
		}
		case "sqrcode":
			return checkTicket(p);
		case "lifeimgs":
			return map("result", "1", "url", base + "/img/start.png", "color", "#f3f3f0");
		default:
			return null;
		}
	}

	private Map<String, Object> login(String key, Map<String, String> p) {
		User u = st.userByName(p.get("username"));
		String pwd = p.get(key.equals("login") ? "pwd" : "password");
		if (u == null) {
			return err("10001", "用户不存在");
		}
		if (!u.password.equals(pwd)) {
			return err("10002", "密码错误");
		}
		if (!u.activated) {
			return err("10003", "用户状态未激活");
		}
		String token = st.newSession(u);
		String expires = String.valueOf(st.live(token).expires);
		if (key.equals("login")) {
			return ok("data", map("token", token, "token_expiration_time", expires, "userid", u.userid, "dialogshow_time", u.merchantId),
					"message", "登录成功");
		}
		return ok("data", map("key", token, "userid", u.userid, "token_expiration_time", expires, "washcar_merchants_id", u.merchantId));
	}

	/** The merchant's orders in the order they were booked. */
	private Map<String, Object> orders(Merchant m) {
		if (m == null || m.orders.isEmpty()) {
			return err("10002", "暂无订单");
		}
		List<Object> data = new ArrayList<>();
		for (Order o : m.orders) {
			data.add(map("id", o.id, "category_id", o.categoryId, "order_no", o.orderNo, "appointment_time", State.time(o.appointment),
					"member_id", o.memberId, "car_id", o.carId, "order_state", String.valueOf(State.ORDER_STATES.indexOf(o.state)),
					"starttime", State.time(o.start), "category_name", o.categoryName, "merchants_company_name", m.name,
					"state", o.state, "member_mobile", o.memberMobile, "license_number", o.licenseNumber));
		}
		return ok("data", data);
	}

	/**
	 * start (type 0 checks the time, type 1 starts), done (with a clerk of the order's merchant; also for an order already
	 * 待支付, whose row offers 完成洗车 again when its payment was not taken), pay (paytype 1 or 2).
	 */
	private Map<String, Object> orderStep(String key, Order o, Map<String, String> p) {
		if (o == null) {
			return err("10002", "订单不存在");
		}
		String need = key.equals("washcarstart_interface") ? "已预约" : key.equals("washcardone_interface") ? "洗车中" : "待支付";
		if (!o.state.equals(need) && !(key.equals("washcardone_interface") && o.state.equals("待支付"))) {
			return err("10003", "订单状态为" + o.state);
		}
		switch (key) {
		case "washcarstart_interface":
			if (State.now() < o.appointment) {
				return err("10001", "还没到洗车时间");
			}
			if ("1".equals(p.get("type"))) {
				o.state = "洗车中";
				o.start = State.now();
			}
			break;
		case "washcardone_interface":
			boolean known = false;
			for (State.Clerk c : o.merchant.clerks) {
				known |= c.id.equals(p.get("clerkid"));
			}
			if (!known) {
				return err("10004", "店员不存在");
			}
			o.state = "待支付";
			o.clerkId = p.get("clerkid");
			break;
		default:
			if (!"1".equals(p.get("paytype")) && !"2".equals(p.get("paytype"))) {
				return err("10004", "支付方式错误");
			}
			o.state = "已完成";
			o.payType = p.get("paytype");
		}
		return ok("message", "操作成功");
	}

	private Map<String, Object> messages(Map<String, String> p) {
		if (empty(p.get("token"))) {
			return err("10001", "Token 为空");
		}
		Session s = st.live(p.get("token"));
		if (s == null) {
			return err("10003", "用户不存在");
		}
		List<Message> sorted = new ArrayList<>(s.user.messages);
		sorted.sort(Comparator.comparingLong(m -> m.addTime));
		List<Object> list = new ArrayList<>();
		for (Message m : sorted) {
			String value = m.value.startsWith("/") ? base + m.value : m.value;
			list.add(map("Id", m.id, "Message", m.message, "AdditionalKey", m.key, "AdditionalValue", value, "Status", m.status,
					"AddTime", String.valueOf(m.addTime)));
		}
		return ok("msglist", map("msglist", list));
	}

	private Map<String, Object> deleteMessage(Map<String, String> p) {
		if (empty(p.get("token"))) {
			return err("10001", "Token 为空");
		}
		if (empty(p.get("msgid"))) {
			return err("10002", "Msgid为空");
		}
		Session s = st.live(p.get("token"));
		if (s == null) {
			return err("10003", "用户不存在");
		}
		int id;
		try {
			id = Integer.parseInt(p.get("msgid").trim());
		} catch (NumberFormatException e) {
			return err("10000", "执行异常");
		}
		for (User u : st.users) {
			for (Message m : u.messages) {
				if (m.id == id) {
					if (u != s.user) {
						return err("10005", "信息不属于该用户");
					}
					return u.messages.remove(m) ? ok("message", "删除成功") : err("10006", "信息删除失败");
				}
			}
		}
		return err("10004", "信息不存在");
	}

	private Map<String, Object> checkTicket(Map<String, String> p) {
		Session s = st.live(p.get("storeusertoken"));
		if (s == null) {
			return err("10005", "登录已失效");
		}
		Show show = st.show(p.get("showid"));
		Ticket t = null;
		if (show != null && show.merchantId.equals(s.user.merchantId)) {
			for (Ticket x : show.tickets) {
				if (x.code.equals(p.get("qrcode")) && x.check.equals(p.get("ttoken"))) {
					t = x;
				}
			}
		}
		if (t == null) {
			return err("10006", "无效的二维码");
		}
		if (t.checked) {
			return err("10009", "已检票");
		}
		if (t.expires <= State.now()) {
			return err("10007", "票已过期");
		}
		t.checked = true;
		return ok("message", show.filmName, "successnum", String.valueOf(t.count));
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = map("code", "1");
		m.putAll(map(kv));
		return m;
	}

	private static Map<String, Object> err(String code, String message) {
		return map("code", code, "message", message);
	}
}
