package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Store.obj;
import static backend.Store.str;

/** The backend stand-in's news routes: detail, comments and their praise, shares, search and hot keys. */
final class NewsApi {
	static void register(BackendServer s) {
		Store st = s.store;
		s.route("get/news_detail", r -> {
			JsonObject n = st.get("news", "news_id", r.need("news_id"));
			Store.add(n, "look_sum", "1");
			return obj("news_title", str(n, "news_title"), "news_datetime", str(n, "news_datetime"), "news_from_name",
					str(n, "news_from_name"), "news_title_image_url", str(n, "news_title_image_url"), "look_sum", str(n, "look_sum"),
					"news_text", "<div style=\"font-size:" + r.param("font_size", "17") + "px\">" + str(n, "news_text") + "</div>");
		});
		s.route("get/news_replys", r -> {
			String me = r.param("user_id", "-1");
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject c : st.where("news_replys", "news_id", r.need("news_id"))) {
				JsonObject u = st.user(str(c, "reply_user_id"));
				String id = str(c, "news_reply_id");
				out.add(obj("news_reply_id", id, "reply_text", str(c, "reply_text"), "reply_datetime", str(c, "reply_datetime"),
						"reply_user_id", str(u, "user_id"), "user_nickname", str(u, "user_nickname"), "user_headpic_url",
						str(u, "user_headpic_url"), "praise_sum", String.valueOf(st.where("news_reply_praises", "news_reply_id", id).size()),
						"is_praise", String.valueOf(praise(st, id, me) != null)));
			}
			return r.page(out);
		});
		s.route("post/news_reply", r -> {
			JsonObject n = st.get("news", "news_id", r.need("news_id"));
			st.add("news_replys", obj("news_reply_id", st.nextId("news_replys", "news_reply_id"), "news_id", str(n, "news_id"),
					"reply_user_id", str(st.user(r.need("user_id")), "user_id"), "reply_text", r.need("reply_text"),
					"reply_datetime", BackendServer.now()));
			return true;
		});
		s.route("put/parise_news_reply", r -> {
			JsonObject c = st.get("news_replys", "news_reply_id", r.need("news_reply_id"));
			JsonObject me = st.user(r.need("user_id"));
			JsonObject p = praise(st, str(c, "news_reply_id"), str(me, "user_id"));
			if (p != null) {
				st.remove("news_reply_praises", p);
				return obj("praise_status", "success_cancel_praise");
			}
			st.add("news_reply_praises", obj("news_reply_id", str(c, "news_reply_id"), "user_id", str(me, "user_id")));
			if (!str(c, "reply_user_id").equals(str(me, "user_id")))
				st.message(str(c, "reply_user_id"), "4", str(c, "news_id"), str(me, "user_nickname") + "赞了你的评论", me);
			return obj("praise_status", "success_add_praise");
		});
		// share_info_type: 1 news, 2 appointment, 3 disclosure, 4 question, 0 web page; share_platform: 1 Sina, 2 QZone, 3 WeChat
		s.route("post/share_infomation", r -> {
			st.add("shares", obj("share_info_type", r.need("share_info_type"), "share_platform", r.param("share_platform"),
					"share_user_id", r.param("share_user_id"), "share_infomation_id", r.param("share_infomation_id"),
					"share_datetime", BackendServer.now()));
			JsonObject u = st.find("users", "user_id", r.param("share_user_id"));
			if (u != null)
				st.points(u, 2, "3", "分享奖励");
			return true;
		});
		s.route("get/search_news", r -> {
			String q = r.need("search_text");
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject n : Store.newest(st.all("news"), "news_datetime"))
				if (str(n, "news_title").contains(q) || str(n, "news_text").contains(q))
					out.add(obj("news_id", str(n, "news_id"), "time", str(n, "news_datetime"), "news_text",
							str(n, "news_title").replace(q, "<font color=\"#C8161D\">" + q + "</font>")));
			return BackendServer.rows(out);
		});
		s.route("get/hot_search_key", r -> st.all("hot_search_keys"));
		s.route("view/news", r -> {
			JsonObject n = st.get("news", "news_id", r.need("id"));
			return "<html><head><meta charset=\"utf-8\"><title>" + str(n, "news_title") + "</title></head><body><h2>"
					+ str(n, "news_title") + "</h2>" + str(n, "news_text") + "</body></html>";
		});
	}

	private static JsonObject praise(Store st, String replyId, String userId) {
		for (JsonObject p : st.where("news_reply_praises", "news_reply_id", replyId))
			if (userId.equals(str(p, "user_id")))
				return p;
		return null;
	}
}
