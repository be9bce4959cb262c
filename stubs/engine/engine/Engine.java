/*
 * Stand-in for the native (C++) engine, which is not rebuilt here: what the Robolectric shadows of
 * the engine's native methods share. Each call is printed and recorded with its arguments;
 * render() goes on until quit is set, and getPictureSize() answers pictureSize.
 */
package engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Engine {
	private static final List<String> calls = new ArrayList<String>();
	public static volatile boolean quit = false;
	public static volatile int pictureSize = 0;
	
	static synchronized void record(String name, Object... args) {
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; ++i) {
			Object arg = args[i];
			if (arg instanceof byte[]) arg = "byte[" + ((byte[]) arg).length + "]";
			else if (arg instanceof Object[]) arg = Arrays.toString((Object[]) arg);
			call.append(i > 0 ? ", " : "").append(arg);
		}
		calls.add(call.append(')').toString());
		System.out.println("engine: " + call);
	}
	
	public static synchronized List<String> calls() {
		return new ArrayList<String>(calls);
	}
	
	public static synchronized void reset() {
		calls.clear();
		quit = false;
		pictureSize = 0;
	}
}
