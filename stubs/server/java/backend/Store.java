package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's data: tables of JSON rows loaded from the seed files on the class path (/backend/seed.json,
 * then /backend/seed_community.json when present; a table in both gets the rows of both), and the uploaded images.
 */
public class Store {
	private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final String[] resources;

	public Store() {
		this("/backend/seed.json", "/backend/seed_community.json");
	}

	public Store(String... resources) {
		this.resources = resources;
		reset();
	}

	/** Back to the seed: the tables as the seed files hold them, no uploads. */
	public void reset() {
		tables.clear();
		uploads.clear();
		for (String res : resources)
			try (InputStream in = Store.class.getResourceAsStream(res)) {
				if (in != null)
					for (Map.Entry<String, JsonElement> t : JsonParser
							.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet())
						for (JsonElement row : t.getValue().getAsJsonArray())
							all(t.getKey()).add(row.getAsJsonObject());
			} catch (IOException e) {
				throw new IllegalStateException(res, e);
			}
	}

	/** The table's rows (a live list; an unknown table is created empty). */
	public List<JsonObject> all(String table) {
		return tables.computeIfAbsent(table, k -> new ArrayList<>());
	}

	/** The rows whose field, as text, equals value. */
	public List<JsonObject> where(String table, String field, Object value) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject row : all(table))
			if (String.valueOf(value).equals(str(row, field)))
				out.add(row);
		return out;
	}

	/** The first row whose field equals value, or null. */
	public JsonObject find(String table, String field, Object value) {
		List<JsonObject> rows = where(table, field, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The first row whose field equals value; status 1 when there is none. */
	public JsonObject get(String table, String field, Object value) {
		JsonObject row = find(table, field, value);
		if (row == null)
			throw new BackendServer.Fail(BackendServer.BAD_PARAM);
		return row;
	}

	/** One more than the largest numeric idField in the table, as text. */
	public String nextId(String table, String idField) {
		long max = 0;
		for (JsonObject row : all(table))
			try {
				max = Math.max(max, Long.parseLong(str(row, idField)));
			} catch (NumberFormatException e) {
				// not a number: skipped
			}
		return String.valueOf(max + 1);
	}

	public JsonObject add(String table, JsonObject row) {
		all(table).add(row);
		return row;
	}

	public boolean remove(String table, JsonObject row) {
		return all(table).remove(row);
	}

	/** The user's row; status 4 when there is none. */
	public JsonObject user(String userId) {
		JsonObject u = find("users", "user_id", userId);
		if (u == null)
			throw new BackendServer.Fail(BackendServer.NO_USER);
		return u;
	}

	/** Leaves a message (a type that MessageActivity routes) for a user; from null is a system notice. */
	public JsonObject message(String toUserId, String type, String originalId, String text, JsonObject from) {
		return add("messages", obj("user_id", toUserId, "message_type", type, "original_id", originalId, "message_text", text,
				"message_form", from == null ? "系统通知" : str(from, "user_nickname"), "send_datetime", BackendServer.now(),
				"notice_sum", "", "head_img", from == null ? "images/red.png" : str(from, "user_headpic_url")));
	}

	/** Changes the user's balance by a signed amount and writes the money record (solve_states 1 处理中, 2 已到账). */
	public JsonObject money(JsonObject user, String amount, String type, String text, String state) {
		BigDecimal a = new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP);
		add(user, "user_balance", a.toPlainString());
		String now = BackendServer.now();
		return add("money_records", obj("user_id", str(user, "user_id"), "amount", (a.signum() > 0 ? "+" : "") + a.toPlainString(),
				"head_img", "images/orange.png", "record_text", text, "record_type", type, "record_datetime", now,
				"record_create_datetime", now, "solve_states", state, "message_user_id", str(user, "user_id")));
	}

	/** Changes the user's points by a signed amount and writes the points record. */
	public JsonObject points(JsonObject user, int amount, String type, String text) {
		add(user, "user_integral", String.valueOf(amount));
		return add("integral_records", obj("user_id", str(user, "user_id"), "amount", (amount > 0 ? "+" : "") + amount,
				"head_img", "images/grey.png", "record_text", text, "record_type", type, "record_datetime", BackendServer.now()));
	}

	/** The rows sorted by a date-time field, newest first (rows of the same time: the later added first). */
	public static List<JsonObject> newest(List<JsonObject> rows, String field) {
		List<JsonObject> out = new ArrayList<>(rows);
		Collections.reverse(out);
		out.sort((a, b) -> String.valueOf(str(b, field)).compareTo(String.valueOf(str(a, field))));
		return out;
	}

	/** A field as text; null when absent or null. */
	public static String str(JsonObject row, String field) {
		JsonElement e = row.get(field);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** Adds delta to a numeric text field (money keeps two decimals) and returns the new text. */
	public static String add(JsonObject row, String field, String delta) {
		BigDecimal v = new BigDecimal(str(row, field) == null ? "0" : str(row, field)).add(new BigDecimal(delta));
		String text = v.scale() > 0 ? v.setScale(2, RoundingMode.HALF_UP).toPlainString() : v.toPlainString();
		row.addProperty(field, text);
		return text;
	}

	/** A JSON object of key/value pairs: obj("a", 1, "b", "x"). */
	public static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.add((String) kv[i], BackendServer.GSON.toJsonTree(kv[i + 1]));
		return o;
	}

	/** The rows as a JSON array. */
	public static JsonArray array(List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		rows.forEach(a::add);
		return a;
	}

	/** Saves an uploaded base64 PNG and returns its path (served as GET /path). */
	public String saveImage(String base64) {
		String path = "upload/" + (uploads.size() + 1) + ".png";
		uploads.put(path, Base64.getMimeDecoder().decode(base64));
		return path;
	}

	/** The bytes served for a path: an upload, or a file of the seed (/backend/images/...); null when unknown. */
	public byte[] image(String path) {
		if (uploads.containsKey(path))
			return uploads.get(path);
		try (InputStream in = Store.class.getResourceAsStream("/backend/" + path)) {
			return in == null ? null : in.readAllBytes();
		} catch (IOException e) {
			return null;
		}
	}
}
