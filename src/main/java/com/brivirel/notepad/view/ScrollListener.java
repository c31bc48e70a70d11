/*
 * Receives the container's scale, pivot, anchor and negated offsets after each transform update.
 */
package com.brivirel.notepad.view;

public interface ScrollListener {
	void onTransformChanged(float scale, float pivotX, float pivotY, float anchorX, float anchorY, float translateX, float translateY);
}
