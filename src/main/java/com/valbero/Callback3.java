package com.valbero;

/**
 * A call with three arguments that plug-ins register on the activity.
 */
public interface Callback3<R, P1, P2, P3> {
	R execute(P1 p1, P2 p2, P3 p3);
}
