/*
 * Wraps MerchantServer as a JUnit rule, so each test starts with a fresh server and has it stopped
 * afterwards. In between, a test may stop, start and restart it. The server field is null whenever
 * the server is stopped. stop() relies on that to avoid stopping twice. received and baseUrl need
 * a running server.
 */
package cn.prilatix.mstmerchantapp.host;

import cn.prilatix.mstmerchantapp.kit.ConfigProvider;

import java.util.List;
import java.util.Map;

import merchantserver.MerchantServer;

import org.junit.rules.ExternalResource;

/**
 * Runs the server replacement around each test: Host.startServer() before, stop after. By default the
 * app has the server's configuration loaded first, as an earlier start of the app left it.
 */
public final class ServerRule extends ExternalResource {
	private final boolean loadConfig;
	private MerchantServer server;

	public ServerRule() {
		this(true);
	}

	/** loadConfig: whether ConfigProvider.initApiUrl() runs (and must succeed) before the test. */
	public ServerRule(boolean loadConfig) {
		this.loadConfig = loadConfig;
	}

	@Override
	protected void before() throws Exception {
		server = Host.startServer();
		// The config is loaded only after the server is up, because initApiUrl is expected to
		// fetch it from that server. If loading fails, the server is stopped before the error is
		// thrown, so the port is free for the next test.
		if (loadConfig && !ConfigProvider.initApiUrl()) {
			stop();
			throw new AssertionError("the server's configuration did not load");
		}
	}

	@Override
	protected void after() {
		stop();
	}

	/** The running server (null while it is stopped). */
	public MerchantServer server() {
		return server;
	}

	public List<Map<String, String>> received(String key) {
		return server.received(key);
	}

	public String baseUrl() {
		return server.baseUrl();
	}

	/** Stops the server, as when it is down; the rule then does not stop it again. */
	public void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Starts the server again with fresh state; the device (SD card, log folders) stays as it is. */
	public void start() {
		// Unlike Host.startServer, this leaves the storage state and log folders as they were set
		// before.
		server = MerchantServer.start(Host.PORT);
	}

	/** The server forgets everything: stop, then start. */
	public void restart() {
		stop();
		start();
	}
}
