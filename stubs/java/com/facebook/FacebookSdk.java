/*
 * Stand-in for the Facebook SDK 4.x, a sign-in service served only as AARs bound to Facebook's
 * servers: the SDK's start.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
	private static Context applicationContext = null;
	
	public static synchronized void sdkInitialize(Context context) {
		// Only keeps the context; the SDK also reads the app id from the manifest.
		applicationContext = context.getApplicationContext();
	}
}
