/*
 * Holds small device and store helpers for the native side: an asynchronous update check, the
 * install time, a device identifier and opening a URL. Each helper reaches the app through the
 * activity, version and package fields of com.valbero.NativeInterface, so those must be set before
 * any call. checkForUpdates reads the store page for this package on a new thread and writes
 * updateVersion only when the store version is numerically newer. Readers of that field see an
 * empty string until then, and also when the check fails or finds nothing newer.
 */
package com.fentario.cags;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class NativeInterface {
	// Update checker section

	public static boolean forceFullVersion = false;

	/**
	 * Matches only digits, dots and surrounding whitespace, and it also matches the empty string,
	 * which is why checkForUpdates tests for an empty version name separately.
	 */
	public static final String versionRegex = "\\s*[\\.0-9]*\\s*";
	
	public static String rootWeb = "https://play.google.com/store/apps/details?id=";
	/**
	 * The version is the text right after the last occurrence of this marker on a line, cut at the
	 * first htmlTagsWrapped; a line ending softwareVersion"> 1.4.2  </div> </div> yields 1.4.2.
	 */
	public static final String htmlTagsVersion = "itemprop=\"softwareVersion\"> ";
	public static final String htmlTagsWrapped = "  </div> </div>";
	/**
	 * Stays empty until a background check finds a newer store version, and it is written only
	 * from that thread.
	 */
	public static String updateVersion = "";
	
	public static final String LOG_TAG = "cags";
	
	public static final String packageNotPublishedIdentifier = "We're sorry, the requested URL was not found on this server.";

	public static void checkForUpdates() {
		// Both conditions must hold before a thread is started, so an empty or non-numeric
		// installed version skips the network call entirely.
		if(!com.valbero.NativeInterface.versionName.equals("") && com.valbero.NativeInterface.versionName.matches(versionRegex)) {
			new Thread(new Runnable() {
				public void run() {
					try {
						URL url = new URI(rootWeb+com.valbero.NativeInterface.activity.getPackageName()).toURL();
						HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
						try {
							BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
							String line;
							String version = null;
							while((line = in.readLine())!=null) if(line.contains(htmlTagsVersion)) version = line.substring(line.lastIndexOf(htmlTagsVersion)+htmlTagsVersion.length()).split(htmlTagsWrapped)[0];
							// The plain text inequality skips an identical version before the
							// part-by-part numeric comparison.
							if(version!=null && version.matches(versionRegex) && !com.valbero.NativeInterface.versionName.equals(version)) {
								version = version.trim();
								// Versions compare part by part as integers, a missing part counting
								// as 0, e.g. "1.2.10" is older than "1.3"; a value that does not parse
								// is ignored.
								String[] installed = com.valbero.NativeInterface.versionName.trim().split("\\."), store = version.split("\\.");
								try {
									for(int i=0;i<Math.max(installed.length,store.length);i++) {
										// With installed 1.2 and store 1.2.1, the first two parts
										// tie and the third compares 0 with 1, so 1.2.1 is stored.
										int a = i<installed.length ? Integer.parseInt(installed[i]) : 0, b = i<store.length ? Integer.parseInt(store[i]) : 0;
										if(a != b) { if(a < b) updateVersion = version; break; }
									}
								} catch(NumberFormatException e) { }
							}
						} finally { urlConnection.disconnect(); }
					} catch(URISyntaxException e) { Log.e(LOG_TAG,e.toString()); } catch(MalformedURLException e) { Log.e(LOG_TAG,e.toString()); } catch(IOException e) { Log.e(LOG_TAG,e.toString()); }
				}
			}).start();
		}
	}
	
	public static long getInstallTime() {
		long timeInstalled = 0;
		// Stays 0 when the package name is not found; firstInstallTime is in milliseconds since
		// the epoch.
		try { timeInstalled = com.valbero.NativeInterface.activity.getPackageManager().getPackageInfo(com.valbero.NativeInterface.packageName,0).firstInstallTime; } catch(PackageManager.NameNotFoundException e) { }
		return timeInstalled;
	}
	
	public static String getUniqueHardwareId() {
		String uniqueId = "";
		// Try getting Android ID
		try {
			if(uniqueId.equals("")) uniqueId = Settings.Secure.getString(com.valbero.NativeInterface.activity.getContentResolver(),Settings.Secure.ANDROID_ID);
		} catch(Throwable t) { };
		// Settings.Secure.getString can return null, which would make the equals checks below
		// throw, so null is folded into the empty string.
		if(uniqueId == null) uniqueId = "";
		// Try getting hardware device name
		try {
			// Each later source is consulted only while the id is still empty, so the first
			// non-empty value wins.
			if(uniqueId.equals("")) uniqueId = Build.DEVICE;
		} catch(Throwable t) { };
		// Try getting hardware model
		try {
			if(uniqueId.equals("")) uniqueId = Build.MODEL;
		} catch(Throwable t) { };
		// Try getting hardware product ID
		try {
			if(uniqueId.equals("")) uniqueId = Build.PRODUCT;
		} catch(Throwable t) { };
		// Fallback
		if(uniqueId.equals("")) uniqueId = "android_unique_hardware_id";
		return uniqueId;
	}
	
	public static void openUrl(final String url) {
		// The system picks an activity for the parsed URI; startActivity throws if none can handle
		// it.
		com.valbero.NativeInterface.activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
	}
}
