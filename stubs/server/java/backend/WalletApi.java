package backend;

import com.google.gson.JsonObject;

import java.math.BigDecimal;

import static backend.Store.str;

/** The backend stand-in's wallet routes: money and points records, and withdrawals to WeChat. */
final class WalletApi {
	static void register(BackendServer s) {
		Store st = s.store;
		s.route("get/finance_record", r -> BackendServer.rows(Store.newest(
				st.where("money_records", "user_id", str(st.user(r.need("user_id")), "user_id")), "record_datetime")));
		s.route("get/integral_record", r -> BackendServer.rows(Store.newest(
				st.where("integral_records", "user_id", str(st.user(r.need("user_id")), "user_id")), "record_datetime")));
		// our name for WithdrawActivity's call: refused above the balance; recorded as 提现 (2), 处理中 (1)
		s.route("post/withdraw", r -> {
			JsonObject u = st.user(r.need("user_id"));
			String openid = r.need("openid");
			BigDecimal amount;
			try {
				amount = new BigDecimal(r.need("amount"));
			} catch (NumberFormatException e) {
				throw new BackendServer.Fail(BackendServer.BAD_PARAM);
			}
			if (amount.signum() <= 0)
				throw new BackendServer.Fail(BackendServer.BAD_PARAM);
			if (amount.compareTo(new BigDecimal(str(u, "user_balance"))) > 0)
				throw new BackendServer.Fail(BackendServer.LOW_BALANCE);
			st.money(u, amount.negate().toPlainString(), "2", "提现到微信", "1").addProperty("openid", openid);
			return true;
		});
	}
}
