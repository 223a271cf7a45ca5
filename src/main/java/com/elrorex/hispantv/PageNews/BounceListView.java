/*
 * A ListView that caps how far it can be pulled past its content and, while pulled down past the
 * top, stretches an attached header layout. overScrollBy swaps in the maxOverScroll field as the
 * vertical limit. onOverScrolled records the offset and resizes the header from referenceSize. The
 * header is only resized after setLayout has attached one; until then only the over-scroll cap
 * applies.
 */
package com.elrorex.hispantv.PageNews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class BounceListView extends ListView {
		
	/**
	 * Vertical over-scroll limit in pixels; NewsPagerAdapter sets it to a sixth of the screen
	 * height in portrait.
	 */
	public int maxOverScroll = 50;
	/**
	 * Base width for the header; its resting height is 0.56 of this, matching the header height
	 * NewsPagerAdapter sets from the screen width.
	 */
	public int referenceSize = 1000;	
	
	public BounceListView(Context context) {
        super(context);
        init();
    }
	
	public BounceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
	
	public BounceListView(Context context, AttributeSet attrs, int defStyles) {
        super(context, attrs, defStyles);
        init();
    }

	public int scrollOffset = 0;
	private RelativeLayout headerLayout = null;
	
	private void init()
	{
		
	}
	
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		// Public and overwritten on every over-scroll callback, so it holds the latest offset
		// only.
		this.scrollOffset = scrollY;
		
		// stretch the header while the list is pulled down past its top
		if (scrollOffset <= 0 && headerLayout != null) {
			// The new height is the resting height plus the pull distance. Example: referenceSize
			// 1000 with scrollY -40 gives 600, so scaleX is 600/560 ≈ 1.07 and the height is 600
			// px; scrollY 0 restores scale 1 and 560 px.
			float scale = referenceSize * 0.56f - scrollY;
			headerLayout.setScaleX(scale / (referenceSize * 0.56f));
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, (int)(scale));
			headerLayout.setLayoutParams(lp);
		}
	}
	
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {		
		// Only the vertical limit is replaced; every other argument, including the horizontal
		// limit, is passed through unchanged.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxOverScroll, isTouchEvent);
	}
	
	public void setLayout(RelativeLayout headerLayout) {
		this.headerLayout = headerLayout;
	}
}
