/*
 * Starts the server from a static initializer, so it exists before Robolectric builds any
 * application. It also keeps the backend and Gson classes out of the per-test instrumenting class
 * loader, so the tests and the server share the same classes.
 */
package backend;

import java.io.IOException;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs a test under Robolectric with one backend stand-in for the whole run, started (and the app pointed at it
 * through evepaper.server) before any application is created. The backend package and Gson, whose rows it hands
 * out, are shared with the sandbox.
 */
public class TestBackend extends RobolectricTestRunner {
	public static final BackendServer SERVER = start();

	private static BackendServer start() {
		try {
			// Port 0 asks for any free port, which is why the address is read from the started
			// server.
			BackendServer s = BackendServer.start("127.0.0.1", 0);
			System.setProperty("evepaper.server", s.baseUrl());
			return s;
		} catch (IOException e) {
			// A failed start fails class initialization, so every test under this runner fails
			// instead of running without a server.
			throw new IllegalStateException(e);
		}
	}

	public TestBackend(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("backend.")
				.doNotAcquirePackage("com.google.gson.")
				.build();
	}
}
