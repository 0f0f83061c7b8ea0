package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import static backend.BrokeNewsApi.has;
import static backend.BrokeNewsApi.toggle;
import static backend.Store.obj;
import static backend.Store.str;

/**
 * The backend stand-in's Q&amp;A routes (FoundQuestion and its screens). A question's is_solve: 1 open, 2 solved, 3 closed.
 * Its reward leaves the asker's balance when asked, goes to the best answer's author, and back to the asker when an
 * open question is deleted.
 */
final class QuestionApi {
	static void register(BackendServer s) {
		Store st = s.store;
		s.route("get/question_classes", r -> st.all("question_classes"));
		// question_class_id 0 all; select_type 1 no answers, 2 answered, 3 no reward, 4 with reward, 0 all
		s.route("get/question_list", r -> {
			String cls = r.param("question_class_id", "0"), sel = r.param("select_type", "0");
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject q : Store.newest(st.all("questions"), "question_send_time")) {
				boolean answered = !st.where("question_answers", "question_id", str(q, "question_id")).isEmpty();
				boolean reward = new BigDecimal(str(q, "reward_sum")).signum() > 0;
				if ((cls.equals("0") || cls.equals(str(q, "question_class_id"))) && (sel.equals("1") ? !answered
						: sel.equals("2") ? answered : sel.equals("3") ? !reward : !sel.equals("4") || reward))
					out.add(question(st, q, r.param("user_id", "-1")));
			}
			return r.page(out);
		});
		// type 1 answered by me, 2 asked by me, 3 my favourites
		s.route("get/my_questions", r -> {
			String me = str(st.user(r.need("user_id")), "user_id"), type = r.need("type");
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject q : Store.newest(st.all("questions"), "question_send_time")) {
				String id = str(q, "question_id");
				if (type.equals("1") ? has(st, "question_answers", "question_id", id, "answer_user_id", me)
						: type.equals("2") ? me.equals(str(q, "user_id")) : has(st, "question_favorites", "question_id", id, "user_id", me))
					out.add(question(st, q, me));
			}
			return r.page(out);
		});
		// the reward (optional) must be within the asker's balance
		s.route("post/new_question", r -> {
			JsonObject u = st.user(r.need("user_id"));
			String cls = str(st.get("question_classes", "id", r.need("question_class_id")), "id"), text = r.need("question_text");
			BigDecimal reward;
			try {
				reward = new BigDecimal(r.param("reward_sum", "0"));
			} catch (NumberFormatException e) {
				throw new BackendServer.Fail(BackendServer.BAD_PARAM);
			}
			if (reward.signum() < 0)
				throw new BackendServer.Fail(BackendServer.BAD_PARAM);
			if (reward.compareTo(new BigDecimal(str(u, "user_balance"))) > 0)
				throw new BackendServer.Fail(BackendServer.LOW_BALANCE);
			String id = st.nextId("questions", "question_id");
			st.add("questions", obj("question_id", id, "user_id", str(u, "user_id"), "question_class_id", cls, "question_text", text,
					"reward_sum", r.param("reward_sum", "0"), "question_send_time", BackendServer.now(), "is_solve", "1", "images",
					BrokeNewsApi.images(st, r)));
			if (reward.signum() > 0)
				st.money(u, reward.negate().toPlainString(), "3", "悬赏支出", "2");
			return obj("question_id", id);
		});
		s.route("get/question_detail", r -> question(st, st.get("questions", "question_id", r.need("question_id")),
				r.param("user_id", "-1")));
		// newest first
		s.route("get/question_answers", r -> {
			String me = r.param("user_id", "-1");
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject a : Store.newest(st.where("question_answers", "question_id",
					str(st.get("questions", "question_id", r.need("question_id")), "question_id")), "answer_datetime")) {
				JsonObject u = st.user(str(a, "answer_user_id"));
				String id = str(a, "answer_id");
				out.add(obj("answer_id", id, "answer_text", str(a, "answer_text"), "answer_user_id", str(u, "user_id"), "answer_nickname",
						str(u, "user_nickname"), "answer_headpic", str(u, "user_headpic_url"), "answer_datetime", str(a, "answer_datetime"),
						"praise_count", String.valueOf(st.where("question_answer_praises", "answer_id", id).size()), "is_praise",
						has(st, "question_answer_praises", "answer_id", id, "user_id", me), "is_best_answer",
						"true".equals(str(a, "is_best_answer"))));
			}
			return r.page(out);
		});
		// false once the question is no longer open or when the user has answered it already; leaves the asker a message (type 1)
		s.route("post/new_question_answer", r -> {
			JsonObject u = st.user(r.need("user_id")), q = st.get("questions", "question_id", r.need("question_id"));
			String id = str(q, "question_id"), me = str(u, "user_id"), text = r.need("answer_text");
			if (!"1".equals(str(q, "is_solve")) || has(st, "question_answers", "question_id", id, "answer_user_id", me))
				return false;
			st.add("question_answers", obj("answer_id", st.nextId("question_answers", "answer_id"), "question_id", id,
					"answer_user_id", me, "answer_text", text, "answer_datetime", BackendServer.now(), "is_best_answer", "false"));
			st.points(u, 5, "4", "回答奖励");
			if (!me.equals(str(q, "user_id")))
				st.message(str(q, "user_id"), "1", id, str(u, "user_nickname") + "回答了你的问题", u);
			return true;
		});
		// leaves the answer's author a message (type 7) when added
		s.route("put/parise_question_answer", r -> {
			JsonObject a = st.get("question_answers", "answer_id", r.need("answer_id"));
			boolean added = toggle(st, "question_answer_praises", "answer_id", str(a, "answer_id"), r);
			JsonObject me = st.user(r.need("user_id"));
			if (added && me != st.user(str(a, "answer_user_id")))
				st.message(str(a, "answer_user_id"), "7", str(a, "question_id"), str(me, "user_nickname") + "赞了你的回答", me);
			return obj("praise_status", added ? "success_add_praise" : "success_cancel_praise");
		});
		// only the asker, on an open question: it becomes solved, and the reward goes to the answer's author (messages 6 and 8)
		s.route("put/best_answer", r -> {
			JsonObject q = st.get("questions", "question_id", r.need("question_id")), a = st.get("question_answers", "answer_id",
					r.need("answer_id")), me = st.user(r.need("user_id"));
			if (!str(me, "user_id").equals(str(q, "user_id")) || !"1".equals(str(q, "is_solve"))
					|| !str(q, "question_id").equals(str(a, "question_id")))
				return false;
			q.addProperty("is_solve", "2");
			a.addProperty("is_best_answer", "true");
			JsonObject winner = st.user(str(a, "answer_user_id"));
			String id = str(q, "question_id"), reward = str(q, "reward_sum");
			st.message(str(winner, "user_id"), "6", id, str(me, "user_nickname") + "采纳了你的回答", me);
			if (new BigDecimal(reward).signum() > 0) {
				st.money(winner, reward, "4", "悬赏收入", "2");
				st.message(str(winner, "user_id"), "8", id, "你获得了悬赏", me).addProperty("notice_sum", reward);
			}
			return true;
		});
		// only the answer's author, while it is not the best answer
		s.route("del/delete_question_answer", r -> {
			JsonObject a = st.find("question_answers", "answer_id", r.need("question_answer_id"));
			if (a == null || !str(a, "answer_user_id").equals(str(st.user(r.need("user_id")), "user_id"))
					|| "true".equals(str(a, "is_best_answer")))
				return false;
			st.remove("question_answers", a);
			st.all("question_answer_praises").removeAll(st.where("question_answer_praises", "answer_id", str(a, "answer_id")));
			return true;
		});
		// only the asker; an open question's reward goes back
		s.route("del/delete_question", r -> {
			JsonObject q = st.find("questions", "question_id", r.need("question_id")), u = st.user(r.need("user_id"));
			if (q == null || !str(q, "user_id").equals(str(u, "user_id")))
				return false;
			st.remove("questions", q);
			for (String t : new String[] { "question_answers", "question_favorites" })
				st.all(t).removeAll(st.where(t, "question_id", str(q, "question_id")));
			if ("1".equals(str(q, "is_solve")) && new BigDecimal(str(q, "reward_sum")).signum() > 0)
				st.money(u, str(q, "reward_sum"), "4", "悬赏退回", "2");
			return true;
		});
		s.route("put/question_favorite", r -> obj("favorite_status", BrokeNewsApi.favorite(st, "question_favorites", "question_id",
				str(st.get("questions", "question_id", r.need("question_id")), "question_id"), r)));
		s.route("view/question", r -> BrokeNewsApi.page(str(st.get("questions", "question_id", r.need("id")), "question_text")));
	}

	/** A question as the app's Question reads it, for the viewer me. */
	private static JsonObject question(Store st, JsonObject q, String me) {
		JsonObject u = st.user(str(q, "user_id"));
		String id = str(q, "question_id");
		JsonArray pics = new JsonArray();
		for (JsonElement p : q.getAsJsonArray("images"))
			pics.add(obj("id", String.valueOf(pics.size() + 1), "image_url", p.getAsString()));
		return obj("question_id", id, "user_id", str(u, "user_id"), "user_sex", Integer.parseInt(str(u, "user_sex")), "user_nickname",
				str(u, "user_nickname"), "user_headpic_url", str(u, "user_headpic_url"), "question_text", str(q, "question_text"),
				"reward_sum", str(q, "reward_sum"), "is_reward", String.valueOf(new BigDecimal(str(q, "reward_sum")).signum() > 0),
				"question_send_time", str(q, "question_send_time"), "answer_count",
				String.valueOf(st.where("question_answers", "question_id", id).size()), "has_images", pics.size() > 0,
				"question_images", pics, "is_answered", has(st, "question_answers", "question_id", id, "answer_user_id", me),
				"is_favorite", has(st, "question_favorites", "question_id", id, "user_id", me), "is_solve",
				Integer.parseInt(str(q, "is_solve")), "class_name", str(st.get("question_classes", "id", str(q, "question_class_id")),
						"class_name"));
	}
}
