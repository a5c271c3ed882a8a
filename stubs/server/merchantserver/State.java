// Stand-in for the merchant's server, used by the tests and the start (not part of the app).
// In-memory state seeded from stubs/server/data.json, plus login sessions and the TOTP check.
package merchantserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class State {
	static final long LOGIN_TTL = 3600;   // seconds a fresh login token lives
	static final long DELAY_TTL = 7200;   // seconds a token lives after userloginstatusdelay
	static final List<String> ORDER_STATES = List.of("已预约", "洗车中", "待支付", "已完成", "已失效");

	static final class User {
		String userid, username, password, merchantId, mobile, shopname;
		boolean activated;
		List<Message> messages = new ArrayList<>();
	}

	static final class Message {
		int id;
		String message, key, value, status;
		long minutesAgo;
		transient long addTime;
	}

	static final class Clerk {
		String id, realName, clerkNo;
	}

	static final class Order {
		String id, orderNo, categoryId, categoryName, memberId, carId, memberMobile, licenseNumber, state, clerkId, payType;
		long appointmentOffsetMin;
		transient long appointment, start;
		transient Merchant merchant;
	}

	static final class Merchant {
		String id, name;
		List<Clerk> clerks = new ArrayList<>();
		List<Order> orders = new ArrayList<>();
	}

	static final class Ticket {
		String code, check;
		int count;
		long expiresOffsetMin;
		boolean checked;
		transient long expires;
	}

	static final class Show {
		String id, merchantId, filmName, playMedium;
		long startOffsetMin;
		List<Ticket> tickets = new ArrayList<>();
		transient long start;
	}

	static final class Session {
		final User user;
		long expires;

		Session(User user, long expires) {
			this.user = user;
			this.expires = expires;
		}
	}

	Map<String, String> apkmessage = new HashMap<>();
	List<User> users = new ArrayList<>();
	List<Merchant> merchants = new ArrayList<>();
	List<Show> shows = new ArrayList<>();
	private transient Map<String, Session> sessions;
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Fresh state from the file that the system property merchantserver.data names, by default
	 * stubs/server/data.json (relative to the working directory), else the class path resource data.json.
	 */
	static State load() {
		Path file = Path.of(System.getProperty("merchantserver.data", "stubs/server/data.json"));
		try (InputStream in = Files.exists(file) ? Files.newInputStream(file) : State.class.getResourceAsStream("/data.json")) {
			if (in == null) {
				throw new IOException("data.json not found (looked at " + file.toAbsolutePath() + " and the class path)");
			}
			Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
			State st = new Gson().fromJson(reader, State.class);
			st.init(now());
			return st;
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	private void init(long now) {
		sessions = new HashMap<>();
		for (User u : users) {
			for (Message m : u.messages) {
				m.addTime = now - m.minutesAgo * 60;
			}
		}
		for (Merchant m : merchants) {
			for (Order o : m.orders) {
				o.appointment = now + o.appointmentOffsetMin * 60;
				o.start = o.appointment;
				o.merchant = m;
			}
		}
		for (Show s : shows) {
			s.start = now + s.startOffsetMin * 60;
			for (Ticket t : s.tickets) {
				t.expires = now + t.expiresOffsetMin * 60;
			}
		}
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String time(long epochSeconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(epochSeconds * 1000));
	}

	User userByName(String username) {
		return users.stream().filter(u -> u.username.equals(username)).findFirst().orElse(null);
	}

	User userById(String userid) {
		return users.stream().filter(u -> u.userid.equals(userid)).findFirst().orElse(null);
	}

	Merchant merchant(String id) {
		return merchants.stream().filter(m -> m.id.equals(id)).findFirst().orElse(null);
	}

	/** The app sends a user id to washcarorder_interface and a merchant id to clerk_interface; both resolve here. */
	Merchant merchantOfUserOrId(String id) {
		User u = userById(id);
		return u != null ? merchant(u.merchantId) : merchant(id);
	}

	Order order(String id) {
		return merchants.stream().flatMap(m -> m.orders.stream()).filter(o -> o.id.equals(id)).findFirst().orElse(null);
	}

	Show show(String id) {
		return shows.stream().filter(s -> s.id.equals(id)).findFirst().orElse(null);
	}

	/** Issues a random token for user, valid for LOGIN_TTL seconds. */
	String newSession(User user) {
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		StringBuilder token = new StringBuilder();
		for (byte x : b) {
			token.append(String.format("%02x", x));
		}
		sessions.put(token.toString(), new Session(user, now() + LOGIN_TTL));
		return token.toString();
	}

	/** The session of a token that exists and has not expired, else null. */
	Session live(String token) {
		Session s = token == null ? null : sessions.get(token);
		if (s != null && s.expires <= now()) {
			sessions.remove(token);
			return null;
		}
		return s;
	}

	void endSession(String token) {
		if (token != null) {
			sessions.remove(token);
		}
	}

	/** RFC 6238 TOTP (HMAC-SHA1, 30 s step, 6 digits) over the UTF-8 bytes of secret, for the given step counter. */
	static String totp(String secret, long step) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
			int o = h[h.length - 1] & 0x0f;
			int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
			return String.format("%06d", bin % 1000000);
		} catch (Exception e) {
			return null;
		}
	}

	/** ttoken rule for clientinfo/exceptionlog/relegation: empty is accepted, else TOTP of Base64(imei), current or previous window. */
	static boolean ttokenOk(String ttoken, String imei) {
		if (ttoken == null || ttoken.isEmpty()) {
			return true;
		}
		if (imei == null || imei.isEmpty()) {
			return false;
		}
		String secret = Base64.getEncoder().encodeToString(imei.getBytes(StandardCharsets.UTF_8));
		long step = now() / 30;
		return ttoken.equals(totp(secret, step)) || ttoken.equals(totp(secret, step - 1));
	}
}
