package com.zenrarex.pianoflightGP;

/** Permission names declared in the application manifest. */

public final class Manifest
{
	public static final class permission
	{
		/**
		 * This must exactly match the manifest's permission name for permission checks to succeed.
		 */
		public static final String C2D_MESSAGE = "android.appsflyer.sampleapp.permission.C2D_MESSAGE";
	}
}
