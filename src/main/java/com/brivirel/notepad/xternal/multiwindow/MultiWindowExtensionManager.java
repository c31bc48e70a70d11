/*
 * Static holder for a MultiWindowExtensionModule. onApplicationCreate only logs, and the private
 * field is never assigned in this class, so getMultiWindowSupportModule always returns null.
 */
package com.brivirel.notepad.xternal.multiwindow;

import android.app.Application;

import com.brivirel.notepad.device.Logger;

/**
 * Holds the multi-window module of Samsung builds. No module is included in this version, so
 * getMultiWindowSupportModule returns null and callers skip the multi-window handling.
 */
public class MultiWindowExtensionManager {

	public static final String TAG = MultiWindowExtensionManager.class.getSimpleName();

	/**
	 * Stays null, because no code in this class sets it.
	 */
	private static MultiWindowExtensionModule mMultiWindowModule;

	public static void onApplicationCreate(Application application) {
		Logger.debug(TAG, "No multi-window module in this version");
	}

	/**
	 * May return null, so callers must check before use.
	 */
	public static MultiWindowExtensionModule getMultiWindowSupportModule() {
		return mMultiWindowModule;
	}
}
