/*
 * Robolectric tests of the launcher activity's flow. With obb.manifest absent it launches the game
 * at once; with the expansion file in the save folder at its exact size it launches after a delay;
 * otherwise it checks the licence and downloads. A local HTTP server serves the file under /obb
 * and can stall partway, so a test can press back mid-download. FentarioLauncher swaps in
 * FentarioExpansionPolicy and records every state and the last progress. Dialogs are read through
 * ShadowAlertDialog and clicked with the main looper idled so their handlers run.
 */
package com.fentario.clauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Looper;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.sun.net.httpserver.HttpServer;

import engine.Wait;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	/**
	 * The file name and byte count that the tests place or serve.
	 */
	static final String OBB = "main.1.com.fentario.clauncher.obb";
	static final int SIZE = 65536;

	/** The launcher behind the licence check, as a try sets it up. */
	public static class FentarioLauncher extends Activity {
		/**
		 * Synchronized because the downloader thread adds states while the test thread reads them;
		 * the overrides record a value before calling super.
		 */
		final List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());
		/**
		 * volatile so the test thread sees each value the download thread writes.
		 */
		volatile long progress = 0;

		@Override
		public IExpansionPolicy getExpansionPolicy() {
			return new FentarioExpansionPolicy(this);
		}

		@Override
		public void onDownloadStateChanged(int newState) {
			states.add(newState);
			super.onDownloadStateChanged(newState);
		}

		@Override
		public void onDownloadProgress(long overallTotal, long overallProgress) {
			progress = overallProgress;
			super.onDownloadProgress(overallTotal, overallProgress);
		}
	}

	/** A launcher without obb.manifest. */
	public static class BareLauncher extends Activity {
		@Override
		public AssetManager getAssets() {
			// The system's assets don't contain the app's obb.manifest.
			return AssetManager.getSystem();
		}
	}

	private HttpServer server = null;
	/**
	 * Holds a stalled response. tearDown counts it down so a handler still waiting can finish
	 * before the server stops.
	 */
	private final CountDownLatch release = new CountDownLatch(1);

	@After
	public void tearDown() {
		release.countDown();
		if (server != null) server.stop(0);
	}

	static File obb() {
		return new File(ExpansionDownloader.getSaveFilePath(RuntimeEnvironment.getApplication()), OBB);
	}

	static void placeObb(long size) throws Exception {
		obb().getParentFile().mkdirs();
		// setLength makes a file of exactly size bytes, which is all the size checks look at.
		try (RandomAccessFile file = new RandomAccessFile(obb(), "rw")) { file.setLength(size); }
	}

	static <T extends Activity> T launch(Class<T> type) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The intent names Activity for every type, so subclasses start with the same intent as
		// the real launcher.
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), Activity.class.getName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static AlertDialog dialog() {
		// Waits because the dialog may follow a report from the downloader thread rather than
		// appear during setup.
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs whatever the click posted before the test checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** Serves the expansion file under /obb; with stall, only its first part until released. */
	void serve(int status, boolean stall) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool lets a stalled handler wait on release without blocking other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/obb/", exchange -> {
			// For HttpServer, -1 means no body, so error statuses send headers only; a 200
			// announces all 65536 bytes.
			exchange.sendResponseHeaders(status, status == 200 ? SIZE : -1);
			if (status == 200) try (OutputStream out = exchange.getResponseBody()) {
				// The first 8192 bytes (SIZE / 8) are flushed so the client sees progress before
				// the stall; the remaining 57344 follow once released.
				out.write(new byte[SIZE / 8]);
				out.flush();
				if (stall) release.await();
				out.write(new byte[SIZE - SIZE / 8]);
			} catch (Exception e) {
			}
			exchange.close();
		});
		server.start();
		// Points the policy's file URLs at this server.
		FentarioExpansionPolicy.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/obb";
	}

	@Test
	public void launchesTheGameAfterTheDelayWhenTheFileIsInPlace() throws Exception {
		placeObb(SIZE);
		Activity launcher = launch(Activity.class);
		assertNull(shadowOf(launcher).getNextStartedActivity());
		// Nothing starts until the main looper has run past the launch delay; 1000 ms of idle
		// covers it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Intent game = shadowOf(launcher).getNextStartedActivity();
		assertEquals("com.valbero.Activity", game.getComponent().getClassName());
		// The game receives the absolute path of the placed file as OBB_PATH.
		assertEquals(obb().getAbsolutePath(), game.getStringExtra("OBB_PATH"));
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void unlicensedCopyEndsInTheFatalDialog() {
		// With no file in place and the launcher's own policy, the licence check is expected to
		// refuse, which ends in the unlicensed message.
		Activity launcher = launch(Activity.class);
		AlertDialog fatal = dialog();
		assertEquals(launcher.getString(R.string.state_failed_unlicensed), message(fatal));
		assertNull(shadowOf(launcher).getNextStartedActivity());
		click(fatal, DialogInterface.BUTTON_NEUTRAL);
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void downloadsBehindTheLicenceCheckThenLaunches() throws Exception {
		serve(200, false);
		FentarioLauncher launcher = launch(FentarioLauncher.class);
		Wait.until(() -> shadowOf(launcher).peekNextStartedActivity() != null);
		// 2, 3, 4, 5 are fetching URL, connecting, downloading and completed, all reported before
		// the launch.
		assertEquals(List.of(2, 3, 4, 5), launcher.states);
		assertEquals(SIZE, launcher.progress);
		assertEquals(SIZE, obb().length());
		assertEquals(obb().getAbsolutePath(), shadowOf(launcher).getNextStartedActivity().getStringExtra("OBB_PATH"));
	}

	@Test
	public void missingFileOnTheServerEndsInTheFatalDialog() throws Exception {
		serve(404, false);
		FentarioLauncher launcher = launch(FentarioLauncher.class);
		assertEquals(launcher.getString(R.string.state_failed_fetching_url), message(dialog()));
		// Only 2 and then 16: the 404 comes back as the licence check's refusal, so no connection
		// state is reported and no file is written.
		assertEquals(List.of(2, 16), launcher.states);
		assertFalse(obb().exists());
	}

	@Test
	public void serverErrorAsksForARetry() throws Exception {
		serve(500, false);
		LinkedBlockingQueue<Integer> answers = new LinkedBlockingQueue<Integer>();
		new FentarioExpansionPolicy(RuntimeEnvironment.getApplication()).checkAccess(new LicenseCheckerCallback() {
			public void allow(int reason) { answers.add(-1); }
			public void dontAllow(int reason) { answers.add(reason); }
			public void applicationError(int errorCode) { answers.add(-2); }
		});
		// A 500 is expected to reach dontAllow with Policy.RETRY; -1 and -2 would mark allow and
		// applicationError, so neither can match.
		assertEquals(Policy.RETRY, (int) answers.take());
	}

	@Test
	public void backDialogYesClosesAndCancelOnlyHides() throws Exception {
		placeObb(SIZE);
		Activity launcher = launch(Activity.class);
		launcher.onBackPressed();
		AlertDialog back = ShadowAlertDialog.getLatestAlertDialog();
		// Back shows the close question. The negative button only hides it, and the activity
		// stays.
		assertEquals(launcher.getString(R.string.text_close), message(back));
		click(back, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(back.isShowing());
		assertFalse(launcher.isFinishing());
		launcher.onBackPressed();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void backDialogNoClosesAndAbortsTheDownload() throws Exception {
		serve(200, true);
		FentarioLauncher launcher = launch(FentarioLauncher.class);
		// Waits until the first 8192 bytes have arrived, so the download is under way while the
		// server holds the rest.
		Wait.until(() -> launcher.progress > 0);
		launcher.onBackPressed();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(launcher.isFinishing());
		// Releasing the server lets the blocked read return; the loop then sees the abort and
		// reports 18, STATE_FAILED_CANCELED.
		release.countDown();
		Wait.until(() -> launcher.states.contains(18));
		assertFalse(obb().exists());
		// The part file is deleted too, leaving the save folder empty.
		assertEquals(0, obb().getParentFile().list().length);
	}

	@Test
	public void deniedStorageEndsTheActivity() throws Exception {
		placeObb(SIZE);
		Activity launcher = launch(Activity.class);
		// Called directly with a denial to play the user's answer to the permission request.
		launcher.onRequestPermissionsResult(0, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_DENIED });
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(launcher.getString(R.string.state_failed_media_not_found), message(failed));
		click(failed, DialogInterface.BUTTON_NEUTRAL);
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void expansionFileCountsOnlyAtItsExactSize() throws Exception {
		// One byte short: the launcher doesn't count the file but leaves it in place, and only
		// doesFileExist with delete set removes it.
		placeObb(SIZE - 1);
		Activity launcher = launch(Activity.class);
		assertFalse(launcher.expansionFilesDelivered());
		assertTrue(obb().exists());
		assertFalse(ExpansionDownloader.doesFileExist(launcher, OBB, SIZE, true));
		assertFalse(obb().exists());
		// Placed again at exactly 65536 bytes, the same check passes.
		placeObb(SIZE);
		assertTrue(launcher.expansionFilesDelivered());
	}

	@Test
	public void missingManifestLaunchesAtOnce() {
		BareLauncher launcher = launch(BareLauncher.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Intent game = shadowOf(launcher).getNextStartedActivity();
		assertEquals("com.valbero.Activity", game.getComponent().getClassName());
		// Without the manifest, no expansion path is passed at all.
		assertFalse(game.hasExtra("OBB_PATH"));
	}
}
