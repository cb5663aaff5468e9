/*
 * Gives each test its own fresh BackendServer in the server field, started before the test and
 * stopped after, so no data carries over between tests.
 */
package com.veltanor.autobang;

import org.junit.After;
import org.junit.Before;

import backend.BackendServer;

/** Tests against the backend stand-in: started before each test behind the JVM's proxy, stopped after. */
public abstract class BackendTestBase {

	protected BackendServer server;

	@Before
	public void startBackend() throws Exception {
		server = AppTestSupport.startServer();
	}

	@After
	public void stopBackend() {
		server.stop();
	}
}
