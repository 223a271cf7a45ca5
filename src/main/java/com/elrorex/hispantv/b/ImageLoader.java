/*
 * Loads images into ImageViews in the background on three worker threads, using the shared bitmap
 * cache when it can. pendingViews holds each view's latest request, so when a view is given a new
 * URL, older requests are treated as stale and neither download nor draw. A finished download is
 * cached and then drawn on the UI thread of the view's activity.
 */
package com.elrorex.hispantv.b;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.elrorex.hispantv.Base.MyApp;
import com.elrorex.hispantv.a.Config;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader
{
	ExecutorService threadPool=Executors.newFixedThreadPool(3);
	public static class ImageRequest
	{
		public String url;
		public WeakReference<ImageView> target;
		public ImageRequest(String url,ImageView target)
		{
			this.url=url;
			this.target = new WeakReference<ImageView>(target);
		}
		
	}
	/**
	 * A request is stale when its view has been collected or has since been given another request.
	 * Requests are compared by identity, so even a repeat of the same URL replaces the older one.
	 */
	private boolean isStale(ImageRequest request)
	{
		ImageView view=request.target.get();
		if(view==null)
			return true;
		else
		{
			ImageRequest latest= pendingViews.get(view);
			if(latest==null || latest!=request) 
				return true;
		}
		return false;
	}
	public class ShowBitmapTask implements Runnable
	{
		ImageRequest request;
		Bitmap bitmap;
		public ShowBitmapTask(ImageRequest request,Bitmap bitmap)
		{
			this.request=request;
			this.bitmap=bitmap;
		}
		@Override
		public void run()
		{
			if(!isStale(request))
			{
				ImageView view=request.target.get();
				if(view!=null)
					view.setImageBitmap(bitmap);
			}
		}
	}
	public class LoadTask implements Runnable
	{
		public ImageRequest request;
		public LoadTask(ImageRequest request)
		{
			this.request=request;
		}

		@Override
		public void run()
		{
			if(!isStale(request))
			{
				Bitmap bitmap=NetUtil.downloadBitmap(request.url, MyApp.getContext());
				if(bitmap!=null)
				{
					MyApp.services.imageCache.putBitmap(request.url, bitmap);
					// Checked again because the view may have been given a new request while the
					// download ran.
					if(!isStale(request))
					{
						ShowBitmapTask task=new ShowBitmapTask(request,bitmap);
						ImageView target= request.target.get();
						if(target!=null)
							((Activity)target.getContext()).runOnUiThread(task);
							
					}
				}
			}
			
		}
		
	}
	/**
	 * Weak keys let views that no longer exist drop out of the map without being removed by hand.
	 */
	private Map<ImageView, ImageRequest> pendingViews = Collections.synchronizedMap(new WeakHashMap<ImageView, ImageRequest>());

	public void display(String url,ImageView view)
	{
		ImageRequest request=new ImageRequest(url,view);
		pendingViews.put(view, request);
		Bitmap bitmap= MyApp.services.imageCache.getBitmap(url,Config.mediumCacheSeconds);
		if(bitmap!=null)
			view.setImageBitmap(bitmap);
		else
		{
			// bitmap is null here, so the view is cleared instead of showing an old image while
			// the download runs.
			view.setImageBitmap(bitmap);
			threadPool.submit(new LoadTask(request));
		}
	}
}
