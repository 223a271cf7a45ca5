// Stand-in for Google Analytics' entry point (analytics runs on Google's servers, which can't be
// had here): it hands out a tracker that logs each hit.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics
{
	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker newTracker(String trackingId)
	{
		return new Tracker(trackingId);
	}
}
