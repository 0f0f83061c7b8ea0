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

	public Store() {
		this("/backend/seed.json", "/backend/seed_community.json");
	}

	public Store(String... resources) {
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
