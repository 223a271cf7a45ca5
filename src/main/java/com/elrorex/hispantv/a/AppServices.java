/*
 * Builds the shared image cache, analytics tracker and image loader only on the first init call,
 * and later calls keep those instances. As written, init returns true every time.
 */
package com.elrorex.hispantv.a;

import android.app.Activity;

import com.elrorex.hispantv.b.ImageCache;
import com.elrorex.hispantv.b.ImageLoader;
import com.elrorex.hispantv.b.Tracker;

public class AppServices
{
	public ImageCache imageCache;
	public Tracker tracker = null;
	public ImageLoader imageLoader;
	
	public boolean initialized=false;
	
	public boolean init(Activity activity)
	{
		if(!initialized)
		{			
			imageCache = new ImageCache();
			tracker= new Tracker(activity);
			imageLoader=new ImageLoader();
			
			initialized=true;
		}
			
		return true;
	}
}
