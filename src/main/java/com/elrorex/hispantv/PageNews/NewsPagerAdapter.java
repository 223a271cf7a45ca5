/*
 * Gives the news pager one page per article in activity.items. Each page is inflated fresh and
 * receives its own NewsListAdapter, with the page position used as newsIndex, plus the article
 * title and header image. In portrait the header is 0.56 of the screen width tall and is attached
 * to the BounceListView so pulling the list stretches it. In landscape the header is a third of
 * that and stays fixed. The page view itself is the key object, so isViewFromObject is an identity
 * check and destroyItem removes that view.
 */
package com.elrorex.hispantv.PageNews;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrorex.hispantv.Base.MyApp;
import com.elrorex.hispantv.R;

public class NewsPagerAdapter extends PagerAdapter
{
	private PNews activity;

	public NewsPagerAdapter(PNews activity) 
	{
		this.activity = activity;
	}
	
	@Override
	public int getCount() 
	{
		return activity.items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) 
	{
		return (view == object);
	}

	@Override
	public void destroyItem(View container, int position, Object object)
	{
        ((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) 
	{
		LayoutInflater inflater = (LayoutInflater) 
				activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_pnews_item, null);
		
		NewsListAdapter adapter;
		// Orientation is read when each page is built, so the page layout follows the orientation
		// at that moment.
		if (activity.getResources().getConfiguration().orientation ==
		        Configuration.ORIENTATION_LANDSCAPE) {
			adapter = new NewsListAdapter(activity, position, true);
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
	                (int)(activity.screenWidth * 0.56f / 3));
			view.findViewById(R.id.imageViewParent).setLayoutParams(lp);
		}
		else {
			adapter = new NewsListAdapter(activity, position, false);
			
			((BounceListView) view.findViewById(R.id.listView)).setLayout(
					((RelativeLayout) view.findViewById(R.id.imageViewParent)));
			((BounceListView) view.findViewById(R.id.listView)).referenceSize = activity.screenWidth;
			((BounceListView) view.findViewById(R.id.listView )).maxOverScroll = activity.screenHeight / 6;

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
                (int)(activity.screenWidth * 0.56f));
			view.findViewById(R.id.imageViewParent).setLayoutParams(lp);
		}
		
		
		((TextView) view.findViewById(R.id.titleBack)).setText(
				Html.fromHtml(activity.items.get(position).title));		
		
		((ListView) view.findViewById(R.id.listView)).setAdapter(adapter);
		
		MyApp.services.imageLoader.display(activity.items.get(position).image, 
				(ImageView)view.findViewById(R.id.imageView1));
		((ViewPager)container).addView(view);
		return view;
	}

}
