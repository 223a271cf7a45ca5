/*
 * Checks the launch path: starting the splash page must run under the app's own Application class,
 * MyApp, and show the app name in the splash text view.
 */
package com.elrorex.hispantv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrorex.hispantv.Base.MyApp;
import com.elrorex.hispantv.PageSplash.PSplash;
import com.elrorex.hispantv.stubs.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void launcherShowsTheSplash()
	{
		PSplash splash = AppStart.launchSplash();
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
		assertEquals(splash.getString(R.string.app_name), AppStart.text(splash.getWindow().getDecorView(), R.id.textViewSplash));
	}
}
