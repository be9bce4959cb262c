/*
 * GL renderer that hands each frame to the native side through com.valbero.NativeInterface and
 * finishes the activity once render returns false. The first surface creation also sets the data
 * paths, starts native init with the APK path and installs a layout listener that reports the
 * on-screen keyboard height. Later surface creations only forward the event.
 */
package com.valbero;

import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class Renderer implements GLSurfaceView.Renderer {
	@SuppressWarnings("unused")
	public void onDrawFrame(GL10 glUnused) {
		if(!NativeInterface.render()) NativeInterface.activity.finish();
	}

	public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		NativeInterface.onSurfaceCreated();
		// The running flag keeps initialisation to one run even when the surface is created again,
		// for example after the app resumes.
		if(!NativeInterface.running) {
			NativeInterface.setVariables(NativeInterface.dataPath,NativeInterface.archivePath);
			NativeInterface.init(new String[]{NativeInterface.apkPath});
			NativeInterface.running = true;
			
			NativeInterface.activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				Rect r = new Rect();
				public void onGlobalLayout() {
					View view = NativeInterface.aprilActivity.getView();
					view.getWindowVisibleDisplayFrame(r);
					// The fraction of the root view height not covered by the visible frame: a
					// 1920 root with a 1200 frame gives 0.375 and is reported as shown, while a
					// 70-pixel bar alone gives about 0.036 and is reported as hidden.
					float keyBoardHeight = 1.0f - (float)(r.bottom - r.top)/view.getRootView().getHeight();
					NativeInterface.onVirtualKeyboardChanged(keyBoardHeight>0.15f,keyBoardHeight);
				}
			});
		}
	}

	public void onSurfaceChanged(GL10 glUnused, int width, int height) {
	}
	
	/**
	 * Swaps whatever display and draw surface are current on the calling thread, so it only works
	 * on the GL thread while its context is current.
	 */
	public void swapBuffers() {
		EGL10 egl = (EGL10) EGLContext.getEGL();
		egl.eglSwapBuffers(egl.eglGetCurrentDisplay(),egl.eglGetCurrentSurface(EGL10.EGL_DRAW));
	}
}
