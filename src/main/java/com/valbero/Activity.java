/*
 * Builds the game screen. onCreate first fills NativeInterface's static fields with the package,
 * version, paths and expansion file, loads the native library and lets plug-ins register, then
 * shows a GLSurfaceView and runs the onCreate callbacks. Later lifecycle events pause or resume
 * the GL view and then call the registered callbacks in the order they were added.
 */
package com.valbero;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The game activity: sets up the engine's fields, shows the GL view and hands the activity's
 * events to the callbacks that plug-ins registered.
 */
public class Activity extends android.app.Activity {
	protected GLSurfaceView glView = null;
	
	/**
	 * Plain lists: callbacks run in registration order, a callback added twice runs twice, and
	 * nothing ever removes one.
	 */
	protected List<Callback1<Void, Bundle>> onCreateCallbacks = new ArrayList<Callback1<Void, Bundle>>();
	protected List<Callback<Void>> onResumeCallbacks = new ArrayList<Callback<Void>>();
	protected List<Callback<Void>> onPauseCallbacks = new ArrayList<Callback<Void>>();
	protected List<Callback3<Boolean, Integer, Integer, Intent>> onActivityResultCallbacks = new ArrayList<Callback3<Boolean, Integer, Integer, Intent>>();
	
	public void registerOnCreate(Callback1<Void, Bundle> callback) { onCreateCallbacks.add(callback); }
	public void registerOnResume(Callback<Void> callback) { onResumeCallbacks.add(callback); }
	public void registerOnPause(Callback<Void> callback) { onPauseCallbacks.add(callback); }
	public void registerOnActivityResult(Callback3<Boolean, Integer, Integer, Intent> callback) { onActivityResultCallbacks.add(callback); }
	
	/**
	 * Null until onCreate has run.
	 */
	public View getView() {
		return glView;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NativeInterface.activity = this;
		NativeInterface.aprilActivity = this;
		NativeInterface.packageName = getPackageName();
		// When the package info can't be found, versionName keeps its previous value.
		try { NativeInterface.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName; } catch(PackageManager.NameNotFoundException e) { }
		NativeInterface.apkPath = getPackageResourcePath();
		NativeInterface.dataPath = getFilesDir().getAbsolutePath();
		// The launcher passes the expansion file it checked or downloaded.
		String archivePath = getIntent().getStringExtra("OBB_PATH");
		// Without the extra, archivePath keeps its previous value.
		if(archivePath != null) NativeInterface.archivePath = archivePath;
		// The fields above are set before the library loads and init runs, so native code that
		// reads them then finds them filled.
		System.loadLibrary("main");
		// Plug-ins register their callbacks here, before the onCreate callbacks run below.
		com.sydenor.NativeInterface.init();
		glView = new GLSurfaceView(this);
		glView.setRenderer(new Renderer());
		setContentView(glView);
		// Registered with notifyForDescendants false, so only that exact setting's URI triggers
		// the observer.
		getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, new SystemSettingsObserver());
		for(Callback1<Void, Bundle> callback : onCreateCallbacks) callback.execute(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The GL view resumes before the callbacks run, and in onPause it pauses before them.
		glView.onResume();
		for(Callback<Void> callback : onResumeCallbacks) callback.execute();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		glView.onPause();
		for(Callback<Void> callback : onPauseCallbacks) callback.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every callback gets the result. The Boolean each one returns is not used, so one
		// callback handling the result doesn't stop the rest.
		for(Callback3<Boolean, Integer, Integer, Intent> callback : onActivityResultCallbacks) callback.execute(requestCode, resultCode, data);
	}
}
