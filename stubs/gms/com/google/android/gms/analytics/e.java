// Stand-in for Google Analytics' entry point (analytics runs on Google's servers, which can't be
// had here): it hands out a tracker that logs each hit.
package com.google.android.gms.analytics;

import android.content.Context;

public class e
{
	private static e instance;

	public static synchronized e a(Context context)
	{
		if (instance == null)
			instance = new e();
		return instance;
	}

	public h a(String trackingId)
	{
		return new h(trackingId);
	}
}
