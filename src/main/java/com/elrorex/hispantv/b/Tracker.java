/*
 * Sends analytics screen-view hits on a single background thread, so callers never wait on the
 * analytics library. track queues a task that creates a tracker for the fixed tracking id, sets
 * the event name as the screen name and sends one hit. Failures are only logged. The static
 * strings are the event names callers pass to track.
 */
package com.elrorex.hispantv.b;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Tracker
{
	private String trackingId = "UA-00000000-0";
	private Context context = null;
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	
	//tracking events
	public static String appOpenEvent="ApplicationOpen";
	public static String newsCategoryEvent="NewsCategory";
	public static String newsDetailEvent="NewsDetail";
	public static String pageAboutEvent="PageAbout";
	public static String notificationClickEvent="NotificationClick";
	public static String pageUReportEvent="PageUReport";
	public static String pageLiveEvent="PageLive";
	public static String pageLiveOrClipEvent="PageLiveOrClip";
	public static String newsCommentEvent="NewsComment";
	
	public Tracker(Context context)
	{
		this.context = context;
	}
	public class TrackTask implements Runnable
	{
		private String event=null;
		public TrackTask(String event)
		{
			this.event=event;
		}
		public void run()
		{
			try
			{
					// A new analytics tracker is created for every event instead of being reused.
					com.google.android.gms.analytics.Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(trackingId);
					tracker.setScreenName(event);
					tracker.send(new HitBuilders.ScreenViewBuilder().build());

			}
			catch(Exception ex)
			{
				NetUtil.logError("tracker", ex);
			}
		}
		
	}
	public void track(String event)
	{
		executor.submit(new TrackTask(event));
	}
}
