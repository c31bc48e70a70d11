/*
 * Wraps either a file or a file descriptor so one decode call reads from whichever was given,
 * using options set beforehand; decodeScaledBitmap runs a bounds-only pass and then the real
 * decode through the same object.
 */
package com.brivirel.notepad.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.File;
import java.io.FileDescriptor;

public class BitmapSource {

	private File file;

	private FileDescriptor fileDescriptor;

	private BitmapFactory.Options options;

	public BitmapSource(File file) {
		this.file = file;
	}

	public BitmapSource(FileDescriptor fileDescriptor) {
		this.fileDescriptor = fileDescriptor;
	}

	public Bitmap decode() {
		if (options == null)
			options = new BitmapFactory.Options();
		try {
			Bitmap bitmap = null;
			// The file is used when set; a source built from null returns null.
			if (file != null)
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			else if (fileDescriptor != null)
				bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, new Rect(), options);
			return bitmap;
		}
		catch (OutOfMemoryError e) {
			com.b.a.d.logException(e);
		}
		return null;
	}

	public void setOptions(BitmapFactory.Options options) {
		this.options = options;
	}

	public File getFile() {
		return file;
	}
}
