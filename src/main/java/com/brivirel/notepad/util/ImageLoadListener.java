/*
 * Reacts to image loading for the paint screen: shows progress when loading starts, hands a loaded
 * bitmap to CopyImageTask with the target file and image layer, and on failure, cancel or a null
 * bitmap posts an import-failure toast and hides progress. Each of the three end callbacks also
 * tells the shared ImageLoader to deny network downloads from then on. The activity is held
 * weakly, so a pending load does not keep a closed screen reachable.
 */
package com.brivirel.notepad.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.brivirel.notepad.activity.ActivityPaint;
import com.brivirel.notepad.imagelayer.ImageLayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.lang.ref.WeakReference;

public class ImageLoadListener implements ImageLoadingListener {

	WeakReference<Activity> activityRef;

	private ImageLayer callback;

	private File file;

	public ImageLoadListener(ImageLayer callback, Activity activity, File file) {
		activityRef = new WeakReference<Activity>(activity);
		this.callback = callback;
		this.file = file;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		// The activity is cast to ActivityPaint; a collected activity is skipped.
		ActivityPaint activity = (ActivityPaint) activityRef.get();
		if (activity != null) {
			activity.showProgress();
		}
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		onImageLoadFailed();
		ImageLoader.getInstance().denyNetworkDownloads(true);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null)
			new CopyImageTask(callback, activityRef.get(), file).execute(loadedImage);
		else onImageLoadFailed();
		ImageLoader.getInstance().denyNetworkDownloads(true);
	}
	
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		onImageLoadFailed();
		ImageLoader.getInstance().denyNetworkDownloads(true);
	}

	private void onImageLoadFailed() {
		Activity activity = activityRef.get();
		if (activity != null) {
			activity.runOnUiThread(new ImportFailToast(this, activity));
			ActivityPaint activityPaint = (ActivityPaint) activity;
			if (activityPaint != null) {
				activityPaint.hideProgress();
			}
		}
	}
}
