/*
 * Runs the app end to end under Robolectric. It places the expansion file that obb.manifest names
 * at its stated size, starts the launcher from the package's launch intent and idles past the
 * launch delay. It then starts the game activity with the intent the launcher sent, and drives the
 * renderer on a separate thread through its first surface and three frames.
 */
package com.fentario.clauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.valbero.Renderer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): Robolectric plays the device and the store; the engine stand-in prints
 * what it receives. Not a test: surefire's default run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * The activity classes come from Class.forName on intent component names, hence the unchecked
	 * casts.
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The store leaves the expansion file that obb.manifest names, with its size.
		BufferedReader manifest = new BufferedReader(new InputStreamReader(context.getAssets().open("obb.manifest")));
		// The manifest's first line is the file name and its second the size in bytes; both are
		// trimmed.
		File obb = new File(ExpansionDownloader.getSaveFilePath(context), manifest.readLine().trim());
		obb.getParentFile().mkdirs();
		try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) { file.setLength(Long.parseLong(manifest.readLine().trim())); }
		
		// The launcher, from the manifest's MAIN intent; its launch is scheduled after LAUNCH_DELAY.
		Intent main = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		android.app.Activity launcher = Robolectric.buildActivity((Class<? extends android.app.Activity>) Class.forName(main.getComponent().getClassName()), main).setup().get();
		// Five seconds of idle covers the launch delay, after which the launcher has started the
		// game.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		
		// The game activity, with the intent the launcher sent.
		Intent game = shadowOf(launcher).getNextStartedActivity();
		Robolectric.buildActivity((Class<? extends android.app.Activity>) Class.forName(game.getComponent().getClassName()), game).setup();
		
		// The GL thread: the first surface, then a few frames.
		Thread gl = new Thread(() -> {
			Renderer renderer = new Renderer();
			renderer.onSurfaceCreated(null, null);
			for (int i = 0; i < 3; ++i) renderer.onDrawFrame(null);
		});
		gl.start();
		gl.join();
	}
}
