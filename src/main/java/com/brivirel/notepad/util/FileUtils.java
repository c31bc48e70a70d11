/*
 * Static helpers for note storage and image import: recursive delete, copy, size and counting over
 * folder trees, free-space checks, turning content and document URIs into file paths through the
 * media store, and decoding images upright at the device's content size. The image path reads
 * bounds first, swaps them for quarter-turn EXIF orientations, picks a sample size, decodes,
 * rotates with rotateBitmap, then scales to fit or center-crops to DeviceInfo's content size.
 * createThumbnailFile chains decodeCroppedBitmap with two PNG writes into the note's folder.
 * countFilesAndDirs adds into shared static counters that resetCounters clears, and copy failures
 * surface unchecked through sneakyThrow.
 */
package com.brivirel.notepad.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.device.DeviceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * Running totals that countFilesAndDirs only increases; they carry over between calls until
	 * resetCounters zeroes them.
	 */
	static int fileCount = 0;
	static int dirCount = 0;

	/**
	 * Removes everything inside folderName but leaves folderName itself; subfolders are removed
	 * whole through deleteDirectory. A missing path or a plain file does nothing, and failed
	 * deletes are not reported.
	 */
	static void clearDirectory(String folderName) {
		File dir = new File(folderName);
		if (dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();
			if (null != files) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteDirectory(files[i]);
					}
					else {
						files[i].delete();
					}
				}
			}
		}
	}

	/**
	 * Depth first, because File.delete removes only empty directories, so children go before their
	 * folder. Returns true for a path that does not exist; otherwise only the last delete's
	 * result, which is false whenever a child stayed behind.
	 */
	static boolean deleteDirectory(File path) {
		if (!path.exists()) {
			return true;
		}
		// listFiles gives null for a plain file, so a file path is simply deleted.
		File[] files = path.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				}
				else {
					files[i].delete();
				}
			}
		}
		return (path.delete());
	}

	/**
	 * Returns at once; the folder at path is emptied on a background thread but not removed.
	 */
	public static void deleteAsync(String path) {
		deleteAllAsync(new String[] { path });
	}

	/**
	 * One thread handles all paths in order, not one thread per path.
	 */
	public static void deleteAllAsync(String[] paths) {
		new DeleteFilesThread(paths).start();
	}

	/**
	 * Recursively copy from (src) to (dst). Any failure is rethrown unchanged.
	 */
	public static void copyRecursively(File src, File dst) {
		// Mirrors the tree: missing destination folders are made with their parents and each child
		// is copied under the same name. An existing destination folder is reused, so same-named
		// files are overwritten and other files in it stay.
		try {
			if (src.isDirectory()) {
				if (!dst.exists() && !dst.mkdirs())
					throw new IOException("Cannot create dir " + dst.getAbsolutePath());

				String[] names = src.list();
				for (int i = 0; i < names.length; i++) {
					copyRecursively(new File(src, names[i]), new File(dst, names[i]));
				}
			}
			else {
				copyFile(src, dst);
			}
		}
		catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Return the size of a directory in bytes
	 */
	public static long getFolderSize(File dir) {
		// Adds file lengths and recurses into anything that is not a plain file. E.g. a folder
		// with a 300-byte file and a subfolder holding a 700-byte file returns 1000.
		long size = 0;
		for (File file : dir.listFiles()) {
			if (file.isFile()) {
				size += file.length();
			}
			else size += getFolderSize(file);
		}
		return size;
	}

	public static double getAvailableSpaceMb() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Both block values are widened to double before multiplying, so the product cannot
		// overflow int. E.g. 25600 available blocks of 4096 bytes give 104857600 bytes, which the
		// return turns into 100 MB.
		double sdAvailSize = (double) stat.getAvailableBlocks() * (double) stat.getBlockSize();
		//One binary megabyte equals 1,048,576 bytes
		return sdAvailSize / 1048576;
	}

	/**
	 * True only when free space exceeds the note folder's current size plus a 2 MB margin. With 50
	 * MB free and a 10 MB folder: 50 - (2 + 10) = 38 > 0. It is false when the folder path cannot
	 * be looked up, is empty or does not exist.
	 */
	public static boolean hasEnoughSpace(long noteId) {
		boolean isEnoughSpace = false;
		//check for free space
		double availableSize = getAvailableSpaceMb();
		StringBuilder dir = null;
		try {
			dir = Notepad.getFreeNoteDirectory(noteId);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		if (dir != null && !TextUtils.isEmpty(dir.toString()) && new File(dir.toString()).exists()) {
			// Folder size is brought to MB with the same divisor as the free space, so both sides
			// of the comparison share one unit.
			double dirSize = (double) getFolderSize(new File(dir.toString())) / 1048576;
			double freeSpaceSize = availableSize - (2 + dirSize);
			isEnoughSpace = freeSpaceSize > 0;
		}
		return isEnoughSpace;
	}

	public static void resetCounters() {
		fileCount = 0;
		dirCount = 0;
	}

	/**
	 * Walks the tree depth first, adding one to dirCount for each subfolder and one to fileCount
	 * for everything else; the starting folder is not counted and a missing folder adds nothing.
	 * E.g. after resetCounters, a folder with two files and one subfolder holding one file leaves
	 * fileCount 3 and dirCount 1.
	 */
	public static void countFilesAndDirs(String folder) {
		File fqDirectory = new File(folder);

		File[] files = fqDirectory.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (file.isDirectory()) {
					dirCount++;
					countFilesAndDirs(file.getAbsolutePath());
				}
				else
					fileCount++;
			}
		}
	}

	/**
	 * Makes the destination's parent folders if needed, then copies through a 1024-byte buffer
	 * into a new FileOutputStream, which overwrites an existing dst. Any failure, including the
	 * mkdirs IOException, leaves unchecked through sneakyThrow.
	 */
	public static void copyFile(File src, File dst) {
		try {
			File dir = dst.getParentFile();
			if (dir != null && !dir.exists()) {
				if (!dir.mkdirs())
					throw new IOException("Cannot create dir " + dir.getAbsolutePath());
			}

			InputStream in = new FileInputStream(src);
			OutputStream out = null;
			try {
				out = new FileOutputStream(dst);

				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int nBytesRed;
				// Stops when read returns -1 at end of stream.
				while ((nBytesRed = in.read(buf)) > 0)
					out.write(buf, 0, nBytesRed);
			}
			finally {
				in.close();
				if (out != null)
					out.close();
			}
		}
		catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Chooses the lookup by API level: a plain content-resolver query below Honeycomb, a
	 * CursorLoader query from Honeycomb up to Jelly Bean MR2, and the document-aware lookup from
	 * KitKat on.
	 */
	public static String getPathFromUri(Activity activity, Uri uri) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return getPathFromContentUri(activity, uri);
		}
		else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return getPathFromCursorLoader(activity, uri);
		}
		else {
			return getPathFromDocumentUri(activity, uri);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static String getPathFromDocumentUri(Context context, Uri uri) {
		// An unparsable id or an unmatched media store row returns this empty string, while the
		// non-document fallback below can return null.
		String filePath = "";

		// Content URIs that are not documents go straight to the CursorLoader query.
		if (!DocumentsContract.isDocumentUri(context, uri)) {
			return getPathFromCursorLoader(context, uri);
		}

		String wholeID = DocumentsContract.getDocumentId(uri);

		// Split at colon, use second item in the array
		String[] splits = wholeID.split(":");
		String id;
		// For an id such as image:42 the part after the colon, 42, is used. Without a colon the id
		// is split on '=' and the third piece taken, so a=b=42 also gives 42 while a=42 gives
		// null.
		if (splits.length > 1) {
			id = splits[1];
		}
		else {
			String[] parts = wholeID.split("=");
			id = parts.length > 2 ? parts[2] : null;
		}
		// An id with neither form, such as a plain download number, names no media store image.
		if (id == null) {
			return filePath;
		}

		String[] column = { MediaStore.Images.Media.DATA };

		// where id is equal to
		String sel = MediaStore.Images.Media._ID + "=?";

		// Looks the id up as an _ID in the external images table, so only ids of images stored
		// there resolve to a path.
		Cursor cursor = context.getContentResolver().
				query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						column, sel, new String[] { id }, null);

		try {
			int columnIndex = cursor.getColumnIndex(column[0]);

			// moveToFirst is false when no row matched, leaving filePath empty.
			if (cursor.moveToFirst()) {
				filePath = cursor.getString(columnIndex);
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return filePath;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean hasSemicolonInDocumentId(Context context, Uri uri) {
		// DocumentsContract exists only from KitKat, hence the API check before calling it; older
		// devices and non-document URIs give false.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && DocumentsContract.isDocumentUri(context, uri)) {
			return DocumentsContract.getDocumentId(uri).contains(";");
		}
		else {
			return false;
		}
	}

	/*
	* Resolves the data column of the uri through a CursorLoader.
	* */
	public static String getPathFromCursorLoader(Context context, Uri uri) {
		// Returns null when the loader yields no cursor or no rows, otherwise the DATA value of
		// the first row. loadInBackground is called directly, so the query runs on the calling
		// thread.
		String path = null;
		Cursor cursor = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		CursorLoader loader = new CursorLoader(context, uri, proj, null, null, null);
		try {
			cursor = loader.loadInBackground();
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				cursor.close();
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return path;
	}

	public static String getPathFromContentUri(Context context, Uri uri) {
		// Queries the URI itself for its DATA column; null when there is no cursor or no row, and
		// getColumnIndexOrThrow throws if the provider lacks that column.
		String path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
			cursor.close();
		}
		return path;
	}

	public static File renameFile(String fullPath, String newName) {
		File sourceFile = new File(fullPath);

		// Cuts the name off the end of the absolute path, keeping the trailing separator, and
		// appends newName. E.g. /notes/a.png with b.png: length 12 minus 5 leaves /notes/, giving
		// /notes/b.png. Returns null when renameTo fails, otherwise the new File.
		String fullNewPath = sourceFile.getAbsolutePath().substring(0,
				sourceFile.getAbsolutePath().length() - sourceFile.getName().length()) + newName;
		File dstFile = new File(fullNewPath);

		return !sourceFile.renameTo(dstFile) ? null : dstFile;
	}

	public static boolean saveBitmapAsPng(File dstFile, Bitmap bitmap) {
		boolean result = false;
		File thumbDir = dstFile.getParentFile();
		// Writes only when the path has no parent, the parent exists or it can be created;
		// otherwise false is returned without writing.
		if (thumbDir == null || thumbDir.exists() || thumbDir.mkdirs()) {

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(dstFile);
				if (fos == null) return result;
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
				return result;
			}

			// PNG is lossless, so the quality value 100 has no effect; the result is compress's
			// success flag.
			result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

			// A flush or close error is printed but does not change the returned result.
			try {
				fos.flush();
				fos.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Two passes through the same BitmapSource: a bounds-only decode fills outWidth and outHeight
	 * without pixels, those are swapped for quarter-turn EXIF orientations so they describe the
	 * upright image, a sample size is chosen against the content size, then the real decode runs
	 * and the bitmap is turned upright. A result still larger than the content area is scaled down
	 * with its aspect kept.
	 */
	public static Bitmap decodeScaledBitmap(BitmapSource source) {
		// First decode with inJustDecodeBounds=true to check dimensions
		Bitmap bitmap = null;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		source.setOptions(options);
		source.decode();

		// Only file sources have EXIF read; a descriptor source keeps normal orientation.
		File file = source.getFile();

		int orientation = ExifInterface.ORIENTATION_NORMAL;
		if (file != null) {
			orientation = readExifOrientation(file.getAbsolutePath());

			if (isRotatedOrientation(orientation)) {
				int tmp = options.outHeight;
				options.outHeight = options.outWidth;
				options.outWidth = tmp;
			}
		}

		Point maxSize = DeviceInfo.getInstance().getContentSize();

		int maxW = maxSize.x;
		int maxH = maxSize.y;

		int sample = ViewUtils.calculateSampleSize(options, maxW, maxH);

		// Calculate dimensions of bitmap after downsampling
		int newH = (int) ((double) options.outHeight / sample);
		int newW = (int) ((double) options.outWidth / sample);

		// True when the sampled image already fits, so the extra scaling pass is skipped.
		boolean dropScale = newH <= maxH && newW <= maxW;

		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		source.setOptions(options);
		bitmap = source.decode();

		bitmap = rotateBitmap(bitmap, orientation);

		//scale bitmap to fit with max screen dimensions
		Bitmap scaledBitmap;
		// Fits by the tighter side. E.g. newW 2000, newH 1500 (natAspect 0.75) in a 1080x1920 area
		// (maxAspect about 1.78): maxAspect is larger, so width becomes 1080 and height 810. An
		// area wider than the image's shape instead pins height to maxH.
		if (!dropScale) {
			double natAspect = (double) newH / newW;
			double maxAspect = (double) maxH / maxW;
			if (maxAspect >= natAspect) {
				newW = maxW;
				newH = (int) (newW * natAspect);
			}
			else {
				newH = maxH;
				newW = (int) (newH / natAspect);
			}

			scaledBitmap = Bitmap.createScaledBitmap(bitmap, newW, newH, true);
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		else scaledBitmap = bitmap;

		return scaledBitmap;
	}

	/**
	 * Writes two PNGs into the note's folder: the center-cropped content-size image from
	 * decodeCroppedBitmap under the custom template name, then a copy scaled to the thumbnail size
	 * under the custom thumbnail name. Returns the template file, or null when the folder or file
	 * cannot be created or nothing could be decoded.
	 */
	public static File createThumbnailFile(File path, long noteId) {
		File thumbnail = null;
		FileOutputStream fos = null;

		boolean toLoad = true;

		try {
			// The returned builder is appended to below, so from then on it holds the full
			// template path rather than the folder.
			StringBuilder customFileDir = Notepad.getNoteDirectory(noteId);

			File customFileDirFile = new File(customFileDir.toString());
			if (!customFileDirFile.exists()) {
				// mkdir makes only the last level, so the folder's parent must already exist.
				toLoad = customFileDirFile.mkdir();
			}

			if (toLoad) {
				String customFileName = Notepad.getCustomTemplateName(noteId);
				StringBuilder full_filename = customFileDir.append(customFileName);
				thumbnail = new File(full_filename.toString());
				// An old template is deleted first because createNewFile returns false for a file
				// that already exists.
				if (thumbnail.exists())
					thumbnail.delete();
				toLoad = thumbnail.createNewFile();
			}
		}
		catch (Exception e) {
			toLoad = false;
			e.printStackTrace();
		}

		// On any setup failure a half-made template file is removed.
		if (!toLoad) {
			if (thumbnail != null && thumbnail.exists()) {
				thumbnail.delete();
				thumbnail = null;
			}
			return null;
		}

		try {
			fos = new FileOutputStream(thumbnail);
		}
		catch (FileNotFoundException e) {
			com.b.a.d.logException(e);
			e.printStackTrace();
		}
		// If the stream could not be opened, the created but empty file is returned without
		// decoding.
		if (fos == null) {
			return thumbnail;
		}

		Bitmap decodedBitmap = null;
		try {
			decodedBitmap = decodeCroppedBitmap(path);
			if (decodedBitmap == null) {
				return null;
			}
		}
		catch (OutOfMemoryError e) {
			com.b.a.d.logException(e);
		}
		catch (Exception e) {
			com.b.a.d.logException(e);
			e.printStackTrace();
		}

		if (decodedBitmap != null) {
			decodedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		if (fos != null) {
			try {
				fos.flush();
				fos.close();
			}
			catch (IOException e) {
				com.b.a.d.logException(e);
				e.printStackTrace();
			}
		}
		// Reached after the template stream is closed; a failed decode ends here with null.
		if (decodedBitmap == null) {
			return null;
		}
		//create scaled thumbnail
		DeviceInfo deviceInfo = DeviceInfo.getInstance();
		Point mThumbs = deviceInfo.getThumbSize();
		// Scaled directly to the thumbnail size without keeping aspect and without filtering.
		Bitmap decodedThumbnail = Bitmap.createScaledBitmap(decodedBitmap, mThumbs.x, mThumbs.y, false);
		decodedBitmap.recycle();

		try {
			// Fetched again because the earlier builder already has the template name appended to
			// it.
			StringBuilder customFileDir = Notepad.getNoteDirectory(noteId);
			String customFileName = Notepad.getCustomThumbnailName();
			StringBuilder full_filename = customFileDir.append(customFileName);
			File file = new File(full_filename.toString());
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			try {
				fos = new FileOutputStream(file);
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			if (fos != null && decodedThumbnail != null) {
				decodedThumbnail.compress(Bitmap.CompressFormat.PNG, 100, fos);
				decodedThumbnail.recycle();
				try {
					fos.flush();
					fos.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		catch (Exception e) {
			// Thumbnail errors are only printed; the template file is still returned.
			e.printStackTrace();
		}
		return thumbnail;
	}

	/**
	 * Fills the content size exactly by scaling and center-cropping: bounds are read first and
	 * swapped for quarter-turn EXIF orientations, sampled sizes are compared with the content size
	 * per side, and the side with more surplus is cut to the area's shape before the crop is
	 * scaled. Returns null when a decode yields nothing.
	 */
	public static Bitmap decodeCroppedBitmap(File file) {
		Bitmap bitmap = null;

		DeviceInfo deviceInfo = DeviceInfo.getInstance();
		Point mSize = deviceInfo.getContentSize();

		boolean drop_scale = true;
		int nat_h;
		int nat_w;
		float h_scaled = 0;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Bounds-only pass: fills outWidth and outHeight and allocates no pixels.
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);

		int orientation = readExifOrientation(file.getAbsolutePath());
		if (isRotatedOrientation(orientation)) {
			int tmp = options.outHeight;
			options.outHeight = options.outWidth;
			options.outWidth = tmp;
		}

		nat_h = options.outHeight;
		nat_w = options.outWidth;

		int sample = ViewUtils.calculateSampleSizeStrict(options, mSize.x, mSize.y);
		// Calculate dimensions of bitmap after downsampling
		int newH = (int) ((double) nat_h / sample);
		int newW = (int) ((double) nat_w / sample);

		// Per-side ratios of sampled size to content size; the larger ratio marks the side that
		// gets cropped.
		h_scaled = newH / (float) mSize.y;
		float w_scaled = newW / (float) mSize.x;

		drop_scale = newH <= mSize.y && newW <= mSize.x;

		if (!drop_scale) {
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;

			if (w_scaled > h_scaled) {//use width
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
				nat_w = newW;
				nat_h = newH;
				// E.g. content 1080x1920 and sampled image 3240x2880: h_scaled 1.5, w_scaled 3.0,
				// so crop_w is 1620, cut from x = (3240 - 1620) / 2 = 810 at full height 2880, and
				// the 1/1.5 scale turns 1620x2880 into 1080x1920.
				int crop_w = (int) (mSize.x * h_scaled);
				if (bitmap == null) {
					return null;
				}
				bitmap = rotateBitmap(bitmap, orientation);
				Matrix mtx = new Matrix();
				mtx.postScale(1f / h_scaled, 1f / h_scaled);
				Bitmap cropped = Bitmap.createBitmap(bitmap, (nat_w - crop_w) / 2, 0, crop_w, nat_h, mtx, true);
				bitmap.recycle();
				bitmap = cropped;
			}
			else {//use height
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
				nat_w = newW;
				nat_h = newH;
				// Mirror case: the full width is kept, a centered band mSize.y * w_scaled high is
				// cut, and scaling by 1/w_scaled brings it to the content size.
				int crop_h = (int) (mSize.y * w_scaled);
				if (bitmap == null) {
					return null;
				}
				bitmap = rotateBitmap(bitmap, orientation);
				Matrix mtx = new Matrix();
				mtx.postScale(1f / w_scaled, 1f / w_scaled);
				Bitmap cropped = Bitmap.createBitmap(bitmap, 0, (nat_h - crop_h) / 2, nat_w, crop_h, mtx, true);
				bitmap.recycle();
				bitmap = cropped;
			}
		}
		else {
			// Here the sampled size already fits, so both ratios are at most 1 and the file is
			// decoded without a sample size; scaling by 1/h_scaled or 1/w_scaled enlarges the
			// crop.
			if (w_scaled > h_scaled) {//use width
				nat_w = options.outWidth;
				int crop_w = (int) (mSize.x * h_scaled);
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				if (bitmap == null) {
					return null;
				}
				bitmap = rotateBitmap(bitmap, orientation);
				Matrix mtx = new Matrix();
				mtx.postScale(1f / h_scaled, 1f / h_scaled);
				Bitmap cropped = Bitmap.createBitmap(bitmap, (nat_w - crop_w) / 2, 0, crop_w, nat_h, mtx, true);
				bitmap.recycle();
				bitmap = cropped;
			}
			else {//use height
				nat_h = options.outHeight;
				int crop_h = (int) (mSize.y * w_scaled);
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				if (bitmap == null) {
					return null;
				}
				bitmap = rotateBitmap(bitmap, orientation);
				Matrix mtx = new Matrix();
				mtx.postScale(1f / w_scaled, 1f / w_scaled);
				Bitmap cropped = Bitmap.createBitmap(bitmap, 0, (nat_h - crop_h) / 2, nat_w, crop_h, mtx, true);
				bitmap.recycle();
				bitmap = cropped;
			}
		}
		return bitmap;
	}

	public static int readExifOrientation(String fileName) {
		ExifInterface imgHeader = null;
		try {
			imgHeader = new ExifInterface(fileName);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		// Defaults to normal orientation when the tag is absent or the file cannot be read.
		return imgHeader == null ? ExifInterface.ORIENTATION_NORMAL
				: imgHeader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	}

	/**
	 * These four orientations include a quarter turn, so stored width and height are swapped
	 * against the upright image; flips and the 180-degree turn keep them.
	 */
	public static boolean isRotatedOrientation(int orientation) {
		return orientation == ExifInterface.ORIENTATION_TRANSPOSE
				|| orientation == ExifInterface.ORIENTATION_ROTATE_90
				|| orientation == ExifInterface.ORIENTATION_TRANSVERSE
				|| orientation == ExifInterface.ORIENTATION_ROTATE_270;
	}

	/**
	 * Returns the same bitmap for normal, undefined or unknown values. Otherwise a transformed
	 * copy is made and the input recycled, so callers keep only the return value; on
	 * OutOfMemoryError null is returned and the input left as is. Flipped cases pair a rotation
	 * with a left-right mirror, e.g. 180 degrees plus mirror is a top-bottom flip.
	 */
	public static Bitmap rotateBitmap(Bitmap bmp, int orientation) {
		Matrix matrix = new Matrix();
		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.setRotate(90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.setRotate(180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				matrix.setRotate(-90);
				break;
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				matrix.setScale(-1, 1);

				break;
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				matrix.setRotate(180);
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_TRANSPOSE:
				matrix.setRotate(90);
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_TRANSVERSE:
				matrix.setRotate(-90);
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_NORMAL:
			case ExifInterface.ORIENTATION_UNDEFINED:
			default:
				return bmp;
		}

		try {
			Bitmap bmRotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			bmp.recycle();
			return bmRotated;
		}
		catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}

	// Rethrows any throwable, checked or not, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// Erasure makes this cast unchecked, so t is thrown as it is; the RuntimeException return
		// type lets callers write throw sneakyThrow(t) and end the catch block for flow checks.
		throw (T) t;
	}
}
