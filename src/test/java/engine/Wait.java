/*
 * Polling helpers for results that come from other threads: until advances the main looper between
 * checks, and forCall waits on Engine's recorded calls.
 */
package engine;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper, 100 ms of its clock at a time, until what other threads report arrives.
 */
public class Wait {
	public static void until(BooleanSupplier condition) {
		// 1000 rounds give 100 s of looper time and at least 10 s real, then fail.
		for (int i = 0; i < 1000; ++i) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) return;
			try { Thread.sleep(10); } catch (InterruptedException e) { break; }
		}
		fail("timed out");
	}
	
	/**
	 * The first engine call that starts with prefix.
	 */
	public static String forCall(String prefix) {
		// A one-slot array, since the lambda can only capture effectively final locals.
		String[] found = new String[1];
		until(() -> {
			for (String call : Engine.calls()) if (call.startsWith(prefix)) { found[0] = call; return true; }
			return false;
		});
		return found[0];
	}
}
