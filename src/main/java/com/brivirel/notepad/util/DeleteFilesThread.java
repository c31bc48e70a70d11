/*
 * Empties each listed directory, keeping the directory itself, off the calling thread; one failing
 * path does not stop the rest.
 */
package com.brivirel.notepad.util;

final class DeleteFilesThread extends Thread {
	final String[] paths;

	DeleteFilesThread(String[] paths) {
		this.paths = paths;
	}

	@Override
	public void run() {
		for (String path : paths) {
			try {
				FileUtils.clearDirectory(path);
			}
			catch (Exception e) {
				com.b.a.d.logException(e);
			}
		}
	}
}
