/*
 * Posted job that places the wrist-protect slider once the layout size is known, capping the
 * target at the layout height; if the first-show path does not run, the slider moves there
 * directly.
 */
package com.brivirel.notepad.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;

@SuppressLint("NewApi")
class TranslationTask implements Runnable {

	final WristProtectLayout layout;
	final int targetY;

	TranslationTask(WristProtectLayout l, int y) {
		layout = l;
		targetY = y;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void run() {
		layout.translationY = Math.min(targetY, layout.layoutHeight);
		if (!layout.tryShow()) {
			layout.setSliderOffset(layout.translationY);
		}
	}
}
