/*
 * Copies shared notepad pages into a picture folder on external storage as one PNG per page, with
 * a notification showing progress. onHandleIntent collects the content URIs, renders each one
 * through NotepadFileProvider.loadPageBitmap, writes the file and asks the media scanner to index
 * it. showStartNotification must run first because it creates the builder and manager that
 * updateProgress and finishNotification reuse. The start and finish steps also broadcast command 1
 * and command 2 on the same action so listeners can follow the job.
 */
package com.brivirel.notepad.data.provider;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.brivirel.notepad.R;
import com.brivirel.notepad.activity.ActivitySplash;
import com.brivirel.notepad.activity.billing.BaseSnapshotActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class GallerySnapshotProvider extends IntentService {

	/**
	 * Shared by all instances and incremented before each job's first notification, so each
	 * handled intent posts under a new id (the first is 2). Later progress updates replace that
	 * same notification.
	 */
	private static int notificationId = 1;

	private NotificationCompat.Builder notificationBuilder;
	private NotificationManager notificationManager;

	public GallerySnapshotProvider() {
		super("GallerySnapshotProvider");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		showStartNotification();

		ArrayList<Uri> fileUris;
		// A single share carries one URI in EXTRA_STREAM; any other action is read as a list of
		// URIs under the same key.
		if (intent.getAction().equals(Intent.ACTION_SEND)) {
			Uri fileUri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
			fileUris = new ArrayList<Uri>(1);
			fileUris.add(fileUri);
		} else {
			fileUris = intent.getExtras().getParcelableArrayList(Intent.EXTRA_STREAM);
		}

		int totalCount = fileUris.size();
		// Integer division means progress can stop short of 100. For example, three URIs give a
		// step of 33 and a last value of 99 before finishNotification removes the bar.
		int progressStep = 100 / totalCount;
		int currentProgress = 0;
		updateProgress(currentProgress);

		String albumDirectory = getAlbumDirectory();

		for (Uri uri : fileUris) {
			Bitmap bmp = null;
			try {
				bmp = NotepadFileProvider.loadPageBitmap(uri);
			} catch (OutOfMemoryError e) {
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (bmp != null) {
				try {
					String fileName = createSnapshotFileName();
					saveBitmap(albumDirectory, fileName, bmp);
					scanMediaFile(albumDirectory, fileName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Recycled after saving, so each page's full-size bitmap is released before the next
			// page is rendered.
			if (bmp != null) {
				bmp.recycle();
			}
			currentProgress += progressStep;
			updateProgress(currentProgress);
		}

		finishNotification();
	}

	private String getAlbumDirectory() {
		String appName = getResources().getText(R.string.app_name).toString();
		String albumDirectory = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator + appName + File.separator;

		File dirFile = new File(albumDirectory);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		return albumDirectory;
	}

	private String createSnapshotFileName() {
		return "snapshot_" + System.currentTimeMillis() + ".png";
	}

	private void saveBitmap(String directory, String fileName, Bitmap bmp) throws IOException {
		File fileToSave = new File(directory, fileName);
		// Names come from the current time in milliseconds, and any existing file with the same
		// name is removed before writing.
		if (fileToSave.exists()) {
			fileToSave.delete();
		}
		FileOutputStream fos = new FileOutputStream(fileToSave);
		try {
			bmp.compress(CompressFormat.PNG, 100, fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}

	private void scanMediaFile(String directory, String fileName) {
		// Tells the media scanner about the new file so that gallery apps can list it.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File file = new File(directory, fileName);
		Uri contentUri = Uri.fromFile(file);
		intent.setData(contentUri);
		sendBroadcast(intent);
	}

	private void showStartNotification() {
		Intent notificationIntent = new Intent(this, ActivitySplash.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationBuilder = new NotificationCompat.Builder(this);
		notificationBuilder.setContentTitle(getText(R.string.app_name)).setContentText(getText(BaseSnapshotActivity.getSavingTitle()))
				.setSmallIcon(R.drawable.ic_notification).setContentIntent(contentIntent).setAutoCancel(true);

		// The bar is indeterminate until updateProgress switches it to a 0 to 100 scale.
		notificationBuilder.setProgress(0, 0, true);

		notificationManager.notify(++notificationId, notificationBuilder.build());

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.brivirel.notepad:gallery_upload");
		broadcastIntent.putExtra("command", 1);
		sendBroadcast(broadcastIntent);
	}

	private void updateProgress(int progress) {
		notificationBuilder.setProgress(100, progress, false);
		notificationManager.notify(notificationId, notificationBuilder.build());
	}

	private void finishNotification() {
		// Progress (0, 0, false) removes the bar and leaves only the finished text.
		notificationBuilder.setContentText(getText(BaseSnapshotActivity.getSavedTitle())).setProgress(0, 0, false);

		notificationManager.notify(notificationId, notificationBuilder.build());

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.brivirel.notepad:gallery_upload");
		broadcastIntent.putExtra("command", 2);
		sendBroadcast(broadcastIntent);
	}
}
