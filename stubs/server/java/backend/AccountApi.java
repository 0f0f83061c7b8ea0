package backend;

import com.google.gson.JsonObject;

import java.util.Random;

import static backend.BackendServer.Fail;
import static backend.Store.obj;
import static backend.Store.str;

/** The backend stand-in's account routes: phone login, register with an SMS code, new password, third-party login. */
final class AccountApi {
	/** The third-party accounts by login_type / bind_type 1, 2, 3. */
	static final String[] PLATFORMS = { "qq", "weibo", "weixin" };
	private static final Random RANDOM = new Random();

	static void register(BackendServer s) {
		Store st = s.store;
		s.route("get/user_login", r -> {
			JsonObject u = st.find("users", "user_phone", r.need("phone_number"));
			if (u == null)
				throw new Fail(BackendServer.NO_USER);
			if (!r.need("password").equals(str(u, "user_password")))
				throw new Fail(BackendServer.BAD_PASSWORD);
			return login(st, u);
		});
		s.route("get/is_phone_already_bind", r -> obj("is_bind", st.find("users", "user_phone", r.need("phone_number")) != null));
		// the SMS would carry the code; the app compares it with what the user types
		s.route("get/cercificate_code", r -> {
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			st.add("cercificate_codes", obj("phone_number", r.need("phone_number"), "cercificate_code", code, "send_datetime",
					BackendServer.now()));
			return obj("cercificate_code", code);
		});
		s.route("post/normal_register", r -> {
			String phone = r.need("phone_number");
			if (st.find("users", "user_phone", phone) != null)
				throw new Fail(BackendServer.PHONE_TAKEN);
			JsonObject u = newUser(st, "用户" + phone.substring(Math.max(0, phone.length() - 4)), "images/grey.png");
			u.addProperty("user_phone", phone);
			u.addProperty("user_password", r.need("password"));
			u.addProperty("user_sex", r.param("user_sex", "1"));
			u.addProperty("market_tid", r.param("market_tid", ""));
			return obj("user_id", str(u, "user_id"));
		});
		s.route("put/new_password", r -> {
			JsonObject u = st.find("users", "user_phone", r.need("user_phone_number"));
			if (u == null)
				throw new Fail(BackendServer.NO_USER);
			u.addProperty("user_password", r.need("new_password"));
			return true;
		});
		s.route("post/user_tpl_register", r -> {
			String p = platform(r.param("login_type")), uid = r.need("uid");
			JsonObject u = st.find("users", p + "_uid", uid);
			if (u == null) {
				u = newUser(st, r.param("nickname", "用户"), r.param("image_head_url", "images/grey.png"));
				u.addProperty("is_bind_" + p, "true");
				u.addProperty(p + "_uid", uid);
				u.addProperty(p + "_nickname", r.param("nickname", ""));
			}
			if (p.equals("weixin") && r.param("openid") != null)
				u.addProperty("weixin_openid", r.param("openid"));
			return login(st, u);
		});
	}

	/** The platform of a login_type / bind_type; status 1 for another value. */
	static String platform(String type) {
		for (int i = 0; i < PLATFORMS.length; i++)
			if (String.valueOf(i + 1).equals(type))
				return PLATFORMS[i];
		throw new Fail(BackendServer.BAD_PARAM);
	}

	/** What a login answers; the first login of a day earns a point. */
	private static JsonObject login(Store st, JsonObject u) {
		String today = BackendServer.now().substring(0, 10);
		boolean earned = false;
		for (JsonObject rec : st.where("integral_records", "user_id", str(u, "user_id")))
			earned |= "2".equals(str(rec, "record_type")) && str(rec, "record_datetime").startsWith(today);
		if (!earned)
			st.points(u, 1, "2", "每日登录");
		String wx = !"true".equals(str(u, "is_bind_weixin")) ? "is_not_bind"
				: str(u, "weixin_openid").isEmpty() ? str(u, "weixin_uid") : str(u, "weixin_openid");
		return obj("user_id", str(u, "user_id"), "weixin_uid", wx, "is_forbidden", "true".equals(str(u, "is_forbidden")));
	}

	/** A new account (no phone yet) with its registration points and a welcome notice. */
	private static JsonObject newUser(Store st, String nickname, String head) {
		JsonObject u = obj("user_id", st.nextId("users", "user_id"), "user_phone", "", "user_password", "",
				"user_nickname", nickname, "user_sex", "1", "user_age", "", "area_id", "", "area_name", "", "user_headpic_url", head,
				"user_balance", "0.00", "user_integral", "0", "is_forbidden", "false", "weixin_openid", "");
		for (String p : PLATFORMS) {
			u.addProperty("is_bind_" + p, "false");
			u.addProperty(p + "_uid", "");
			u.addProperty(p + "_nickname", "");
		}
		st.add("users", u);
		st.points(u, 10, "1", "注册奖励");
		st.message(str(u, "user_id"), "10", "", "欢迎加入晚报客户端，完善资料可获得积分。", null);
		return u;
	}
}
