/*
 * Content observer that keeps the requested orientation in step with the system auto-rotate
 * setting. With rotation on, a fixed landscape or portrait request becomes its sensor variant;
 * with rotation off, the sensor variant goes back to the fixed one. It acts on
 * com.valbero.NativeInterface.activity, which must be set before a change arrives.
 */
package com.valbero;

import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

public class SystemSettingsObserver extends ContentObserver {
	/**
	 * The Handler binds to the Looper of the constructing thread, so onChange runs there and
	 * construction needs a thread that has one.
	 */
	public SystemSettingsObserver() { super(new Handler()); }
	/**
	 * Also delivers notifications caused by this app's own writes.
	 */
	public boolean deliverSelfNotifications() { return true; };
	/**
	 * The one-argument form forwards with a null Uri, which the handler below does not read.
	 */
	public void onChange(boolean selfChange) { onChange(selfChange,null); }
	public void onChange(boolean selfChange, Uri uri) {
		// The sensor orientation constants exist from API 9, so below that nothing changes.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD) {
			// A missing setting defaults to 0 and counts as rotation off.
			if (Settings.System.getInt(NativeInterface.activity.getContentResolver(),Settings.System.ACCELEROMETER_ROTATION,0) != 0) {
				if(NativeInterface.activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) NativeInterface.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				else if(NativeInterface.activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) NativeInterface.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			} else {
				if(NativeInterface.activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) NativeInterface.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				else if(NativeInterface.activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) NativeInterface.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}
}
