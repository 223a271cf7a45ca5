// Stand-in for Google Play services' availability check (Play services is a program on the
// device and can't be had here). Present when the Play services package is installed.
package com.google.android.gms.common;

import android.content.Context;

public class e
{
	public static final String PACKAGE = "com.google.android.gms";
	public static final int SERVICE_MISSING = 1;

	/** 0 when Play services are present, else SERVICE_MISSING. */
	public static int a(Context context)
	{
		try
		{
			context.getPackageManager().getPackageInfo(PACKAGE, 0);
			return 0;
		}
		catch (Exception ex)
		{
			return SERVICE_MISSING;
		}
	}
}
