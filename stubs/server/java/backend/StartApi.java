package backend;

/** The backend stand-in's routes for ... */
final class StartApi {
	static void register(BackendServer s) {
	}
}
