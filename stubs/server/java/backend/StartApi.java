package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.MessageDigest;

import static backend.Store.obj;
import static backend.Store.str;

/** The backend stand-in's start-up routes (EvePaperApplication) and the home's news (MainActivity). */
final class StartApi {
	private static final String[] SECTIONS = { "topic", "hot", "living", "deepread", "wuhan" };

	static void register(BackendServer s) {
		Store st = s.store;
		s.route("get/ad_image", r -> {
			String url = str(st.all("ad_image").get(0), "start_image_url");
			StringBuilder sha1 = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(st.image(url)))
				sha1.append(String.format("%02x", b));
			return obj("start_image_url", url, "sha1", sha1.toString());
		});
		s.route("post/app_open_count", r -> {
			st.add("open_counts", obj("user_id", r.param("user_id", "0"), "device_type", r.param("device_type"), "open_datetime",
					BackendServer.now()));
			return true;
		});
		s.route("get/update_infomation", r -> st.get("update_infomation", "type", r.param("type", "android")));
		// EvePaperApplication has Gson read this "results" as a String, then parses that String as the object
		s.route("post/user_guide", r -> BackendServer.GSON.toJson(BackendServer.GSON.toJson(st.all("user_guide").get(0))));
		s.route("get/user_guide", r -> st.all("user_guide").get(0));
		s.route("get/all_news", r -> {
			JsonObject all = new JsonObject();
			JsonArray top = new JsonArray();
			for (JsonObject n : Store.newest(st.where("news", "is_top", "true"), "news_datetime"))
				top.add(obj("news_id", str(n, "news_id"), "news_title", str(n, "news_title"), "news_title_image_url",
						str(n, "news_title_image_url"), "is_direct", !str(n, "direct_url").isEmpty(), "direct_url", s.baseUrl() + str(n, "direct_url")));
			all.add("top_news", top);
			for (String section : SECTIONS) {
				JsonArray list = new JsonArray();
				for (JsonObject n : Store.newest(st.where("news", "news_type", section), "news_datetime"))
					list.add(obj("news_id", str(n, "news_id"), "news_title", str(n, "news_title"), "news_introduce",
							str(n, "news_introduce"), "news_title_image_url", str(n, "news_title_image_url"), "look_sum", str(n, "look_sum")));
				all.add(section + "_news", list);
			}
			return all;
		});
	}
}
