/*
 * Builds the vertical list for one news article, reading everything from activity.items at
 * newsIndex. Position 0 is the header with an optional play button. Position 1 is the body with
 * the date, an HTML summary and a WebView showing the HTML body. Every later position is a row of
 * two related sub-items. The body WebView is stored in the public webView field, where PNews
 * reaches it to change the text zoom. Tapping an image opens PLive with the "VideoAddress" extra
 * taken from the image's tag, which getView sets during binding.
 */
package com.elrorex.hispantv.PageNews;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrorex.hispantv.Base.MyApp;
import com.elrorex.hispantv.PageLive.PLive;
import com.elrorex.hispantv.R;
import com.elrorex.hispantv.b.Tracker;

public class NewsListAdapter extends BaseAdapter
{	
	public class ItemViewHolder
	{
		int position = 0;
		TextView titleLeft = null;
		TextView titleRight = null;
		ImageView imageLeft = null;
		ImageView imageRight = null;
		ImageView playRight = null;
	}

	private PNews activity = null;
	public int newsIndex = 0;
	public WebView webView = null;
	public boolean loaded = false;
	public boolean landscape = false;
	
	public NewsListAdapter(PNews activity, int newsIndex, boolean landscape) 
	{
		this.activity = activity;
		this.newsIndex = newsIndex;
		this.landscape = landscape;

        // Recorded each time the pager builds a page for an article.
        MyApp.services.tracker.track(Tracker.newsDetailEvent);
	}
	
	@Override
	public int getViewTypeCount() 
	{
		// The three types match getItemViewType, which maps position 0, position 1 and every
		// position from 2 upward.
		return 3;	//header, body, items
	}

	@Override
	public int getItemViewType(int position) 
	{
		if (position == 0) return 0;
		else if (position == 1) return 1;
		else return 2;
	}

