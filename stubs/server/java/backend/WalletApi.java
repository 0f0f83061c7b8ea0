package backend;

/** The backend stand-in's routes for ... */
final class WalletApi {
	static void register(BackendServer s) {
	}
}
