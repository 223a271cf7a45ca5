/*
 * Base for the Robolectric tests that need the HTTP server: a fresh server starts before each test
 * and stops after it, and subclasses reach it through the server field.
 */
package com.elrorex.hispantv;

import com.elrorex.hispantv.stubs.AppStart;
import com.elrorex.hispantv.stubs.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test of the app against the news-server stand-in, which runs for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
	protected NewsServer server;

	@Before
	public void startServer() throws Exception
	{
		server = AppStart.startServer();
	}

	@After
	public void stopServer() throws Exception
	{
		// Stops whichever server the field holds at the end, so a test that replaces the field
		// leaves its new server to be stopped here.
		server.stop();
	}
}
