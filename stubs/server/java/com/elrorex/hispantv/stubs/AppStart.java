// The app's start under Robolectric, its host here: starts the news-server stand-in, points the
// app's settings at it, launches the launcher activity from the manifest as a device would, waits
// for the splash to hand over to PMain and prints what the main screen shows. Run it with the
// README's start command; the tests start the app through launch() as well.
package com.elrorex.hispantv.stubs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrorex.hispantv.PageMain.PMain;
import com.elrorex.hispantv.PageSplash.PSplash;
import com.elrorex.hispantv.R;
import com.elrorex.hispantv.a.Config;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
	/** Starts the news server and points the app's config and site settings at it. */
	public static NewsServer startServer() throws Exception
	{
		NewsServer server = new NewsServer().start();
		Config.configUrl = server.configUrl();
		Config.siteUrl = server.base();
		return server;
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static void waitFor(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** Creates the activity that the given one has started last, with the intent it was given. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception
	{
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (!started[0].getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("started " + started[0].getComponent());
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** The launcher activity, as the device starts it. */
	public static PSplash launchSplash()
	{
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.elrorex.hispantv");
		return Robolectric.buildActivity(PSplash.class, launcher).setup().get();
	}

	/** From the launcher to the main screen. */
	public static PMain launch() throws Exception
	{
		return follow(launchSplash(), PMain.class);
	}

	/** The pager's page at the given index, if it is there: pages lie one pager width apart. */
	public static View page(ViewPager pager, int index)
	{
		int left = pager.getScrollX() + (index - pager.getCurrentItem()) * pager.getWidth();
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == left)
				return pager.getChildAt(i);
		return null;
	}

	/** The list on the main pager's page at the given index. */
	public static ListView pageList(PMain main, int index)
	{
		View page = page((ViewPager) main.findViewById(R.id.viewpagerMain), index);
		return page == null ? null : (ListView) page.findViewById(R.id.listView);
	}

	/** True once the view shows a bitmap. */
	public static boolean shown(ImageView view)
	{
		return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
	}

	public static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void start() throws Exception
	{
		NewsServer server = startServer();
		PMain main = launch();
		waitFor(() -> pageList(main, 0) != null && pageList(main, 0).getChildCount() > 0);
		// the thumbnails arrive through ImageLoader's own threads
		waitFor(() -> shown((ImageView) pageList(main, 0).getChildAt(0).findViewById(R.id.imageView1)));

		System.out.println("== main screen ==");
		System.out.println("title: " + text(main.getWindow().getDecorView(), R.id.textViewTitle));
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.viewpagerTop);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < tabs.getChildCount(); i++)
			names.append(i == 0 ? "" : " | ").append(text(tabs.getChildAt(i), R.id.textView));
		System.out.println("tabs: " + names);
		ListView list = pageList(main, 0);
		for (int i = 0; i < list.getChildCount(); i++)
			System.out.println("row " + i + ": " + text(list.getChildAt(i), R.id.textView1) + " - "
					+ text(list.getChildAt(i), R.id.textView2));

		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/main-screen.png");
		server.stop();
	}
}
