package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's PHP backend: serves .../evening_paper/index.php/&lt;verb&gt;/&lt;name&gt; over an in-memory
 * {@link Store}, and GET /&lt;path&gt; for the seed's and the uploaded images. Every call but get/get_time carries
 * ?token=md5(salt + yyyyMMddHHmm of the server time) for this or the previous minute. Params come as a form body.
 * Replies: {"status":N,"results":...}.
 */
public class BackendServer {
	/*
	 * Statuses; each indexes the app's string-array errormsg:
	 * 0 成功; 1 参数错误 (missing param, unknown id); 2 验证失败 (bad token); 3 暂无数据 (empty page);
	 * 4 用户不存在; 5 密码错误; 6 该手机号已被注册; 7 余额不足; 8 不可加入 (AppointmentApi.JOIN_DENIED).
	 */
	public static final int OK = 0, BAD_PARAM = 1, BAD_TOKEN = 2, NO_DATA = 3, NO_USER = 4, BAD_PASSWORD = 5,
			PHONE_TAKEN = 6, LOW_BALANCE = 7;
	static final String SALT = "YOUR_TOKEN_SALT";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	public interface Handler {
		/** Returns the results object (status 0), or a {@link Reply}, or for view/... the page's HTML; may throw {@link Fail}. */
		Object handle(Req r) throws Exception;
	}

	/** A whole reply: status, results and any top-level fields. */
	public static final class Reply {
		final JsonObject json = new JsonObject();

		public Reply(int status, Object results) {
			json.addProperty("status", status);
			if (results != null)
				json.add("results", GSON.toJsonTree(results));
		}

		public Reply put(String key, Object value) {
			json.add(key, GSON.toJsonTree(value));
			return this;
		}
	}

	/** Ends a handler with the status; the reply's results is false (callers that read the text "true" see a failure). */
	public static final class Fail extends RuntimeException {
		final int status;

		public Fail(int status) {
			super("status " + status, null, false, false);
			this.status = status;
		}
	}

	/** One call: the params of the query and the form body. */
	public static final class Req {
		public final Map<String, String> params;

		Req(Map<String, String> params) {
			this.params = params;
		}

		public String param(String key) {
			return params.get(key);
		}

		public String param(String key, String def) {
			String v = params.get(key);
			return v == null || v.isEmpty() ? def : v;
		}

		/** The param, or status 1 when it is missing or empty. */
		public String need(String key) {
			String v = params.get(key);
			if (v == null || v.isEmpty())
				throw new Fail(BAD_PARAM);
			return v;
		}

		public int intParam(String key, int def) {
			try {
				return Integer.parseInt(params.get(key).trim());
			} catch (RuntimeException e) {
				return def;
			}
		}

		/** Page now_page (from 1) of every_page_data_num (or every_page_result_num) rows; an empty page is status 3. */
		public Object page(List<?> rows) {
			int size = intParam("every_page_data_num", intParam("every_page_result_num", 10));
			int from = (Math.max(intParam("now_page", 1), 1) - 1) * size;
			List<?> part = from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + size));
			return rows(part);
		}
	}

	/** A list as results; an empty one is status 3 (暂无数据). */
	public static Object rows(List<?> rows) {
		return rows.isEmpty() ? new Reply(NO_DATA, rows) : rows;
	}

	public final Store store;
	private final Map<String, Handler> routes = new HashMap<>();
	private HttpServer http;

	public BackendServer(Store store) {
		this.store = store;
		route("get/get_time", r -> new Reply(OK, null).put("now", now()));
		StartApi.register(this);
		NewsApi.register(this);
		AccountApi.register(this);
		UserApi.register(this);
		WalletApi.register(this);
		BrokeNewsApi.register(this);
		QuestionApi.register(this);
		AppointmentApi.register(this);
	}

	/** Registers a handler for "verb/name", e.g. "get/news_detail". */
	public void route(String verbSlashName, Handler h) {
		routes.put(verbSlashName.toLowerCase(), h);
	}

	public static BackendServer start(String host, int port) throws IOException {
		BackendServer s = new BackendServer(new Store());
		s.http = HttpServer.create(new InetSocketAddress(host, port), 0);
		s.http.createContext("/", s::serve);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		BackendServer s = start(args.length > 0 ? args[0] : "127.0.0.1", args.length > 1 ? Integer.parseInt(args[1]) : 8012);
		System.out.println("backend stand-in at " + s.baseUrl());
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static boolean tokenOk(String token) {
		long t = System.currentTimeMillis();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmm");
		return token != null && (token.equals(md5(SALT + f.format(new Date(t))))
				|| token.equals(md5(SALT + f.format(new Date(t - 60000)))));
	}

	private synchronized void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			int at = path.indexOf("/index.php/");
			if (at < 0) {
				byte[] img = store.image(path.substring(1));
				send(ex, img == null ? 404 : 200, img == null ? new byte[0] : img,
						path.endsWith(".png") ? "image/png" : "application/octet-stream");
				return;
			}
			Map<String, String> params = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), params);
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
			String key = path.substring(at + 11).toLowerCase();
			Handler h = routes.get(key);
			if (h == null) {
				send(ex, 404, new byte[0], "text/plain");
				return;
			}
			Object out;
			if (!key.equals("get/get_time") && !key.startsWith("view/") && !tokenOk(params.get("token")))
				out = new Reply(BAD_TOKEN, false);
			else {
				try {
					out = h.handle(new Req(params));
				} catch (Fail f) {
					out = new Reply(f.status, false);
				}
			}
			if (out instanceof String && key.startsWith("view/")) // a page
				send(ex, 200, ((String) out).getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
			else
				send(ex, 200, GSON.toJson((out instanceof Reply ? (Reply) out : new Reply(OK, out)).json)
						.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, new byte[0], "text/plain");
		}
	}

	private static void parse(String form, Map<String, String> into) {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
