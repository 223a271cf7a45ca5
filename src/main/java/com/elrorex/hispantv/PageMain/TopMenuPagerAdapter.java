/*
 * Shows one tab per sibling of MyApp.state.currentNode inside a ViewPager, reading the count and
 * the names from shared state on each call. Each tab's width grows with its name length and
 * shrinks on larger screens and in landscape. The tab at MyApp.state.selectedIndex is drawn white
 * and underlined. Tapping a tab moves activity.mainPager to the same position.
 */
package com.elrorex.hispantv.PageMain;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrorex.hispantv.Base.MyApp;
import com.elrorex.hispantv.R;
import com.elrorex.hispantv.a.MenuNode;

public class TopMenuPagerAdapter extends PagerAdapter {

    private PMain activity;
    public TopMenuPagerAdapter(PMain activity) {
        this.activity= activity;
    }
    @Override
    public float getPageWidth(int position) {
        MenuNode item = MyApp.state.currentNode.siblings.get(position);
        // The result is a fraction of the pager width: (length + 2) * (1.4 / diagonal) / 10, with
        // a further division by 1.6 in landscape. For an 8-letter name on a diagonal of 5, that is
        // 0.28, or 0.175 in landscape.
        float d =  (float)(1.4f/activity.screenDiagonal);
        if (activity.getResources().getConfiguration().orientation  == Configuration.ORIENTATION_LANDSCAPE) {
            d = d/1.6f;
        }
        return ((item.name.length()+2)*d)/10f;
    }
    @Override
    public int getCount() {
        return MyApp.state.currentNode.siblings.size();
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater li = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.layout_menu_top, null);
        v.setTag(position);
        MenuNode item = MyApp.state.currentNode.siblings.get(position);
        ((TextView)v.findViewById(R.id.textView)).setText(item.name);
        // The selected styling is fixed when the page is built, so a tab changes color only after
        // it is built again.
        if (MyApp.state.selectedIndex ==position) {
            ((TextView)v.findViewById(R.id.textView)).setTextColor(activity.getResources().getColor(R.color.white));
            v.findViewById(R.id.underLine).setVisibility(View.VISIBLE);
        } else {
            ((TextView)v.findViewById(R.id.textView)).setTextColor(activity.getResources().getColor(R.color.top_menu_text));
            v.findViewById(R.id.underLine).setVisibility(View.GONE);
        }
        ((TextView)v.findViewById(R.id.textView)).setTag(position);
        ((TextView)v.findViewById(R.id.textView)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Reads the position from the view's tag, set when the page was built,
                        // rather than from the method parameter.
                        int position = (int)view.getTag();
                        activity.mainPager.setCurrentItem(position);
                    }
                });
        ((ViewPager) container).addView(v);
        // The view itself is the page key, which isViewFromObject checks by identity.
        return v;
    }
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
