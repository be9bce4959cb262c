package com.valbero;

/**
 * A call with no arguments that plug-ins register on the activity.
 */
public interface Callback<R> {
	R execute();
}
