package backend;

/** The backend stand-in's routes for ... */
final class UserApi {
	static void register(BackendServer s) {
	}
}
