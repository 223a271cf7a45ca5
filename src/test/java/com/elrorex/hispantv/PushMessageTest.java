/*
 * Sends push broadcasts to the app and checks the toast and notification they produce, and what
 * tapping the notification opens. push sends one broadcast, idles the looper so the receiver runs,
 * and returns the intent saved in notification 0, or null when none was posted. Building PMain
 * from that intent selects the section given by secid and opens item id in PNews. When the app has
 * not loaded, the route passes through the splash first.
 */
package com.elrorex.hispantv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.elrorex.hispantv.Base.MyApp;
import com.elrorex.hispantv.PageMain.PMain;
import com.elrorex.hispantv.PageNews.PNews;
import com.elrorex.hispantv.PageSplash.PSplash;
import com.elrorex.hispantv.stubs.AppStart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PushMessageTest extends AppTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/** Sends the push message to the app and gives the intent its notification opens, or null. */
	private Intent push(String title, String message, String secid, String id)
	{
		// The action and category match a GCM message for this package, and the extras carry the
		// title, message, section id and item id.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.elrorex.hispantv")
				.putExtra("title", title).putExtra("message", message).putExtra("secid", secid).putExtra("id", id);
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		Notification note = shadowOf(notifications).getNotification(0);
		return note == null ? null : shadowOf(note.contentIntent).getSavedIntent();
	}

	private static PNews opened(PMain main) throws Exception
	{
		PNews news = AppStart.follow(main, PNews.class);
		shadowOf(Looper.getMainLooper()).idle();
		return news;
	}

	private static String item(PNews news)
	{
		ViewPager pager = (ViewPager) news.findViewById(R.id.viewpager);
		return AppStart.text(AppStart.page(pager, pager.getCurrentItem()), R.id.titleBack);
	}

	@Test
	public void aMessageOpensItsSectionAndItem() throws Exception
	{
		PMain running = AppStart.launch();
		Intent tap = push("Última hora", "Acuerdo firmado", "2", "202");
		// The toast joins title and message with a comma and a space.
		assertEquals("Última hora, Acuerdo firmado", ShadowToast.getTextOfLatestToast());
		Notification note = shadowOf(notifications).getNotification(0);
		assertEquals(R.drawable.notification_icon, note.getSmallIcon().getResId());
		assertEquals(PMain.class.getName(), tap.getComponent().getClassName());

		PMain main = Robolectric.buildActivity(PMain.class, tap).setup().get();
		// Section 2 selects pager index 1 of the main screen.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpagerMain)).getCurrentItem());
		PNews news = opened(main);
		assertEquals("Mundo", AppStart.text(news.getWindow().getDecorView(), R.id.textViewTitle));
		assertEquals("Acuerdo comercial entre tres países", item(news));
		// -1 after the item opens shows the pending notification id was used and cleared.
		assertEquals(-1, main.pendingNotificationId);
	}

	@Test
	public void beforeTheAppIsLoadedItGoesThroughTheSplash() throws Exception
	{
		Intent tap = push("Deportes", "La final", "4", "401");
		PMain first = Robolectric.buildActivity(PMain.class, tap).setup().get();
		// Without a loaded state, PMain starts PSplash and closes, and the splash then starts
		// PMain, which still opens the message's section and item.
		assertTrue(first.isFinishing());
		PSplash splash = AppStart.follow(first, PSplash.class);
		PMain main = AppStart.follow(splash, PMain.class);
		assertEquals("Deportes", AppStart.text(main.getWindow().getDecorView(), R.id.textViewTitle));
		assertEquals("La selección gana la final", item(opened(main)));
	}

	@Test
	public void anUnknownSectionOpensHomeAndAnEmptyMessageShowsNothing() throws Exception
	{
		AppStart.launch();
		// Section 99 matches no menu, so main stays on masterMenu and clears the pending id.
		PMain main = Robolectric.buildActivity(PMain.class, push("Aviso", "Sin sección", "99", "1")).setup().get();
		assertEquals(MyApp.state.masterMenu, MyApp.state.currentNode);
		assertEquals(-1, main.pendingNotificationId);

		// Cancelling and resetting first lets the null checks below see only what the next push
		// makes.
		notifications.cancelAll();
		ShadowToast.reset();
		// A message without a title posts no notification and shows no toast.
		assertTrue(push(null, "Sin título", "2", "202") == null);
		assertTrue(ShadowToast.getLatestToast() == null);
	}
}
