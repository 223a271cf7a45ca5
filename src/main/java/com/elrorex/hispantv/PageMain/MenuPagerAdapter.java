/*
 * Supplies the main ViewPager with pages built from MyApp.state.currentNode's siblings. Each page
 * inflates layout_pmain_item and binds a MainListAdapter for that sibling menu, passing it the
 * page's progress bar and SwipeRefreshLayout.
 */
package com.elrorex.hispantv.PageMain;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elrorex.hispantv.Base.MyApp;
import com.elrorex.hispantv.R;
import com.elrorex.hispantv.a.MenuNode;

/**
 * One page per sibling of the current menu. The count is read live, so the adapter must be
 * replaced whenever currentNode changes.
 */
public class MenuPagerAdapter extends PagerAdapter {
	private PMain activity;

	public MenuPagerAdapter(PMain activity) {
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
        return MyApp.state.currentNode.siblings.size();
	}
	
	@Override
	public Object instantiateItem(ViewGroup viewGroup, int position) {
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the view is added to the pager explicitly before it is
		// returned.
		View view = inflater.inflate(R.layout.layout_pmain_item, null);
		MenuNode menu = MyApp.state.currentNode.siblings.get(position);
		MainListAdapter adapter = new MainListAdapter(activity, menu, view.findViewById(R.id.progressBar1), (SwipeRefreshLayout)view.findViewById(R.id.swipe));
		ListView listView = (ListView)view.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		((ViewPager)viewGroup).addView(view);
		// The page view itself is the key object, which isViewFromObject matches by identity and
		// destroyItem removes directly.
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View)object);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}
}
