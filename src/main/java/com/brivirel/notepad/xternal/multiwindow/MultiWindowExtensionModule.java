/*
 * Interface for an activity-bound multi-window helper: init takes the activity, getWindowRect
 * reports the window's placement, and destroy releases it.
 */
package com.brivirel.notepad.xternal.multiwindow;

import android.app.Activity;
import android.graphics.Rect;

/**
 * Multi-window support for the editor: bound to the activity on create, released on destroy. The
 * window rect gives the offset of the app's window on the screen.
 */
public interface MultiWindowExtensionModule {

	public void init(Activity activity);

	public void destroy();

	public Rect getWindowRect();

}
