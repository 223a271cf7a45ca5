/*
 * Shows a swipeable pager of news articles taken from MyApp.state and acts on the article
 * currently shown: share, comments dialog, text zoom and bookmarks. Bookmarks are stored in the
 * "Setting" preferences. currentPosition follows the selected page, and every action reads
 * items.get(currentPosition). The bookmark icons are recomputed on each page change. Sections of
 * type "Media" hide the action buttons and skip bookmark handling. If the app state is not loaded,
 * the activity hands over to the splash screen, forwarding its extras, and finishes.
 */
package com.elrorex.hispantv.PageNews;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.elrorex.hispantv.Base.DrawerActivity;
import com.elrorex.hispantv.Base.MyApp;
import com.elrorex.hispantv.PageSplash.PSplash;
import com.elrorex.hispantv.R;
import com.elrorex.hispantv.a.Config.ResponseType;
import com.elrorex.hispantv.a.MenuNode;
import com.elrorex.hispantv.a.NewsItem;

import java.util.Vector;

public class PNews extends DrawerActivity
{
	public Vector<NewsItem> items = new Vector<NewsItem>();
	public MenuNode section;
	
	SharedPreferences prefs;
	
	private NewsPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private int currentPosition;
	
	@Override
	public void onMenuItemSelected(MenuNode section)
	{
		// The chosen menu is left in shared state and the result code tells the caller to open it.
		MyApp.state.pendingMenu = section;
		
		Intent intent = new Intent();	
		setResult(ResponseType.respponseNewMenu.ordinal(), intent);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		if (!MyApp.state.loaded)
		{
			Intent intent = new Intent(this, PSplash.class);
			// Clearing the task makes the splash screen the new root, so back does not return
			// here.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			if (getIntent() != null && getIntent().getExtras() != null)
				intent.putExtras(getIntent().getExtras());
			
			startActivity(intent);
			
			// Even on this path a layout is set and super.onCreate is called, as Android requires,
			// before finishing.
			setContentView(R.layout.layout_pmain);
			super.onCreate(savedInstanceState);
			finish();
		}
		else
		{
			setContentView(R.layout.layout_pnews);
			super.onCreate(savedInstanceState);
			
			prefs = getSharedPreferences("Setting", MODE_PRIVATE);
		
			// The section is the sibling at selectedIndex under the current menu node; its name
			// and type drive the title and button visibility.
			section = MyApp.state.currentNode.siblings.get(MyApp.state.selectedIndex);
			items.addAll(MyApp.state.menuItems);
			currentPosition = MyApp.state.startPosition;
			
			pagerAdapter = new NewsPagerAdapter(this);
			viewPager = (ViewPager) findViewById(R.id.viewpager);
			viewPager.setAdapter(pagerAdapter);
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int index) {
					
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPix) {
					
				}
				
				@Override
				public void onPageSelected(int position) {
					currentPosition = position;
					
					updateBookmarkState();
				}
			});
			// Set after the adapter so the pager opens on the article chosen before this screen
			// started.
			viewPager.setCurrentItem(currentPosition);

			setTitle(section.name);
			
			setupDrawer();

            if (section.type.equals("Media")) {
                findViewById(R.id.bookmark).setVisibility(View.GONE);
                findViewById(R.id.bookmark_selected).setVisibility(View.GONE);
                findViewById(R.id.imageViewComment).setVisibility(View.GONE);
                findViewById(R.id.imageViewFontDec).setVisibility(View.GONE);
                findViewById(R.id.imageViewFontInc).setVisibility(View.GONE);
                findViewById(R.id.imageViewShare).setVisibility(View.GONE);
            }
            else {
                updateBookmarkState();
            }
		}
	}
	
	public void updateBookmarkState() {
        if (section.type.equals("Media")) return;

		// Each bookmark stores the article id under "id-" plus the id. A missing key returns -1,
		// and only a stored value above zero counts as bookmarked.
		int id = prefs.getInt("id-" + String.valueOf(items.get(currentPosition).id), -1);
		if (id > 0) {
			findViewById(R.id.bookmark).setVisibility(View.GONE);
			findViewById(R.id.bookmark_selected).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.bookmark).setVisibility(View.VISIBLE);
			findViewById(R.id.bookmark_selected).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Created in onCommentClick and also closed by CommentAdapter after a failed load. Any
	 * exception from dismiss is ignored, including a null dialog before the first open.
	 */
	Dialog commentDialog = null;
	public void dismissComment() {
		try {
			commentDialog.dismiss();
		}
		catch (Exception e) {
			
		}
	}
	
	public void onCommentClick(View v)
	{
		// Comments open only when the current page's list adapter can be found among the pager's
		// live children.
		NewsListAdapter adapter = getCurrentNewsAdapter();
		if (adapter != null) {
			try {
				commentDialog = new Dialog (v.getContext());
				commentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				commentDialog.setContentView (R.layout.layout_pnews_comment);
				commentDialog.setTitle("");

				commentDialog .findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							commentDialog.dismiss();
						}
						catch (Exception e) {
							
						}
					}
				});					

				((ListView)commentDialog.findViewById(R.id.listView1)).setAdapter(
					new CommentAdapter(PNews.this, String.valueOf(items.get(currentPosition).id), 
							commentDialog.findViewById(R.id.parentView)));
				commentDialog.show();
			}
			catch (Exception e) {
				
			}
		}
	}
	
	public NewsListAdapter getCurrentNewsAdapter() {
		try {
			// Only pages the pager currently holds are children, so the adapter is matched by
			// newsIndex rather than child order. Any exception while searching, such as a child
			// without a NewsListAdapter, yields null.
			for (int i = 0; i < viewPager.getChildCount(); i++) {
				ListView lv = (ListView)viewPager.getChildAt(i).findViewById(R.id.listView);
				NewsListAdapter adapter = (NewsListAdapter)lv.getAdapter();
				if (adapter.newsIndex == currentPosition) {
					return adapter;
				}
			}
		}
		catch (Exception e) {
			return null;
		}
		
		return null;
	}
	
	public void onShareClick(View v)
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType ("text/plain");
		shareIntent.putExtra (Intent.EXTRA_TEXT, items.get(currentPosition).url);
		startActivity(Intent.createChooser (shareIntent,"Select..."));
	}
	
	public void onFontIncClick(View v)
	{
		NewsListAdapter adapter = getCurrentNewsAdapter();
		if (adapter != null) {
			// Zoom moves in steps of 5 and stops growing once it reaches 150. Example: the default
			// 100 becomes 105.
			int size = adapter.webView.getSettings().getTextZoom();
			if (size < 150) 
				size+=5;
			
			adapter.webView.getSettings().setTextZoom(size);
		}
	}

	public void onFontDecClick(View v)
	{
		NewsListAdapter adapter = getCurrentNewsAdapter();
		if (adapter != null) {
			int size = adapter.webView.getSettings().getTextZoom();
			// Zoom shrinks in steps of 5 until it is no longer above 70.
			if (size > 70) 
				size -= 5;
			
			adapter.webView.getSettings().setTextZoom(size);
		}
	}
	
	public void onBookmarkClickOn(View v) {
		
		// Nine fields are stored under keys made of a prefix and the article id.
		// onBookmarkClickOff must remove the same nine prefixes to clear the bookmark fully.
		String newsKey = String.valueOf(items.get(currentPosition).id);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt("id-" + newsKey, items.get(currentPosition).id);
		ed.putString("title-" + newsKey, items.get(currentPosition).title);
		ed.putString("body-" + newsKey, items.get(currentPosition).body);
		ed.putString("pubDate-" + newsKey, items.get(currentPosition).pubDate);
		ed.putString("image-" + newsKey, items.get(currentPosition).image);
		ed.putString("video-" + newsKey, items.get(currentPosition).video);
		ed.putString("url-" + newsKey, items.get(currentPosition).url);
		ed.putString("subBody-" + newsKey, items.get(currentPosition).subBody);
		ed.putString("title2-" + newsKey, items.get(currentPosition).shortTitle);
		
		// commit writes synchronously, so updateBookmarkState reads the new value back
		// immediately.
		ed.commit();
		
		updateBookmarkState();
	}
	
	public void onBookmarkClickOff(View v) {
		String newsKey = String.valueOf(items.get(currentPosition).id);
		SharedPreferences.Editor ed = prefs.edit();
		ed.remove("id-" + newsKey);
		ed.remove("title-" + newsKey);
		ed.remove("body-" + newsKey);
		ed.remove("pubDate-" + newsKey);
		ed.remove("image-" + newsKey);
		ed.remove("video-" + newsKey);
		ed.remove("url-" + newsKey);
		ed.remove("subBody-" + newsKey);
		ed.remove("title2-" + newsKey);
		
		ed.commit();
		
		updateBookmarkState();
	}
	
	/**
	 * Both back paths finish without setting a result.
	 */
	public void onBackClick(View v)
	{
		finish();
	}
	
	@Override
	public void onBackPressed() 
	{
		finish();
	}
}
