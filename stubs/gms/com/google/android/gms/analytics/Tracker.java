// Stand-in for a Google Analytics tracker: each hit is logged under the tag "Analytics" with the
// screen name it was sent for.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker
{
	private final String trackingId;
	private String screenName;

	Tracker(String trackingId)
	{
		this.trackingId = trackingId;
	}

	/** Names the screen that the following hits are for. */
	public void setScreenName(String screenName)
	{
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit)
	{
		// Logs only the hit type; the real tracker sends every parameter.
		Log.i("Analytics", trackingId + " " + hit.get("&t") + " " + screenName);
	}
}
