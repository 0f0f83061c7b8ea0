package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.BrokeNewsApi.has;
import static backend.BrokeNewsApi.toggle;
import static backend.Store.obj;
import static backend.Store.str;

/** The backend stand-in's appointment routes (AboutMeJoinActivity, AboutDetailActivity): joined list, detail, join, comments, praise. */
final class AppointmentApi {
	/** put/join_appointment's status when the appointment is full (top-level message "join_denied"); errormsg: 不可加入. */
	static final int JOIN_DENIED = 8;

	static void register(BackendServer s) {
		Store st = s.store;
		// the appointments the user joined, latest joined first; map_position is the page
		s.route("get/my_appointment", r -> {
			String me = str(st.user(r.need("user_id")), "user_id");
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject j : Store.newest(st.where("appointment_joins", "user_id", me), "datetime")) {
				JsonObject a = st.get("appointments", "appointment_id", str(j, "appointment_id"));
				JsonObject row = about(st, a, me);
				row.add("class_infomation", a.get("class_infomation"));
				out.add(row);
			}
			r.params.put("now_page", r.param("map_position", "1"));
			return r.page(out);
		});
		s.route("get/appointment_detail", r -> {
			JsonObject a = st.get("appointments", "appointment_id", r.need("appointment_id")), row = about(st, a, r.param("user_id", "-1"));
			row.addProperty("head_image", s.baseUrl() + str(a, "head_image"));
			return row;
		});
		// oldest first: the app appends a new comment by reloading its last page
		s.route("get/appointment_relpys", r -> {
			String me = r.param("user_id", "-1");
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject c : st.where("appointment_replys", "appointment_id",
					str(st.get("appointments", "appointment_id", r.need("appointment_id")), "appointment_id"))) {
				JsonObject u = st.user(str(c, "user_id"));
				String id = str(c, "appointment_reply_id");
				out.add(obj("appointment_reply_id", id, "reply_text", str(c, "reply_text"), "reply_datetime", str(c, "reply_datetime"),
						"user_nickname", str(u, "user_nickname"), "user_headpic_url", str(u, "user_headpic_url"), "praise_sum",
						String.valueOf(st.where("appointment_reply_praises", "appointment_reply_id", id).size()), "is_praise",
						String.valueOf(has(st, "appointment_reply_praises", "appointment_reply_id", id, "user_id", me))));
			}
			return r.page(out);
		});
		s.route("post/new_appointment_reply", r -> {
			JsonObject u = st.user(r.need("user_id")), a = st.get("appointments", "appointment_id", r.need("appointment_id"));
			st.add("appointment_replys", obj("appointment_reply_id", st.nextId("appointment_replys", "appointment_reply_id"),
					"appointment_id", str(a, "appointment_id"), "user_id", str(u, "user_id"), "reply_text", r.need("reply_text"),
					"reply_datetime", BackendServer.now()));
			return true;
		});
		// toggles; a join beyond joiner_limit is denied; a join leaves the user a message (type 3)
		s.route("put/join_appointment", r -> {
			JsonObject a = st.get("appointments", "appointment_id", r.need("appointment_id")), u = st.user(r.need("user_id"));
			String id = str(a, "appointment_id");
			if (!has(st, "appointment_joins", "appointment_id", id, "user_id", str(u, "user_id"))
					&& Integer.parseInt(str(a, "joiner_sum")) >= Integer.parseInt(str(a, "joiner_limit")))
				return new BackendServer.Reply(JOIN_DENIED, false).put("message", "join_denied");
			boolean joined = toggle(st, "appointment_joins", "appointment_id", id, r);
			Store.add(a, "joiner_sum", joined ? "1" : "-1");
			if (joined)
				st.message(str(u, "user_id"), "3", id, "你已加入约：" + str(a, "appointment_title"), null);
			return new BackendServer.Reply(BackendServer.OK, obj("join_status", joined ? "success_join_appointment"
					: "success_cancel_join_appointment")).put("message", "success");
		});
		s.route("put/parise_appointment_answer", r -> obj("praise_status", toggle(st, "appointment_reply_praises", "appointment_reply_id",
				str(st.get("appointment_replys", "appointment_reply_id", r.need("appointment_reply_id")), "appointment_reply_id"), r)
						? "success_add_praise" : "success_cancel_praise"));
		s.route("view/appointment", r -> BrokeNewsApi.page(str(st.get("appointments", "appointment_id", r.need("id")),
				"appointment_title")));
	}

	/** The fields About and AboutDetail share, for the viewer me. */
	private static JsonObject about(Store st, JsonObject a, String me) {
		JsonArray pics = new JsonArray();
		for (JsonElement p : a.getAsJsonArray("images"))
			pics.add(obj("image_url", p.getAsString()));
		JsonObject row = obj("images", pics, "is_join", String.valueOf(has(st, "appointment_joins", "appointment_id",
				str(a, "appointment_id"), "user_id", me)));
		for (String f : new String[] { "appointment_id", "appointment_title", "appointment_join_notice", "appointment_position_name",
				"organization_name", "position_distance", "joiner_sum" })
			row.addProperty(f, str(a, f));
		return row;
	}
}
