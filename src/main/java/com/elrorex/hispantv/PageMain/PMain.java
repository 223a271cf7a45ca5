/*
 * Runs the main screen: a top tab pager and a content pager both showing MyApp.state.currentNode's
 * siblings, plus a drawer, a search bar and a second header. A drawer choice either swaps
 * currentNode and rebuilds both adapters, or starts a child activity for a result. Children pass a
 * drawer choice back through MyApp.state.pendingMenu, and onActivityResult replays it. onCreate
 * redirects to PSplash until state is loaded, uploads the push token, and opens the section named
 * by a notification intent.
 */
package com.elrorex.hispantv.PageMain;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrorex.hispantv.Base.DrawerActivity;
import com.elrorex.hispantv.Base.MyApp;
import com.elrorex.hispantv.PageAbout.PAbout;
import com.elrorex.hispantv.PageContact.PContact;
import com.elrorex.hispantv.PageNews.PNews;
import com.elrorex.hispantv.PageSplash.PSplash;
import com.elrorex.hispantv.PageUReport.MediaSendActivity;
import com.elrorex.hispantv.PageUReport.RecorderActivity;
import com.elrorex.hispantv.R;
import com.elrorex.hispantv.a.Config;
import com.elrorex.hispantv.a.MenuNode;
import com.elrorex.hispantv.a.NewsItem;
import com.elrorex.hispantv.b.NetUtil;
import com.elrorex.hispantv.b.Tracker;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Calendar;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class PMain extends DrawerActivity {
	private MenuPagerAdapter mainAdapter;
	private TopMenuPagerAdapter topMenuAdapter;
	private ViewPager topPager;
	public ViewPager mainPager;
	private EditText searchText;
	private RelativeLayout secondHeader;
	private RelativeLayout searchView;
	/**
	 * -1 means no notification item is pending. Otherwise it holds the notification's "id" extra
	 * as set in onCreate.
	 */
	public int pendingNotificationId = -1;

	/**
	 * Time of the last "press back again" toast. onCreate moves it 10 s into the past so the first
	 * back press always shows the toast.
	 */
	private Calendar lastBackTime = Calendar.getInstance();
	
	/**
	 * Fetches the text at urls[0] on a background thread and returns "Error" on any exception.
	 * onFetched does nothing here, so the response is not used.
	 */
	private class FetchTask extends AsyncTask<String, Void, String> {
		protected String fetchUrl(String... urls) {
			String downloadedText = "Error";
			try {
				downloadedText = NetUtil.downloadText(urls[0], MyApp.getContext());
			} catch(Exception e) {}
			return downloadedText;
		}

		protected void onFetched(String result) {
		}
		
		@Override
		protected String doInBackground(String... urls) {
			return fetchUrl(urls);
		}

		@Override
		protected void onPostExecute(String result) {
			onFetched(result);
		}
	}

	/**
	 * Only the pages the ViewPager currently holds as children are recolored. A child whose
	 * Integer tag equals selectedIndex gets white text and a visible underline.
	 */
	private void highlightTopMenu() {
		for (int i = 0; i < topPager.getChildCount(); i++) {
			View item = topPager.getChildAt(i);
			int tag = (Integer)item.getTag();
			if (MyApp.state.selectedIndex==tag) {
				((TextView)item.findViewById(R.id.textView)).setTextColor(getResources().getColor(R.color.white));
				item.findViewById(R.id.underLine).setVisibility(View.VISIBLE);
			} else {
				((TextView)item.findViewById(R.id.textView)).setTextColor(getResources().getColor(R.color.top_menu_text));
				item.findViewById(R.id.underLine).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Page counts come from currentNode.siblings, so both adapters are rebuilt whenever the
	 * current menu changes.
	 */
	private void loadMenu() {
    	setTitle(MyApp.state.currentNode.name);

		// update header relative view group
		updateHeaderVisibility();
		
        mainAdapter = new MenuPagerAdapter(this);
        topMenuAdapter = new TopMenuPagerAdapter(this);
    
        // Setting a fresh adapter puts each pager back on page 0, which matches the selectedIndex
        // of 0 that callers set before loadMenu.
        topPager.setAdapter(topMenuAdapter);
        mainPager.setAdapter(mainAdapter);
    }
    
	@Override
	public void onMenuItemSelected(MenuNode menu) {
		closeMenuIfOpen();

		// Any open search bar is closed before navigating, and the header is recomputed without
		// it.
		if (searchView.getVisibility()==View.VISIBLE) {
	        searchView.setVisibility(View.GONE);
			updateHeaderVisibility();
		}

		// goto new page
		if (menu.category==null) {
			// A node with no category is a page group: it becomes the current node, starts at its
			// first page, and both pagers are rebuilt.
			MyApp.state.currentNode = menu;
			MyApp.state.selectedIndex = 0;
			loadMenu();
			return;
		}
		
		// goto new activity
		if (menu.category.equals("contact")) {
	        // Children are started with requestChild so that, when they return, onActivityResult
	        // replays any drawer choice they left in pendingMenu.
	        Intent i = new Intent(this, PContact.class);
	        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	        startActivityForResult(i, Config.RequestType.requestChild.ordinal());
		} else if (menu.category.equals("about")) {
	        Intent i = new Intent(this, PAbout.class);
	        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	        startActivityForResult(i, Config.RequestType.requestChild.ordinal());
		} else if (menu.category.equals("search")) {
	        searchView.setVisibility(View.VISIBLE);
			updateHeaderVisibility();
	        searchText.requestFocus();
	        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.showSoftInput(searchText, 0);
		} else if (menu.category.equals("ureport")) {
			// Below Honeycomb, "ureport" does nothing.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		        Intent i = new Intent(this, RecorderActivity.class);
		        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		        startActivityForResult(i, Config.RequestType.requestCamera.ordinal());
			}
		} else if (menu.category.equals("favorite")) {
			// Favorites are rebuilt from the "Setting" preferences. Each key starting with "id-"
			// marks one saved item, and the rest of the key is its id. For example, "id-42" leads
			// to reads of "title-42", "body-42" and so on, and a NewsItem with id 42.
			MyApp.state.menuItems.clear();
			MyApp.state.startPosition = 0;
			
			SharedPreferences pref = getSharedPreferences("Setting", MODE_PRIVATE);
			Map<String, ?> list = pref.getAll();
			Set<?> allPrefs = list.entrySet();
			
			for (Object kv : allPrefs) {
				Entry<String, String> entry = (Entry<String, String>)kv;
				String name = entry.getKey();
				if (!name.substring(0, 3).equals("id-"))
					continue;

				String id = name.substring(3);
				String title = pref.getString("title-" + id, "");
				String content = pref.getString("body-" + id, "");
				String pubDate = pref.getString("pubDate-" + id, "");
				String image = pref.getString("image-" + id, "");
				String video = pref.getString("video-" + id, "");
				String link = pref.getString("url-" + id, "");
				String imageCaption = pref.getString("subBody-" + id, "");
				// Unlike imageCaption, this falls back to the title when no "subBody-" value is
				// stored.
				String imageCaptionOrTitle = pref.getString("subBody-" + id, title);
				NewsItem newsItem = new NewsItem(Integer.valueOf(id), title, content, pubDate, image, video, link, imageCaption, imageCaptionOrTitle);
				MyApp.state.menuItems.add(newsItem);
			}

			// With no favorites, only a toast is shown. Otherwise PNews opens after menuItems is
			// filled and startPosition is reset to 0.
			if (MyApp.state.menuItems.size()<=0) {
				Toast.makeText(this, getString(R.string._no_favorite), Toast.LENGTH_LONG).show();
			} else {
		        Intent i = new Intent(this, PNews.class);
		        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		        startActivityForResult(i, Config.RequestType.requestChild.ordinal());
			}
		}
	}

	public void updateHeaderVisibility() {
        // The second header is hidden only when the current node has exactly one sibling carrying
        // its own name and the search bar is closed. For example, a node "News" whose only sibling
        // is also "News" shows no tabs, but a node with two siblings always shows them.
        if (MyApp.state.currentNode.siblings.size()==1 && MyApp.state.currentNode.siblings.get(0).name.equals(MyApp.state.currentNode.name)) {
			if (searchView.getVisibility()==View.VISIBLE)
				secondHeader.setVisibility(View.VISIBLE);
			else
				secondHeader.setVisibility(View.GONE);
        } else {
			secondHeader.setVisibility(View.VISIBLE);
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Camera flow: a video or image result opens MediaSendActivity with the static isVideo set
		// first, a retry reopens RecorderActivity, and an error ends the flow. Every step reuses
		// requestCamera, so results keep returning to this branch.
		if (requestCode == Config.RequestType.requestCamera.ordinal()) {
			if (resultCode == Config.ResponseType.responseOkVideo.ordinal()) {
		        MediaSendActivity.isVideo = true;
		        Intent i = new Intent(this, MediaSendActivity.class);
		        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		        startActivityForResult(i, Config.RequestType.requestCamera.ordinal());
			} else if (resultCode == Config.ResponseType.responseOkImage.ordinal()) {
		        MediaSendActivity.isVideo = false;
		        Intent i = new Intent(this, MediaSendActivity.class);
		        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		        startActivityForResult(i, Config.RequestType.requestCamera.ordinal());
			} else if (resultCode == Config.ResponseType.responseError.ordinal()) {
			} else if (resultCode == Config.ResponseType.responseRetry.ordinal()) {
		        Intent i = new Intent(this, RecorderActivity.class);
		        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		        startActivityForResult(i, Config.RequestType.requestCamera.ordinal());
			}
		} else if (requestCode == Config.RequestType.requestChild.ordinal()) {
			closeMenuIfOpen();
			if (MyApp.state.pendingMenu!=null) {
				onMenuItemSelected(MyApp.state.pendingMenu);
				// Cleared after the replay so that a later child returning without a choice does
				// not repeat it.
				MyApp.state.pendingMenu = null;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back unwinds in order: drawer, then search bar, then search results back to the master
		// menu. After that, a second press within 5 s of the toast exits.
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			closeMenuIfOpen();
		} else if (searchView.getVisibility()==View.VISIBLE) {
	        searchView.setVisibility(View.GONE);
			updateHeaderVisibility();
		} else if (MyApp.state.currentNode==MyApp.state.searchMenu) {
			onMenuItemSelected(MyApp.state.masterMenu);
		} else if (Calendar.getInstance().getTimeInMillis()-lastBackTime.getTimeInMillis()>5000) {
			 Toast.makeText(this, getString(R.string._back_to_exit), Toast.LENGTH_LONG).show();
			 lastBackTime = Calendar.getInstance();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Same redirect as the other drawer screens: extras are forwarded to PSplash and this
		// activity closes.
		if (!MyApp.state.loaded) {
			Intent i = new Intent(this, PSplash.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			if (getIntent() != null && getIntent().getExtras() != null)
				i.putExtras(getIntent().getExtras());
			startActivity(i);
			
			setContentView(R.layout.layout_pmain);
			super.onCreate(savedInstanceState);
			finish();
			return;
		}

		setContentView(R.layout.layout_pmain);
		
		super.onCreate(savedInstanceState);

		lastBackTime.setTimeInMillis(lastBackTime.getTimeInMillis()-10000);

		mainAdapter = new MenuPagerAdapter(this);
		topMenuAdapter = new TopMenuPagerAdapter(this);

		secondHeader = (RelativeLayout)findViewById(R.id.secondHeader);
		searchView = (RelativeLayout)findViewById(R.id.searchView);
		searchView.setVisibility(View.GONE);
		topPager = (ViewPager)findViewById(R.id.viewpagerTop);
		mainPager = (ViewPager)findViewById(R.id.viewpagerMain);
        searchText = (EditText)findViewById(R.id.searchText);
        
        topPager.setAdapter(topMenuAdapter);
        mainPager.setAdapter(mainAdapter);
        
        // The two listeners keep the pagers in step. Each one moves the other pager only when
        // their positions differ. For example, swiping main to page 2 sets top to 2, and top's
        // listener then finds main already at 2 and stops there, highlighting the tabs on the way.
        mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				MyApp.state.selectedIndex = position;
				if (position!=topPager.getCurrentItem()) {
					topPager.setCurrentItem(position);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
        
        topPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
 			
 			@Override
 			public void onPageSelected(int position) {
 				MyApp.state.selectedIndex = position;
 				highlightTopMenu();
 				if (position!=mainPager.getCurrentItem()) {
 					mainPager.setCurrentItem(position);
 				}
 			}
 			
 			@Override
 			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
 			}
 			
 			@Override
 			public void onPageScrollStateChanged(int state) {
 				
 			}
 		});
		
    	setTitle(MyApp.state.currentNode.name);

		setupDrawer();
		
		updateHeaderVisibility();
		
		// send the device token to the server
		if (MyApp.state.gcmId.length()!=0) {
			String url = MyApp.state.gcmUploadUrl + "?token=" + MyApp.state.gcmId + "&device=android&app=hispantv";
			new FetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}

		// open new menu if from notification
		Log.e("hi", "hi");
		// Reset first so that a plain launch never keeps a notification id. It is set again only
		// when the notification's section is found.
		pendingNotificationId = -1;
		if (getIntent().getBooleanExtra("notification", false)) {
			Log.e("hi", "has noti");
			MyApp.services.tracker.track(Tracker.notificationClickEvent);
			String id = getIntent().getExtras().getString("id");
			String secid = getIntent().getExtras().getString("secid");
			// "secid" names a section in the root menu tree. Selecting it sets that section as the
			// current node when it has no category, and the content pager then jumps to the index
			// that indexOfSibling returns for it.
			MenuNode menu = MyApp.state.rootMenu.findNode(secid);
			if (menu!=null) {
				Log.e("hi", "has menu");
				onMenuItemSelected(menu);
				pendingNotificationId = Integer.valueOf(id); 
				int index = menu.indexOfSibling(secid);
				mainPager.setCurrentItem(index);
			}
		}
	}

	public void onSearchIconClick(View v) {
		// The query is read before the bar is hidden and the keyboard is dismissed.
		String query = searchText.getText().toString();
        searchView.setVisibility(View.GONE);
		updateHeaderVisibility();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		
		// Search results reuse the search menu's single page. The query becomes its title and,
		// URL-encoded, replaces "{0}" in searchUrl.
		MyApp.state.searchMenu.siblings.get(0).name = query;
		MyApp.state.searchMenu.siblings.get(0).link = MyApp.state.searchUrl.replace("{0}", Uri.encode(query));
		// Setting currentNode to searchMenu is what lets onBackPressed return from the results to
		// masterMenu.
		MyApp.state.currentNode = MyApp.state.searchMenu;
		MyApp.state.selectedIndex = 0;
		loadMenu();
	}

    @Override
	protected void onStart() {
		super.onStart();
		
		try {
			// The flag is cleared before the dialog is built, so the Play Services error appears
			// at most once however often onStart runs. A status of 0 means success and shows
			// nothing.
			if (MyApp.state.playServicesStatus!=0 && MyApp.state.showPlayServicesError) {
				MyApp.state.showPlayServicesError = false;
				GooglePlayServicesUtil.getErrorDialog(MyApp.state.playServicesStatus, this, 0).show();
			}
		} catch(Exception e) {}
    }
}
