// Stand-in for Google's push registration client (push runs on Google's servers, which can't be
// had here): a registration gives a new id for the sender.
package com.google.android.gms.b;

import android.content.Context;

import java.util.UUID;

public class b
{
	private final Context context;

	private b(Context context)
	{
		this.context = context;
	}

	public static b a(Context context)
	{
		return new b(context);
	}

	/** Registers this app with the sender and gives the registration id. */
	public String a(String senderId)
	{
		return senderId + ":" + context.getPackageName() + ":" + UUID.randomUUID();
	}
}
