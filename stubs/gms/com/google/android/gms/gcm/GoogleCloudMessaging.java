// Stand-in for Google's push registration client (push runs on Google's servers, which can't be
// had here): a registration gives a new id for the sender.
package com.google.android.gms.gcm;

import android.content.Context;

import java.util.UUID;

public class GoogleCloudMessaging
{
	private final Context context;

	private GoogleCloudMessaging(Context context)
	{
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context)
	{
		return new GoogleCloudMessaging(context);
	}

	/** Registers this app with the sender and gives the registration id. */
	public String register(String senderId)
	{
		// Built locally without a network call, unlike the real blocking register.
		return senderId + ":" + context.getPackageName() + ":" + UUID.randomUUID();
	}
}
