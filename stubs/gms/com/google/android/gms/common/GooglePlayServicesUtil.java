// Stand-in for Google Play services' error dialog (Play services can't be had here).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GooglePlayServicesUtil
{
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode)
	{
		return new AlertDialog.Builder(activity)
				.setTitle("Google Play services")
				.setMessage("Google Play services are missing on this device (" + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
