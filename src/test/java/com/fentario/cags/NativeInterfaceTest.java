/*
 * Robolectric tests of the launcher's NativeInterface helpers. A local HTTP server plays the
 * store's details page for the update check, and the package manager, secure settings and started
 * intents are read through Robolectric's shadows.
 */
package com.fentario.cags;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeInterfaceTest {
	private com.valbero.Activity activity;
	private HttpServer server = null;
	
	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(com.valbero.Activity.class).setup().get();
	}
	
	@After
	public void tearDown() {
		if (server != null) server.stop(0);
	}
	
	@Test
	public void checkForUpdatesTakesOnlyANewerStoreVersion() throws Exception {
		// An array, so the handler lambda sees each new page text the test sets.
		String[] page = { "" };
		AtomicInteger served = new AtomicInteger();
		// Port 0 lets the system pick a free port, which is read back to build rootWeb.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/details", exchange -> {
			byte[] body = ("<html>\n<div itemprop=\"softwareVersion\"> " + page[0] + "  </div> </div>\n</html>\n").getBytes(StandardCharsets.UTF_8);
			// Only the query for com.fentario.clauncher gets 200, so a check that asks for another
			// package id sees 404.
			exchange.sendResponseHeaders(exchange.getRequestURI().getQuery().equals("id=com.fentario.clauncher") ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
			served.incrementAndGet();
		});
		server.start();
		NativeInterface.rootWeb = "http://127.0.0.1:" + server.getAddress().getPort() + "/details?id=";
		NativeInterface.updateVersion = "";
		page[0] = "0.9.10";
		NativeInterface.checkForUpdates();
		// An older store version sets nothing, so the test waits for the page to be served and
		// then a further 200 ms before checking that updateVersion stayed empty.
		for (int i = 0; i < 500 && served.get() < 1; ++i) Thread.sleep(10);
		Thread.sleep(200);
		assertEquals("", NativeInterface.updateVersion);
		// Both 1.0.1 and 1.1 are expected to be stored, without the spaces that pad them in the
		// page.
		page[0] = "1.0.1";
		NativeInterface.checkForUpdates();
		for (int i = 0; i < 500 && NativeInterface.updateVersion.isEmpty(); ++i) Thread.sleep(10);
		assertEquals("1.0.1", NativeInterface.updateVersion);
		// Cleared so the next wait can tell when the 1.1 check has landed.
		NativeInterface.updateVersion = "";
		page[0] = "1.1";
		NativeInterface.checkForUpdates();
		for (int i = 0; i < 500 && NativeInterface.updateVersion.isEmpty(); ++i) Thread.sleep(10);
		assertEquals("1.1", NativeInterface.updateVersion);
	}
	
	@Test
	public void installTimeIsThePackagesFirstInstall() {
		// firstInstallTime is set on the package's info, and getInstallTime must return it
		// unchanged.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.fentario.clauncher").firstInstallTime = 1234567L;
		assertEquals(1234567L, NativeInterface.getInstallTime());
	}
	
	@Test
	public void hardwareIdIsAndroidIdElseTheDevice() {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		assertEquals("a1b2", NativeInterface.getUniqueHardwareId());
		// With ANDROID_ID cleared, the id falls back to Build.DEVICE.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		assertEquals(Build.DEVICE, NativeInterface.getUniqueHardwareId());
	}
	
	@Test
	public void openUrlStartsAViewIntent() {
		NativeInterface.openUrl("https://example.org/game");
		// The view intent is expected among those started by the activity built in setUp.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.org/game"), view.getData());
	}
}
