// Stand-in for the merchant's server, used by the tests and the start (not part of the app).
// Serves GET /config, /api/<key>, /web/<key> and small images on localhost, with fresh in-memory state from
// stubs/server/data.json on every start. JDK com.sun.net.httpserver plus Gson only.
package merchantserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class MerchantServer {
	public static final int DEFAULT_PORT = 18765;
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final State state = State.load();
	private final String base;
	private final Api api;
	private final Pages pages;
	private final Map<String, List<Map<String, String>>> received = new HashMap<>();

	private MerchantServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		base = "http://localhost:" + http.getAddress().getPort();
		api = new Api(state, base);
		pages = new Pages(state, base);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	/** Starts a server on port (0 picks a free one) with fresh state from data.json. */
	public static MerchantServer start(int port) {
		try {
			return new MerchantServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** For example "http://localhost:18765". */
	public String baseUrl() {
		return base;
	}

	/** Test hook: the fields of every call that reached /api/key so far, oldest first (multipart file parts as name and name.content). */
	public List<Map<String, String>> received(String key) {
		synchronized (state) {
			List<Map<String, String>> list = new ArrayList<>();
			for (Map<String, String> m : received.getOrDefault(key, List.of())) {
				list.add(Collections.unmodifiableMap(m));
			}
			return Collections.unmodifiableList(list);
		}
	}

	public static void main(String[] args) {
		MerchantServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("MerchantServer listening on " + server.baseUrl() + " (config at " + server.baseUrl() + "/config)");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = new LinkedHashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.toLowerCase().startsWith("multipart/form-data")) {
				parseMultipart(body, type, params, files);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			}
			synchronized (state) {
				String page;
				if (path.equals("/config")) {
					send(ex, 200, "application/json; charset=utf-8", GSON.toJson(config()));
				} else if (path.startsWith("/api/") && Api.KEYS.contains(path.substring(5))) {
					String key = path.substring(5);
					received.computeIfAbsent(key, k -> new ArrayList<>()).add(new LinkedHashMap<>(params));
					send(ex, 200, "application/json; charset=utf-8", GSON.toJson(api.call(key, params, files)));
				} else if ((page = path.startsWith("/web/") ? pages.page(path.substring(5), params, cookies(ex)) : null) != null) {
					send(ex, 200, "text/html; charset=utf-8", page);
				} else if (path.matches("/(img|photo)/[\\w.-]+\\.png")) {
					send(ex, 200, "image/png", png(path.startsWith("/img/") ? 0xf3f3f0 : 0x3a8ee6));
				} else {
					send(ex, 404, "text/plain; charset=utf-8", "not found: " + path);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
		}
	}

	private Map<String, Object> config() {
		Map<String, Object> apiurl = new LinkedHashMap<>();
		for (String key : Api.KEYS) {
			apiurl.put(key, base + "/api/" + key);
		}
		Map<String, Object> weburl = new LinkedHashMap<>();
		for (String key : Pages.KEYS) {
			weburl.put(key, base + "/web/" + key);
		}
		weburl.put("domain", "localhost");
		weburl.put("maindomain", "localhost");
		return Api.map("apiurl", apiurl, "weburl", weburl,
				"apkmessage", Api.map("versioncode", state.apkmessage.get("versioncode"),
						"versionname", state.apkmessage.get("versionname"), "downloadurl", base + "/download/app.apk"));
	}

	private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
		byte[] bytes = body instanceof byte[] ? (byte[]) body : String.valueOf(body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void parseForm(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			if (!name.isEmpty()) {
				into.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** Text parts go to fields; a file part puts its file name under its name, its text under name.content and its bytes in files. */
	private static void parseMultipart(byte[] body, String type, Map<String, String> fields, Map<String, byte[]> files) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!bm.find()) {
			return;
		}
		String delim = "--" + bm.group(1);
		String s = new String(body, StandardCharsets.ISO_8859_1); // byte-preserving
		int pos = s.indexOf(delim);
		while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
			int start = s.indexOf("\r\n", pos) + 2;
			int end = s.indexOf("\r\n" + delim, start);
			int split = s.indexOf("\r\n\r\n", start);
			if (start < 2 || end < 0 || split < 0 || split > end) {
				return;
			}
			String headers = s.substring(start, split);
			byte[] data = s.substring(split + 4, end).getBytes(StandardCharsets.ISO_8859_1);
			Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(headers);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (name.find()) {
				if (file.find()) {
					fields.put(name.group(1), file.group(1));
					fields.put(name.group(1) + ".content", new String(data, StandardCharsets.UTF_8));
					files.put(name.group(1), data);
				} else {
					fields.put(name.group(1), new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = end + 2;
		}
	}

	private static Map<String, String> cookies(HttpExchange ex) {
		Map<String, String> cookies = new HashMap<>();
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String c : header.split(";")) {
				int eq = c.indexOf('=');
				if (eq > 0) {
					cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
				}
			}
		}
		return cookies;
	}

	private static byte[] png(int rgb) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
