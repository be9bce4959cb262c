/*
 * Static state shared between the Java activity and the native engine: the activity fills the
 * fields in onCreate, and the native methods carry calls into the engine.
 */
package com.valbero;

/**
 * The engine's Java side: what the native engine reads, and the native calls into it.
 */
public class NativeInterface {
	/**
	 * Both refer to the same object once the activity has run onCreate; the second keeps the game
	 * activity's own type for callback registration.
	 */
	public static android.app.Activity activity = null;
	public static Activity aprilActivity = null;
	/**
	 * These start empty, not null, until onCreate sets them.
	 */
	public static String packageName = "";
	public static String versionName = "";
	public static String dataPath = "";
	public static String archivePath = "";
	public static String apkPath = "";
	/**
	 * Set once the engine has been set up on the first surface.
	 */
	public static boolean running = false;
	
	/**
	 * Runs one frame; false when the engine wants the app to quit.
	 */
	public static native boolean render();
	public static native void onSurfaceCreated();
	public static native void setVariables(String dataPath, String archivePath);
	public static native void init(String[] args);
	public static native void onVirtualKeyboardChanged(boolean visible, float heightRatio);
}
