package backend;

import com.google.gson.JsonObject;

import static backend.Store.obj;
import static backend.Store.str;

/** The backend stand-in's personal routes: profile, balance, profile edits, binding, feedback, messages. */
final class UserApi {
	private static final String[] PROFILE = { "user_headpic_url", "user_nickname", "user_sex", "user_age", "area_name",
			"user_phone", "is_bind_weixin", "is_bind_qq", "is_bind_weibo", "weixin_nickname", "qq_nickname", "weibo_nickname" };

	static void register(BackendServer s) {
		Store st = s.store;
		s.route("get/user_profile", r -> {
			JsonObject u = st.user(r.need("user_id")), out = new JsonObject();
			for (String f : PROFILE)
				out.addProperty(f, str(u, f));
			return out;
		});
		s.route("get/user_balance", r -> {
			JsonObject u = st.user(r.need("user_id"));
			return obj("user_balance", str(u, "user_balance"), "user_integral", str(u, "user_integral"));
		});
		s.route("get/wuhan_areas", r -> st.all("wuhan_areas"));
		s.route("get/is_bind_phone", r -> obj("is_bind", !str(st.user(r.need("user_id")), "user_phone").isEmpty()));
		s.route("put/new_area_position", r -> {
			JsonObject u = st.user(r.need("user_id")), area = st.get("wuhan_areas", "id", r.need("new_area_position"));
			u.addProperty("area_id", str(area, "id"));
			u.addProperty("area_name", str(area, "area_name"));
			return true;
		});
		for (String[] f : new String[][] { { "put/new_user_age", "new_age", "user_age" },
				{ "put/new_nickname", "new_nickname", "user_nickname" }, { "put/new_user_sex", "new_sex", "user_sex" } })
			s.route(f[0], r -> {
				st.user(r.need("user_id")).addProperty(f[2], r.need(f[1]));
				return true;
			});
		s.route("put/new_headpic", r -> {
			JsonObject u = st.user(r.need("user_id"));
			u.addProperty("user_headpic_url", st.saveImage(r.need("image_base64_str")));
			return true;
		});
		// false (status 0) when the account is already bound to another user
		s.route("put/bind_another_tpl_account", r -> {
			JsonObject u = st.user(r.need("user_id"));
			String p = AccountApi.platform(r.param("bind_type")), uid = r.need("uid");
			JsonObject other = st.find("users", p + "_uid", uid);
			if (other != null && other != u)
				return false;
			u.addProperty("is_bind_" + p, "true");
			u.addProperty(p + "_uid", uid);
			return true;
		});
		// BindPhoneNumberSetPwdActivity reads the top-level "message"
		s.route("put/bind_phone", r -> {
			JsonObject u = st.user(r.need("user_id"));
			String phone = r.need("bind_phone_number");
			JsonObject other = st.find("users", "user_phone", phone);
			if (other != null && other != u)
				return new BackendServer.Reply(BackendServer.PHONE_TAKEN, false).put("message", "already_bind_phone_number");
			u.addProperty("user_phone", phone);
			return new BackendServer.Reply(BackendServer.OK, true).put("message", "success");
		});
		s.route("post/feedback", r -> {
			st.add("feedback", obj("user_id", r.param("user_id"), "feedback_text", r.need("feedback_text"), "feedback_datetime",
					BackendServer.now()));
			return true;
		});
		s.route("get/user_messages", r -> {
			return BackendServer.rows(Store.newest(st.where("messages", "user_id", str(st.user(r.need("user_id")), "user_id")),
					"send_datetime"));
		});
	}
}