	@Override
	public int getCount() 
	{
		// Two fixed rows plus the sub-items rounded up to pairs. Example: 5 sub-items give 2 + 3 =
		// 5 rows, and 0 sub-items give just the header and body.
		return 2 + (activity.items.get(newsIndex).subItems.size() + 1) / 2;
	}

	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) 
	{
		LayoutInflater inflater = (LayoutInflater) parent.getContext().
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (v == null)
		{
			ItemViewHolder viewHolder = new ItemViewHolder();
			
			// Type-specific inflation runs only for a new view; ListView passes a convertView only
			// of the same type, so the holder fields used later exist.
			if (getItemViewType(position) == 0) {
				// first
				v = inflater.inflate (R.layout.layout_pnews_item_first, null);
				// The header is 0.54 of the screen width tall in portrait and a third of that in
				// landscape. Example: width 1080 gives 583 px, or 194 px in landscape.
				v.setLayoutParams(this.landscape ?
						new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(activity.screenWidth * 0.54f / 3)) :
                        new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(activity.screenWidth * 0.54f)));
				viewHolder.imageLeft = (ImageView)v.findViewById(R.id.imageView);
				viewHolder.imageRight = (ImageView)v.findViewById(R.id.imageView2);
				
				viewHolder.imageRight.setOnClickListener(new View.OnClickListener() {
				 
					@Override
					public void onClick(View v) { 
						// The address is read from the tag at tap time, so a recycled view plays
						// whatever video was bound to it most recently.
						String address = (String) v.getTag();

						Intent intent = new Intent(v.getContext(), PLive.class);
						intent.putExtra("VideoAddress", address);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						v.getContext().startActivity(intent);
					}
				});
			}
			else if (getItemViewType(position) == 1) {
				// body
				v = inflater.inflate (R.layout.layout_pnews_item_second, null);
				viewHolder.titleLeft = (TextView)v.findViewById(R.id.date);
				viewHolder.titleRight = (TextView)v.findViewById(R.id.title);
			}
			else {
				// items
				v = inflater.inflate (R.layout.layout_pnews_item_third, null);
				// Each sub-item row is half the portrait header height, 0.27 of the screen width.
				v.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, (int)(activity.screenWidth * 0.54f / 2)));
				viewHolder.imageLeft = (ImageView)v.findViewById(R.id.imageViewL);
				viewHolder.imageLeft.setOnClickListener(new View.OnClickListener() {
					 
					@Override
					public void onClick(View v) {
						String address = (String) v.getTag();

						Intent intent = new Intent(v.getContext(), PLive.class);
						intent.putExtra("VideoAddress", address);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						v.getContext().startActivity(intent);
					}
				});
				
				viewHolder.imageRight = (ImageView)v.findViewById(R.id.imageViewR);
				viewHolder.imageRight.setOnClickListener(new View.OnClickListener() {
					 
					@Override
					public void onClick(View v) { 
						String address = (String) v.getTag();

						Intent intent = new Intent(v.getContext(), PLive.class);
						intent.putExtra("VideoAddress", address);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						v.getContext().startActivity(intent);
					}
				});

				viewHolder.titleLeft = (TextView)v.findViewById(R.id.textViewL);
				viewHolder.titleRight = (TextView)v.findViewById(R.id.textViewR);
				viewHolder.playRight = (ImageView)v.findViewById(R.id.imageViewPlayR);
			}
			
			v.setTag (viewHolder);
		}

		try {
			ItemViewHolder holder = (ItemViewHolder)v.getTag();
			holder.position = position;
			
			if (getItemViewType(position) == 0) {
				// The header never shows the left image; the play button appears only when the
				// article's video string is non-empty.
				holder.imageLeft.setVisibility(View.GONE);
				if (activity.items.get(newsIndex).video.length() > 0) {
					holder.imageRight.setVisibility(View.VISIBLE);	
				}
				else {
					holder.imageRight.setVisibility(View.GONE);	
				}
			
				holder.imageRight.setTag(activity.items.get(newsIndex).video);
			}
			else if (getItemViewType(position) == 1) {
				holder.titleLeft.setText(activity.items.get(newsIndex).pubDate);
				holder.titleRight.setText(Html.fromHtml(activity.items.get(newsIndex).subBody));
				
				// webview
				webView = (WebView)v.findViewById(R.id.webView);
				webView.getSettings().setPluginState(WebSettings.PluginState.ON);
				webView.getSettings().setDomStorageEnabled(true);
				webView.getSettings().setJavaScriptEnabled(true);
				
				String html = activity.items.get(newsIndex).body;
                
				// With a null base URL the article HTML is loaded directly from the string.
				webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
			}
			else {
				// Row p shows sub-items 2(p-2) on the left and 2(p-2)+1 on the right. Example: p =
				// 3 shows sub-items 4 and 5.
				holder.titleLeft.setText(activity.items.get(newsIndex).subItems.get((position - 2) * 2).title);
				MyApp.services.imageLoader.display(activity.items.get(newsIndex).subItems.get((position - 2) * 2).image, holder.imageLeft);
				holder.imageLeft.setTag(activity.items.get(newsIndex).subItems.get((position - 2) * 2).video);
				// With an odd count the last row has no right item. Example: 5 sub-items, p = 4
				// gives left index 4 and no index 5.
				if (activity.items.get(newsIndex).subItems.size() > (position - 2) * 2 + 1) {
					// a recycled row may have had its right half hidden
					holder.imageRight.setVisibility(View.VISIBLE);
					holder.titleRight.setVisibility(View.VISIBLE);
					holder.playRight.setVisibility(View.VISIBLE);
					holder.titleRight.setText(activity.items.get(newsIndex).subItems.get((position - 2) * 2 + 1).title);
					MyApp.services.imageLoader.display(activity.items.get(newsIndex).subItems.get((position - 2) * 2 + 1).image, holder.imageRight);
					holder.imageRight.setTag(activity.items.get(newsIndex).subItems.get((position - 2) * 2 + 1).video);
				}
				else {
					// INVISIBLE rather than GONE keeps the right half's space, so the lone left
					// item stays at its usual width.
					holder.imageRight.setVisibility(View.INVISIBLE);
					holder.titleRight.setVisibility(View.INVISIBLE);
					holder.playRight.setVisibility(View.INVISIBLE);
				}
			}
		}
		catch (Exception e) {
			
		}
		
        return v;
	}
	
}
