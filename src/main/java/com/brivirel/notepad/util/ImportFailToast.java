/*
 * Posted to the UI thread by ImageLoadListener to show a short import-failure toast, using the
 * listener's weakly held activity as context.
 */
package com.brivirel.notepad.util;

import android.app.Activity;
import android.widget.Toast;

import com.brivirel.notepad.R;

class ImportFailToast implements Runnable {

	final ImageLoadListener owner;

	final Activity activity;

	ImportFailToast(ImageLoadListener owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void run() {
		Toast.makeText(owner.activityRef.get(), activity.getString(R.string.importing_image_fail), Toast.LENGTH_SHORT).show();
	}
}
