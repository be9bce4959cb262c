/*
 * Stand-in for the native (C++) engine: the native methods of com.valbero.NativeInterface,
 * registered as a Robolectric shadow in robolectric.properties.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * render returns false once Engine.quit is set; the init array is recorded as one argument.
 */
@Implements(value = com.valbero.NativeInterface.class, isInAndroidSdk = false)
public class ShadowValberoNativeInterface {
	@Implementation
	protected static boolean render() {
		Engine.record("render");
		return !Engine.quit;
	}
	
	@Implementation
	protected static void onSurfaceCreated() {
		Engine.record("onSurfaceCreated");
	}
	
	@Implementation
	protected static void setVariables(String dataPath, String archivePath) {
		Engine.record("setVariables", dataPath, archivePath);
	}
	
	@Implementation
	protected static void init(String[] args) {
		Engine.record("init", (Object) args);
	}
	
	@Implementation
	protected static void onVirtualKeyboardChanged(boolean visible, float heightRatio) {
		Engine.record("onVirtualKeyboardChanged", visible, heightRatio);
	}
}
