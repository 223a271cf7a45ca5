// Stand-in for a Google Analytics tracker: each hit is logged under the tag "Analytics" with the
// screen name it was sent for.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class h
{
	private final String trackingId;
	private String screenName;

	h(String trackingId)
	{
		this.trackingId = trackingId;
	}

	/** Names the screen that the following hits are for. */
	public void a(String screenName)
	{
		this.screenName = screenName;
	}

	/** Sends a hit. */
	public void a(Map<String, String> hit)
	{
		Log.i("Analytics", trackingId + " " + hit.get("&t") + " " + screenName);
	}
}
