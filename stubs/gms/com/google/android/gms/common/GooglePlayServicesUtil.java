// Stand-in for Google Play services' availability check and error dialog (Play services is a
// program on the device and can't be had here). Present when the Play services package is
// installed.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil
{
	public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";
	private static final int SERVICE_MISSING = 1;

	/** 0 when Play services are present, else SERVICE_MISSING. */
	public static int isGooglePlayServicesAvailable(Context context)
	{
		try
		{
			// Only installation is checked; the real method also rejects an outdated or disabled
			// Play services.
			context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
			return 0;
		}
		catch (Exception ex)
		{
			return SERVICE_MISSING;
		}
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode)
	{
		return new AlertDialog.Builder(activity)
				.setTitle("Google Play services")
				.setMessage("Google Play services are missing on this device (" + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
