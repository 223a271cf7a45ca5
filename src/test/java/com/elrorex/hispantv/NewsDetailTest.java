/*
 * Opens news items from the main screen into PNews and checks the detail screen: the item and
 * section shown, swiping, sharing, text size, media episodes, bookmarks and the comments dialog.
 * Each test starts from a main screen with three laid-out home rows. open selects a page, waits
 * for the row, taps it, follows the started PNews, then idles the looper so the pager's pages
 * exist. item and rows read the views of one pager page.
 */
package com.elrorex.hispantv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.elrorex.hispantv.Base.MyApp;
import com.elrorex.hispantv.PageLive.PLive;
import com.elrorex.hispantv.PageMain.PMain;
import com.elrorex.hispantv.PageNews.NewsListAdapter;
import com.elrorex.hispantv.PageNews.PNews;
import com.elrorex.hispantv.a.MenuNode;
import com.elrorex.hispantv.stubs.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NewsDetailTest extends AppTest
{
	private PMain main;

	@Before
	public void setUp() throws Exception
	{
		main = AppStart.launch();
		// Waits for laid-out children, not the adapter count, because open taps rows through
		// getChildAt.
		AppStart.waitFor(() -> AppStart.pageList(main, 0).getChildCount() == 3);
	}

	/** Taps the row of the main screen's page and opens the news detail it starts. */
	private PNews open(int page, int row) throws Exception
	{
		ViewPager pages = (ViewPager) main.findViewById(R.id.viewpagerMain);
		// false skips the smooth scroll, so the page becomes current at once without settling.
		pages.setCurrentItem(page, false);
		AppStart.waitFor(() -> AppStart.pageList(main, page) != null && AppStart.pageList(main, page).getChildCount() > row);
		AppStart.pageList(main, page).getChildAt(row).performClick();
		PNews news = AppStart.follow(main, PNews.class);
		// Idling lets the pager create its pages before item or rows read them.
		shadowOf(Looper.getMainLooper()).idle();
		return news;
	}

	private static View item(PNews news, int index)
	{
		return AppStart.page((ViewPager) news.findViewById(R.id.viewpager), index);
	}

	private static ListView rows(PNews news, int index)
	{
		return (ListView) item(news, index).findViewById(R.id.listView);
	}

	private static String header(PNews news)
	{
		return AppStart.text(news.getWindow().getDecorView(), R.id.textViewTitle);
	}

	@Test
	public void opensTheTappedItemInItsSectionAndSwipes() throws Exception
	{
		// Row 1 of page 1 opens at pager index 1, and index 0 holds another item of the same
		// section, so the detail pager carries that section's list in its order.
		PNews news = open(1, 1);
		ViewPager pager = (ViewPager) news.findViewById(R.id.viewpager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Mundo", header(news));
		assertEquals("Acuerdo comercial entre tres países", AppStart.text(item(news, 1), R.id.titleBack));
		View body = rows(news, 1).getChildAt(1);
		// Dates show relative to now, as hours ago.
		assertEquals("hace 6 horas", AppStart.text(body, R.id.date));
		assertEquals("El tratado reduce aranceles.", AppStart.text(body, R.id.title));
		// the body reaches the web view as it is, "%" and all
		assertTrue(shadowOf(news.getCurrentNewsAdapter().webView).getLastLoadDataWithBaseURL().data.contains("un 5% los aranceles"));

		pager.setCurrentItem(0, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Elecciones en el país vecino", AppStart.text(item(news, 0), R.id.titleBack));
		// Sharing starts a chooser. The shared link sits inside it as EXTRA_INTENT and is built
		// from the server base and item id 201.
		news.onShareClick(null);
		Intent share = shadowOf(news).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(server.base() + "/noticias/201", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void textSizeStepsWithinBoundsAndBackCloses() throws Exception
	{
		PNews news = open(0, 0);
		NewsListAdapter adapter = news.getCurrentNewsAdapter();
		// Twelve steps up stop at 150 and twenty down stop at 70. One step up from 70 then gives
		// 75, so each step is 5 and both bounds clamp rather than wrap.
		for (int i = 0; i < 12; i++)
			news.onFontIncClick(null);
		assertEquals(150, adapter.webView.getSettings().getTextZoom());
		for (int i = 0; i < 20; i++)
			news.onFontDecClick(null);
		assertEquals(70, adapter.webView.getSettings().getTextZoom());
		news.onFontIncClick(null);
		assertEquals(75, adapter.webView.getSettings().getTextZoom());

		news.onBackClick(null);
		assertTrue(news.isFinishing());
	}

	@Test
	public void mediaItemShowsEpisodesThatPlayAndNoItemActions() throws Exception
	{
		// Switching to the media menu first makes row 0 a media item with episodes.
		main.onMenuItemSelected(MyApp.state.rootMenu.children.get(1).children.get(0));
		PNews news = open(0, 0);
		// Media items hide the bookmark and comment buttons.
		assertEquals(View.GONE, news.findViewById(R.id.bookmark).getVisibility());
		assertEquals(View.GONE, news.findViewById(R.id.imageViewComment).getVisibility());
		ListView list = rows(news, 0);
		// three episodes: two rows, the second with its right half hidden
		assertEquals(4, list.getAdapter().getCount());
		View last = list.getChildAt(3);
		assertEquals("El Amazonas", AppStart.text(last, R.id.textViewL));
		assertEquals(View.INVISIBLE, last.findViewById(R.id.imageViewR).getVisibility());
		assertEquals("El Orinoco", AppStart.text(list.getChildAt(2), R.id.textViewR));

		// The left image of the first episode row starts PLive with that episode's low-bitrate
		// address in the VideoAddress extra.
		list.getChildAt(2).findViewById(R.id.imageViewL).performClick();
		Intent play = shadowOf(news).getNextStartedActivity();
		assertEquals(PLive.class.getName(), play.getComponent().getClassName());
		assertEquals(server.base() + "/video/1013_low_500.mp4", play.getStringExtra("VideoAddress"));
	}

	@Test
	public void aMenuChosenInTheDrawerReturnsToMain() throws Exception
	{
		PNews news = open(0, 0);
		MainScreenTest.openDrawer(news);
		MainScreenTest.drawerRow(news, "Deportes").performClick();
		assertTrue(news.isFinishing());
		// The result is handed to main as the system would, and main then switches to the menu
		// picked in the detail's drawer.
		shadowOf(main).receiveResult(new Intent(main, PNews.class), shadowOf(news).getResultCode(), shadowOf(news).getResultIntent());
		assertEquals("Deportes", AppStart.text(main.getWindow().getDecorView(), R.id.textViewTitle));
	}

	@Test
	public void bookmarksAreSavedAndOpened() throws Exception
	{
		MenuNode bookmarks = MyApp.state.rootMenu.children.lastElement().children.get(1);
		main.onMenuItemSelected(bookmarks);
		// With no bookmarks saved, choosing the bookmarks menu only shows a toast.
		assertEquals(main.getString(R.string._no_favorite), ShadowToast.getTextOfLatestToast());

		PNews news = open(0, 2);
		news.findViewById(R.id.bookmark).performClick();
		assertEquals(View.VISIBLE, news.findViewById(R.id.bookmark_selected).getVisibility());
		assertEquals(View.GONE, news.findViewById(R.id.bookmark).getVisibility());
		// A bookmark is stored in the Setting preferences under id-<id> with the id as its value,
		// here id-103 holding 103.
		assertEquals(103, news.getSharedPreferences("Setting", 0).getInt("id-103", -1));
		news.findViewById(R.id.bookmark_selected).performClick();
		assertEquals(View.VISIBLE, news.findViewById(R.id.bookmark).getVisibility());
		// Removing a bookmark deletes its key instead of storing a marker.
		assertFalse(news.getSharedPreferences("Setting", 0).contains("id-103"));
		// The item is bookmarked again before leaving, so the bookmarks menu later holds exactly
		// this one.
		news.findViewById(R.id.bookmark).performClick();
		news.onBackPressed();

		main.onMenuItemSelected(bookmarks);
		// With a saved item, the bookmarks menu opens PNews directly, with one page per saved
		// item, shown as bookmarked.
		PNews saved = AppStart.follow(main, PNews.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewPager) saved.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertEquals("Festival de cine latinoamericano", AppStart.text(item(saved, 0), R.id.titleBack));
		assertEquals(View.VISIBLE, saved.findViewById(R.id.bookmark_selected).getVisibility());
	}

	private Dialog comments(PNews news) throws Exception
	{
		news.onCommentClick(news.findViewById(R.id.imageViewComment));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The hidden spinner marks the end of the comments load, whether it brought rows, none or
		// an error.
		AppStart.waitFor(() -> dialog.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		return dialog;
	}

	@Test
	public void commentsAreListedOrNoneOrTheNetworkError() throws Exception
	{
		PNews news = open(0, 0);
		Dialog dialog = comments(news);
		ListView list = (ListView) dialog.findViewById(R.id.listView1);
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Lucía", AppStart.text(first, R.id.textViewName));
		assertEquals("Por fin un acuerdo.", AppStart.text(first, R.id.textViewBody));
		dialog.findViewById(R.id.buttonBack).performClick();

		((ViewPager) news.findViewById(R.id.viewpager)).setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		dialog = comments(news);
		// Item 1 has no comments, which shows the empty view and keeps the dialog open.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.noData).getVisibility());
		assertTrue(dialog.isShowing());

		// Stopping the server makes the next load fail: the network toast shows and the dialog
		// closes.
		server.stop();
		dialog = comments(news);
		assertEquals(news.getString(R.string._check_network), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
	}
}
