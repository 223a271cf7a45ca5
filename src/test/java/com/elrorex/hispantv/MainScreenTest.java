/*
 * Drives the main news screen, PMain, through its tabs, page lists, drawer, search and back
 * handling, and checks what reaches the server by counting request paths. Each test starts from a
 * launched main screen whose first page has loaded three rows. The static helpers openDrawer,
 * settle and drawerRow are shared with other test classes. settle is needed whenever a slide must
 * finish before its state is read.
 */
package com.elrorex.hispantv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrorex.hispantv.Base.DrawerActivity;
import com.elrorex.hispantv.Base.MyApp;
import com.elrorex.hispantv.PageAbout.PAbout;
import com.elrorex.hispantv.PageContact.PContact;
import com.elrorex.hispantv.PageMain.PMain;
import com.elrorex.hispantv.a.MenuNode;
import com.elrorex.hispantv.stubs.AppStart;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest
{
	private PMain main;

	@Before
	public void setUp() throws Exception
	{
		main = AppStart.launch();
		// Waiting for the three home rows means every later count of /news/1 requests includes
		// this first load.
		AppStart.waitFor(() -> rows(0) == 3);
	}

	private int rows(int page)
	{
		ListView list = AppStart.pageList(main, page);
		// -1 means the page's list is not built yet, which keeps waitFor conditions false instead
		// of throwing while pages are still being created.
		return list == null ? -1 : list.getAdapter().getCount();
	}

	private String row(int page, int index, int id)
	{
		// getChildAt reaches only rows that are laid out, so index must be a visible row.
		return AppStart.text(AppStart.pageList(main, page).getChildAt(index), id);
	}

	private String title()
	{
		return AppStart.text(main.getWindow().getDecorView(), R.id.textViewTitle);
	}

	private int requests(String path)
	{
		// Counts exact matches with the query string included, so /news/3?orden=fecha and /news/3
		// are counted apart.
		return Collections.frequency(server.requests, path);
	}

	static void openDrawer(DrawerActivity activity)
	{
		activity.menuClick(null);
		// Settling makes isDrawerOpen reflect the end of the slide rather than its start.
		settle(activity.drawerLayout);
	}

	/** Lets a drawer's or pager's slide run to its end: they move only while drawn. */
	static void settle(View view)
	{
		// Five rounds of 300 ms give 1.5 s of looper time, and computeScroll after each round
		// advances the scroller that otherwise moves only on draw.
		for (int i = 0; i < 5; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			view.computeScroll();
		}
		// A last idle runs callbacks posted when the slide ended.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row of the drawer that shows the given name. */
	static View drawerRow(DrawerActivity activity, String name)
	{
		ListView menu = (ListView) activity.findViewById(R.id.listViewMenu);
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
		{
			// Rows are inflated fresh from the adapter instead of read from the ListView, so rows
			// outside the visible area are found too.
			View row = menu.getAdapter().getView(i, null, menu);
			if (AppStart.text(row, R.id.textView).equals(name))
				return row;
		}
		throw new AssertionError("no drawer row " + name);
	}

	@Test
	public void pagesFollowTheTabsAndListsLoad() throws Exception
	{
		ViewPager tabs = (ViewPager) main.findViewById(R.id.viewpagerTop);
		ViewPager pages = (ViewPager) main.findViewById(R.id.viewpagerMain);
		assertEquals(3, tabs.getAdapter().getCount());
		assertEquals("Cumbre del clima", row(0, 0, R.id.textView1));
		// The image of the first row loads after its text, so the test waits for it separately.
		AppStart.waitFor(() -> AppStart.shown((ImageView) AppStart.pageList(main, 0).getChildAt(0).findViewById(R.id.imageView1)));

		// Tapping the label of tab 2 must move both pagers and the shared selectedIndex together.
		tabs.getChildAt(2).findViewById(R.id.textView).performClick();
		settle(pages);
		assertEquals(2, pages.getCurrentItem());
		assertEquals(2, tabs.getCurrentItem());
		assertEquals(2, MyApp.state.selectedIndex);
		for (int i = 0; i < tabs.getChildCount(); i++)
		{
			View tab = tabs.getChildAt(i);
			int color = ((TextView) tab.findViewById(R.id.textView)).getCurrentTextColor();
			// Each tab's tag holds its index. Only the tab tagged 2 may be white and underlined,
			// so a highlight left on another tab fails one of these asserts.
			assertEquals((Integer) tab.getTag() == 2, color == main.getResources().getColor(R.color.white));
			assertEquals((Integer) tab.getTag() == 2, tab.findViewById(R.id.underLine).getVisibility() == View.VISIBLE);
		}
		// the Economía category has a link of its own
		AppStart.waitFor(() -> rows(2) == 1);
		// Exactly one request to that path shows the page loaded from its category's own link, and
		// only once.
		assertEquals(1, requests("/news/3?orden=fecha"));

		// Moving the page pager in code must move the tab pager too, the reverse of the tab click
		// above.
		pages.setCurrentItem(1);
		settle(pages);
		assertEquals(1, tabs.getCurrentItem());
	}

	@Test
	public void mediaListIsNewestFirstWithLowBitrateVideos() throws Exception
	{
		// Root child 1, child 0 is the media menu, whose title the test then expects to read
		// Documentales.
		main.onMenuItemSelected(MyApp.state.rootMenu.children.get(1).children.get(0));
		AppStart.waitFor(() -> rows(0) == 2);
		assertEquals("Documentales", title());
		// one page named like its menu: no second header
		assertEquals(View.GONE, main.findViewById(R.id.secondHeader).getVisibility());
		// 1001's newest episode is newer than 1002's
		assertEquals("Ríos de América", row(0, 0, R.id.textView1));
		// The play image's tag holds the low-bitrate address for item 1001 on the server base.
		assertEquals(server.base() + "/video/1001_low_500.mp4",
				AppStart.pageList(main, 0).getChildAt(0).findViewById(R.id.imageView2).getTag());
		assertEquals("Ciudades antiguas", row(0, 1, R.id.textView1));
	}

	@Test
	public void listsComeFromTheCacheUntilRefreshedAndFailuresShowEmpty() throws Exception
	{
		MenuNode home = MyApp.state.currentNode;
		// Switches to a menu whose pages include one with no list on the server and one with an
		// unreadable item.
		main.onMenuItemSelected(MyApp.state.rootMenu.children.get(1).children.get(1));
		// Tenis has no list on the server
		((ViewPager) main.findViewById(R.id.viewpagerMain)).setCurrentItem(2, false);
		// The empty page must be requested once and end with zero rows and a hidden progress bar,
		// so a failure does not leave the spinner running.
		AppStart.waitFor(() -> requests("/news/6") == 1 && rows(2) == 0
				&& ((View) AppStart.pageList(main, 2).getParent().getParent()).findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		// Baloncesto's second item can't be read: the row before it shows
		AppStart.waitFor(() -> rows(1) == 1);
		assertEquals("Sigue invicto", row(1, 0, R.id.textView1));

		main.onMenuItemSelected(home);
		// Three rows at once and still a single /news/1 request show the list came from the cache.
		assertEquals(3, rows(0));
		assertEquals(1, requests("/news/1"));

		SwipeRefreshLayout swipe = (SwipeRefreshLayout) AppStart.pageList(main, 0).getParent();
		// SwipeRefreshLayout keeps its listener private, so reflection fetches it to trigger a
		// refresh as a pull-down would.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		// A second request and the spinner stopping show that a refresh bypasses the cache.
		AppStart.waitFor(() -> requests("/news/1") == 2 && !swipe.isRefreshing());
	}

	@Test
	public void drawerFoldsCategoriesAndSwitchesMenus() throws Exception
	{
		openDrawer(main);
		assertTrue(main.drawerLayout.isDrawerOpen(Gravity.START));
		ListView menu = (ListView) main.findViewById(R.id.listViewMenu);
		int count = menu.getAdapter().getCount();

		View programs = drawerRow(main, "Programas");
		// Tapping a category folds it, so its two children leave the adapter and the arrow
		// drawable changes.
		programs.performClick();
		assertEquals(count - 2, menu.getAdapter().getCount());
		// The row is looked up again because the adapter builds new row views after the fold.
		View folded = drawerRow(main, "Programas");
		assertNotEquals(((ImageView) programs.findViewById(R.id.imageViewArrow)).getDrawable().getConstantState(),
				((ImageView) folded.findViewById(R.id.imageViewArrow)).getDrawable().getConstantState());
		folded.performClick();
		assertEquals(count, menu.getAdapter().getCount());

		// Choosing a menu row closes the drawer and rebuilds both pagers for that menu.
		drawerRow(main, "Deportes").performClick();
		settle(main.drawerLayout);
		assertFalse(main.drawerLayout.isDrawerOpen(Gravity.START));
		assertEquals("Deportes", title());
		assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpagerTop)).getAdapter().getCount());
		// With three pages the second header shows, unlike the single-page Documentales menu.
		assertEquals(View.VISIBLE, main.findViewById(R.id.secondHeader).getVisibility());
		AppStart.waitFor(() -> rows(0) == 1);
		assertEquals("Final ganada", row(0, 0, R.id.textView1));
	}

	@Test
	public void searchShowsResultsAndBackReturnsHome() throws Exception
	{
		// The search menu only opens the search box, and the query runs on the icon tap.
		main.onMenuItemSelected(MyApp.state.searchMenu);
		assertEquals(View.VISIBLE, main.findViewById(R.id.searchView).getVisibility());
		((EditText) main.findViewById(R.id.searchText)).setText("clima");
		main.findViewById(R.id.searchIcon).performClick();

		assertEquals(View.GONE, main.findViewById(R.id.searchView).getVisibility());
		ViewPager tabs = (ViewPager) main.findViewById(R.id.viewpagerTop);
		// Results come as a single tab named after the query, with both matching items in its
		// list.
		assertEquals(1, tabs.getAdapter().getCount());
		assertEquals("clima", AppStart.text(tabs.getChildAt(0), R.id.textView));
		AppStart.waitFor(() -> rows(0) == 2);
		assertEquals("Cumbre del clima", row(0, 0, R.id.textView1));
		assertEquals("Acuerdo comercial", row(0, 1, R.id.textView1));

		// Back from the results goes to masterMenu, the home menu titled Noticias.
		main.onBackPressed();
		assertEquals(MyApp.state.masterMenu, MyApp.state.currentNode);
		assertEquals("Noticias", title());

		// the phrase reaches the server whole, its "+" kept
		main.onMenuItemSelected(MyApp.state.searchMenu);
		((EditText) main.findViewById(R.id.searchText)).setText("I+D");
		main.findViewById(R.id.searchIcon).performClick();
		AppStart.waitFor(() -> rows(0) == 1);
		assertEquals("Baja la inflación", row(0, 0, R.id.textView1));
	}

	@Test
	public void backClosesDrawerThenSearchThenWarnsThenExits() throws Exception
	{
		openDrawer(main);
		// The first back only closes the drawer and shows no toast.
		main.onBackPressed();
		settle(main.drawerLayout);
		assertFalse(main.drawerLayout.isDrawerOpen(Gravity.START));
		assertTrue(ShadowToast.getLatestToast() == null);

		main.onMenuItemSelected(MyApp.state.searchMenu);
		// With search open, back hides the search box without finishing or warning.
		main.onBackPressed();
		assertEquals(View.GONE, main.findViewById(R.id.searchView).getVisibility());
		assertFalse(main.isFinishing());

		// The next back shows the exit warning, and a back right after it finishes the activity.
		main.onBackPressed();
		assertEquals(main.getString(R.string._back_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void aboutAndContactOpenAndHandBackTheMenuChosenThere() throws Exception
	{
		// The contact entry starts PContact instead of changing the main page.
		main.onMenuItemSelected(node("contact"));
		PContact contact = AppStart.follow(main, PContact.class);
		assertEquals(main.getString(R.string._contact_text), AppStart.text(contact.getWindow().getDecorView(), R.id.textView));
		contact.onBackPressed();
		assertTrue(contact.isFinishing());

		main.onMenuItemSelected(node("about"));
		PAbout about = AppStart.follow(main, PAbout.class);
		openDrawer(about);
		drawerRow(about, "Documentales").performClick();
		assertTrue(about.isFinishing());
		// Robolectric does not deliver activity results by itself, so the result code and intent
		// that PAbout set are handed to main here.
		shadowOf(main).receiveResult(new Intent(main, PAbout.class), shadowOf(about).getResultCode(), shadowOf(about).getResultIntent());
		assertEquals("Documentales", title());
		// Main must consume and clear pendingMenu once it has switched to that menu.
		assertTrue(MyApp.state.pendingMenu == null);
	}

	/** The entry under More with the given category. */
	private static MenuNode node(String category)
	{
		// More is the last root child, and its entries are matched by category, not position.
		MenuNode more = MyApp.state.rootMenu.children.lastElement();
		for (MenuNode child : more.children)
			if (category.equals(child.category))
				return child;
		throw new AssertionError(category);
	}
}
