package backend;

/** The backend stand-in's routes for ... */
final class AccountApi {
	static void register(BackendServer s) {
	}
}
