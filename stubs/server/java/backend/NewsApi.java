package backend;

/** The backend stand-in's routes for ... */
final class NewsApi {
	static void register(BackendServer s) {
	}
}
