/*
 * Robolectric tests of com.valbero.Activity against shadowed engine methods whose calls Engine
 * records. setUp wipes static state that outlives a test, then takes a new activity through full
 * start-up with an OBB path extra. The tests check what creation stores, the engine calls a
 * Renderer makes, the auto-rotate observer and the lifecycle callbacks.
 */
package com.valbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import engine.Engine;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
	private ActivityController<Activity> controller;
	private Activity activity;
	
	/**
	 * A static field, so it is read and written with a null instance.
	 */
	private Field callbackManager;
	
	@Before
	public void setUp() throws Exception {
		// Emptied first so the create test proves that creation sets it, rather than finding a
		// leftover from an earlier test.
		callbackManager = com.sydenor.NativeInterface.class.getDeclaredField("callbackManager");
		callbackManager.setAccessible(true);
		callbackManager.set(null, null);
		// Cleared before the build, so indexes like get(4) count only this test's calls.
		Engine.reset();
		NativeInterface.running = false;
		// setup() runs create through resume and visible; the extra comes back as archivePath.
		controller = Robolectric.buildActivity(Activity.class, new Intent().putExtra("OBB_PATH", "/obb/main.1.obb")).setup();
		activity = controller.get();
	}
	
	@Test
	public void createFillsTheEngineFieldsAndShowsTheGlView() throws Exception {
		assertSame(activity, NativeInterface.activity);
		assertSame(activity, NativeInterface.aprilActivity);
		assertEquals("com.fentario.clauncher", NativeInterface.packageName);
		assertEquals("1.0.0", NativeInterface.versionName);
		assertEquals(activity.getPackageResourcePath(), NativeInterface.apkPath);
		assertEquals(activity.getFilesDir().getAbsolutePath(), NativeInterface.dataPath);
		assertEquals("/obb/main.1.obb", NativeInterface.archivePath);
		assertNotNull(callbackManager.get(null));
		assertTrue(activity.getView() instanceof GLSurfaceView);
		// First child of the content frame, so the GL view is the content view.
		assertSame(activity.getView(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		// Exactly one observer; a second registration would make this 2.
		assertEquals(1, shadowOf(activity.getContentResolver()).getContentObservers(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION)).size());
	}
	
	@Test
	public void firstSurfaceSetsTheEngineUpOnceAndLayoutReportsTheKeyboard() {
		Renderer renderer = new Renderer();
		// Only the first surface adds setVariables and init, so start-up runs once while
		// onSurfaceCreated is forwarded every time.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceCreated(null, null);
		assertEquals(List.of("onSurfaceCreated()", "setVariables(" + NativeInterface.dataPath + ", /obb/main.1.obb)", "init([" + NativeInterface.apkPath + "])", "onSurfaceCreated()"), Engine.calls());
		// The layout adds a fifth call, index 4; only the hidden flag is checked here, not the
		// height ratio.
		activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
		assertTrue(Engine.calls().get(4).startsWith("onVirtualKeyboardChanged(false, "));
	}
	
	@Test
	public void frameThatRendersFalseEndsTheActivity() {
		new Renderer().onDrawFrame(null);
		assertFalse(activity.isFinishing());
		// render() answers !quit, so only a frame drawn after quit is set finishes the activity.
		Engine.quit = true;
		new Renderer().onDrawFrame(null);
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void autoRotateSwapsSensorAndFixedOrientations() {
		ContentResolver resolver = activity.getContentResolver();
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
		resolver.notifyChange(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), null);
		// Idle the main looper so an observer dispatch posted there runs before the assert.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
		resolver.notifyChange(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}
	
	@Test
	public void resumePauseAndResultsReachRegisteredCallbacks() {
		List<Object> events = new ArrayList<Object>();
		activity.registerOnPause(() -> { events.add("pause"); return null; });
		activity.registerOnResume(() -> { events.add("resume"); return null; });
		activity.registerOnActivityResult((requestCode, resultCode, data) -> { events.add(requestCode + "," + resultCode + "," + data.getAction()); return false; });
		// RESULT_OK is -1, so the result callback records "7,-1,done" after pause and resume.
		controller.pause().resume();
		activity.onActivityResult(7, android.app.Activity.RESULT_OK, new Intent("done"));
		assertEquals(List.of("pause", "resume", "7,-1,done"), events);
	}
}
