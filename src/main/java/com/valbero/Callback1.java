package com.valbero;

/**
 * A call with one argument that plug-ins register on the activity.
 */
public interface Callback1<R, P1> {
	R execute(P1 p1);
}
