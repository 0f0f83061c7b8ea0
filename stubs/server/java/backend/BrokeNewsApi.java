package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Store.obj;
import static backend.Store.str;

/** The backend stand-in's disclosure routes (HotActivity and its screens): lists, posting, detail, comments, praise, favourites. */
final class BrokeNewsApi {
	static void register(BackendServer s) {
		Store st = s.store;
		// type 1 all, 2 the hot ones
		s.route("get/all_broke_news", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject n : Store.newest(st.all("broke_news"), "send_datetime"))
				if (!"2".equals(r.param("type")) || "true".equals(str(n, "is_hot")))
					out.add(hot(st, n, r.param("user_id", "-1")));
			return r.page(out);
		});
		// type 1 those I commented on, 2 those I posted, 3 my favourites
		s.route("get/my_broke_news", r -> {
			String me = str(st.user(r.need("user_id")), "user_id"), type = r.need("type");
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject n : Store.newest(st.all("broke_news"), "send_datetime")) {
				String id = str(n, "broke_news_id");
				if (type.equals("1") ? has(st, "broke_news_replys", "broke_news_id", id, "reply_user_id", me)
						: type.equals("2") ? me.equals(str(n, "user_id")) : has(st, "broke_news_favorites", "broke_news_id", id, "user_id", me))
					out.add(hot(st, n, me));
			}
			return r.page(out);
		});
		s.route("post/new_broke_news", r -> {
			JsonObject u = st.user(r.need("user_id"));
			String id = st.nextId("broke_news", "broke_news_id");
			st.add("broke_news", obj("broke_news_id", id, "user_id", str(u, "user_id"), "broke_news_text", r.need("broke_news_text"),
					"send_datetime", BackendServer.now(), "views", "0", "is_hot", "false", "images", images(st, r)));
			return obj("broke_news_id", id);
		});
		s.route("get/broke_news_detail", r -> {
			JsonObject n = st.get("broke_news", "broke_news_id", r.need("broke_news_id"));
			Store.add(n, "views", "1");
			return hot(st, n, r.param("user_id", "-1"));
		});
		// newest first
		s.route("get/broke_news_replys", r -> {
			String me = r.param("user_id", "-1");
			List<JsonObject> out = new ArrayList<>();
			String bn = str(st.get("broke_news", "broke_news_id", r.need("broke_news_id")), "broke_news_id");
			for (JsonObject c : Store.newest(st.where("broke_news_replys", "broke_news_id", bn), "reply_datetime")) {
				JsonObject u = st.user(str(c, "reply_user_id"));
				String id = str(c, "reply_id");
				out.add(obj("reply_id", id, "reply_text", str(c, "reply_text"), "reply_datetime", str(c, "reply_datetime"),
						"reply_user_id", str(u, "user_id"), "user_nickname", str(u, "user_nickname"), "user_headpic_url",
						str(u, "user_headpic_url"), "praise_num", String.valueOf(st.where("broke_news_reply_praises", "reply_id", id).size()),
						"has_reply", !st.where("broke_news_inner_replys", "from_broke_news_reply_id", id).isEmpty(),
						"is_praise", has(st, "broke_news_reply_praises", "reply_id", id, "user_id", me)));
			}
			return r.page(out);
		});
		// oldest first; now_level is the floor
		s.route("get/broke_news_inner_replys", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject c : st.where("broke_news_inner_replys", "from_broke_news_reply_id", r.need("broke_news_reply_id"))) {
				JsonObject left = st.user(str(c, "left_sender_userid")), right = st.user(str(c, "right_sender_userid"));
				out.add(obj("from_broke_news_reply_id", str(c, "from_broke_news_reply_id"), "inner_reply_id", str(c, "inner_reply_id"),
						"reply_time", str(c, "reply_time"), "reply_text", str(c, "reply_text"), "left_sender_userid", str(left, "user_id"),
						"left_sender_nickname", str(left, "user_nickname"), "left_sender_head_image_url", str(left, "user_headpic_url"),
						"right_sender_userid", str(right, "user_id"), "right_sender_nickname", str(right, "user_nickname"),
						"now_level", String.valueOf(out.size() + 1)));
			}
			return r.page(out);
		});
		// leaves the disclosure's author a message (type 2)
		s.route("post/new_broke_news_reply", r -> {
			JsonObject u = st.user(r.need("user_id")), n = st.get("broke_news", "broke_news_id", r.need("broke_news_id"));
			st.add("broke_news_replys", obj("reply_id", st.nextId("broke_news_replys", "reply_id"), "broke_news_id",
					str(n, "broke_news_id"), "reply_user_id", str(u, "user_id"), "reply_text", r.need("reply_text"), "reply_datetime",
					BackendServer.now()));
			if (!str(n, "user_id").equals(str(u, "user_id")))
				st.message(str(n, "user_id"), "2", str(n, "broke_news_id"), str(u, "user_nickname") + "评论了你的爆料", u);
			return true;
		});
		// leaves the one replied to a message (type 5)
		s.route("post/new_broke_news_inner_reply", r -> {
			JsonObject c = st.get("broke_news_replys", "reply_id", r.need("from_reply_id"));
			JsonObject left = st.user(r.need("left_user_id")), right = st.user(r.need("right_user_id"));
			st.add("broke_news_inner_replys", obj("inner_reply_id", st.nextId("broke_news_inner_replys", "inner_reply_id"),
					"from_broke_news_reply_id", str(c, "reply_id"), "left_sender_userid", str(left, "user_id"), "right_sender_userid",
					str(right, "user_id"), "reply_text", r.need("reply_text"), "reply_time", BackendServer.now()));
			if (left != right)
				st.message(str(right, "user_id"), "5", str(c, "broke_news_id"), str(left, "user_nickname") + "回复了你的评论", left);
			return true;
		});
		s.route("put/broke_news_favorite", r -> obj("favorite_status", favorite(st, "broke_news_favorites", "broke_news_id",
				str(st.get("broke_news", "broke_news_id", r.need("broke_news_id")), "broke_news_id"), r)));
		s.route("put/parise_broke_news_reply", r -> obj("praise_status", toggle(st, "broke_news_reply_praises", "reply_id",
				str(st.get("broke_news_replys", "reply_id", r.need("broke_news_reply_id")), "reply_id"), r)
						? "success_add_praise" : "success_cancel_praise"));
		s.route("view/broke_news", r -> page(str(st.get("broke_news", "broke_news_id", r.need("id")), "broke_news_text")));
	}

	/** A disclosure as the app's Hot reads it, for the viewer me. */
	private static JsonObject hot(Store st, JsonObject n, String me) {
		JsonObject u = st.user(str(n, "user_id"));
		String id = str(n, "broke_news_id");
		JsonArray pics = new JsonArray();
		for (JsonElement p : n.getAsJsonArray("images"))
			pics.add(obj("id", String.valueOf(pics.size() + 1), "pic_url", p.getAsString()));
		return obj("broke_news_id", id, "broke_news_text", str(n, "broke_news_text"), "has_images", String.valueOf(pics.size() > 0),
				"news_images", pics, "user_id", str(u, "user_id"), "user_nickname", str(u, "user_nickname"), "user_sex",
				Integer.parseInt(str(u, "user_sex")), "user_headpic_url", str(u, "user_headpic_url"), "views", str(n, "views"),
				"send_datetime", str(n, "send_datetime"), "is_hot", str(n, "is_hot"), "is_favorite",
				has(st, "broke_news_favorites", "broke_news_id", id, "user_id", me));
	}

	/** Whether the table has a row with field = id and userField = userId. */
	static boolean has(Store st, String table, String field, String id, String userField, String userId) {
		for (JsonObject row : st.where(table, field, id))
			if (userId.equals(str(row, userField)))
				return true;
		return false;
	}

	/** Adds the (field = id, user_id) row, or removes it when there; true when added. The user must exist. */
	static boolean toggle(Store st, String table, String field, String id, BackendServer.Req r) {
		String me = str(st.user(r.need("user_id")), "user_id");
		for (JsonObject row : st.where(table, field, id))
			if (me.equals(str(row, "user_id")))
				return !st.remove(table, row);
		st.add(table, obj(field, id, "user_id", me, "datetime", BackendServer.now()));
		return true;
	}

	/** Adds the (field = id, user_id) favourite unless there: the app only ever adds one (it handles no cancel). */
	static String favorite(Store st, String table, String field, String id, BackendServer.Req r) {
		if (!has(st, table, field, id, "user_id", str(st.user(r.need("user_id")), "user_id")))
			toggle(st, table, field, id, r);
		return "success_add_favorite";
	}

	/** Saves the params image_base64_str1..N; their serve paths. */
	static JsonArray images(Store st, BackendServer.Req r) {
		JsonArray paths = new JsonArray();
		for (int i = 1; r.param("image_base64_str" + i) != null; i++)
			paths.add(st.saveImage(r.param("image_base64_str" + i)));
		return paths;
	}

	/** A shared item's web page. */
	static String page(String text) {
		return "<html><head><meta charset=\"utf-8\"></head><body><p>" + text + "</p></body></html>";
	}
}
