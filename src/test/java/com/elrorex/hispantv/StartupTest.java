/*
 * Checks start-up: the home screen and push registration when Play Services is present, a one-time
 * Play Services error dialog when it is not, and a failed configuration load on the splash that
 * offers a retry.
 */
package com.elrorex.hispantv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;

import com.elrorex.hispantv.Base.MyApp;
import com.elrorex.hispantv.PageMain.PMain;
import com.elrorex.hispantv.PageSplash.PSplash;
import com.elrorex.hispantv.a.Config;
import com.elrorex.hispantv.stubs.AppStart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class StartupTest extends AppTest
{

	@Test
	public void opensTheHomeMenuAndRegistersForPush() throws Exception
	{
		// Installing a package named com.google.android.gms makes Play Services count as present
		// for this test.
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);

		PMain main = AppStart.launch();

		assertEquals("Noticias", AppStart.text(main.getWindow().getDecorView(), R.id.textViewTitle));
		assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpagerMain)).getAdapter().getCount());
		// The stored token is checked only by its prefix, since the rest is not fixed.
		String id = main.getSharedPreferences("setting", 0).getString("GCMID", "");
		assertTrue(id.startsWith("YOUR_GCM_SENDER_ID:"));
		// load() uploads the token, then PMain sends it again
		AppStart.waitFor(() -> server.tokens.size() == 2);
		// The first upload is the bare token, and the second only has to contain it.
		assertEquals(id, server.tokens.get(0));
		assertTrue(server.tokens.get(1).contains(id));
		assertTrue(ShadowDialog.getLatestDialog() == null);
		AppStart.waitFor(() -> ShadowLog.getLogsForTag("Analytics").size() > 0);
		assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.endsWith(" ApplicationOpen"));
	}

	@Test
	public void withoutPlayServicesShowsTheirErrorOnce() throws Exception
	{
		PMain main = AppStart.launch();

		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The flag is cleared after the first dialog, so the second PMain built below shows none.
		assertFalse(MyApp.state.showPlayServicesError);
		assertTrue(server.tokens.isEmpty());
		ShadowDialog.reset();
		Robolectric.buildActivity(PMain.class).setup();
		assertTrue(ShadowDialog.getLatestDialog() == null);
	}

	@Test
	public void failedLoadOffersRetry() throws Exception
	{
		// The server is stopped before the splash starts, so the configuration load fails.
		server.stop();
		PSplash splash = AppStart.launchSplash();
		AppStart.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(splash.getString(R.string._check_network), shadowOf(error).getMessage().toString());
		assertFalse(MyApp.state.loaded);

		server = AppStart.startServer();
		// The neutral button retries the load against the new server, and success moves on to
		// PMain and marks the state loaded.
		error.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		PMain main = AppStart.follow(splash, PMain.class);
		assertEquals(Config.configUrl, server.configUrl());
		assertTrue(MyApp.state.loaded);
	}
}
