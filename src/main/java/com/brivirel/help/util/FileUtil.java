/*
 * Static helpers for file-system work on plain paths: writing and reading whole text files,
 * copying bytes through a fixed buffer, renaming, copying an asset folder's entries out of the
 * app's assets, and recursive deletion. Each stream-based method opens its own streams and closes
 * them in finally, so failures surface as IOException. Renaming and deletion instead report
 * through booleans, which several methods drop.
 */
package com.brivirel.help.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	public static void saveFileContent(final String filePathName, final String strValue) throws IOException {
		BufferedOutputStream os;

		// Append is false, so an existing file is truncated and replaced, and a missing one is
		// created.
		os = new BufferedOutputStream(new FileOutputStream(filePathName, false));

		try {
			// getBytes uses the platform default charset, which matches how loadTextFileContent
			// decodes.
			os.write(strValue.getBytes());
		} finally {
			os.close();
		}
	}

	public static boolean isFileExist(String fileName) { 
		return (new File(fileName)).isFile();
	}

	public static boolean isDirExist(String dirName) { 
		return (new File(dirName)).isDirectory();
	}
	
	public static String loadTextFileContent(final String filePathName) throws IOException {
		BufferedInputStream is;
		ByteArrayOutputStream bos;
		byte buffer [];
		int readedCount;
		String result = null;

		is = new BufferedInputStream(new FileInputStream(filePathName));
		bos = new ByteArrayOutputStream();
		// Chunks of up to 8096 bytes are appended until read returns -1; an empty file yields an
		// empty string.
		buffer = new byte[8096];

		try {
			do {
				readedCount = is.read(buffer); 

				if (readedCount != -1) {
					bos.write(buffer, 0, readedCount);
				}
			} while (readedCount != -1);
		} finally {
			bos.close();
			is.close();
		}

		// Reading the bytes after close is fine because closing a ByteArrayOutputStream has no
		// effect on its contents; decoding uses the platform default charset.
		result = bos.toString();

		return result;
	}
	
	public static void copyFile(String sourcePath, String destPath) throws IOException {
	    InputStream in = null;
	    OutputStream out = null;
	    try {
	        in = new FileInputStream(sourcePath);
	        // The destination is created or truncated; if opening it fails, finally still closes
	        // the already opened input.
	        out = new FileOutputStream(destPath);
	        byte[] buffer = new byte[1024];
	        int read;
	        while ((read = in.read(buffer)) != -1) {
	          out.write(buffer, 0, read);
	        }
	    } finally {
	        if (in != null) {
				in.close();
	        }
	        if (out != null) {
				out.close();
	        }
	    }
	}
	
	public static void moveFile(String sourcePath, String destPath) {
		File source = new File(sourcePath);
		File dest = new File(destPath);
		// The boolean from renameTo is dropped, so this method returns the same way whether or not
		// the file moved.
		source.renameTo(dest);
	}
	
	public static void copyFolderFromAssets(final Context context, final String srcAssetFolder, final String destFolder) throws IOException {
		final AssetManager assetsManager = context.getAssets();
		String sourcePath = null;
		String destPath = null;
		String list[] = null;
		
		list = assetsManager.list(srcAssetFolder);
	
		// Each listed entry is passed to copyFileFromAssets as a single file; no directory is
		// created, so destFolder must already exist.
		for (String curPath : list) {
			sourcePath = srcAssetFolder + "/" + curPath;
			destPath = destFolder + "/" + curPath;
			copyFileFromAssets(assetsManager, sourcePath, destPath);
		}
	}
	
	public static void copyFileFromAssets(AssetManager assetsManager, String assetFileName, String destPath) throws IOException {
	    InputStream in = null;
	    OutputStream out = null;
	    try {
	        in = assetsManager.open(assetFileName);
	        out = new FileOutputStream(destPath);
	        
	        byte[] buffer = new byte[1024];
	        int read;
	        while ((read = in.read(buffer)) != -1) {
	          out.write(buffer, 0, read);
	        }
	    } finally {
	        if (in != null) {
				in.close();
	        }
	        if (out != null) {
				out.close();
	        }
	    }		
	}

	/**
	 * Clears a directory's children but keeps the directory itself; a missing path or a plain file
	 * is left untouched.
	 */
	public static void deleteFolderContent(File path) {
		if (path.exists() && path.isDirectory()) {
			File[] files = path.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteFolder(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
		}
	}
	
	public static boolean deleteFolder(File path) {
		boolean result = false;

		// A missing path counts as success; otherwise the result comes only from deleting path
		// itself, and since child deletions are not checked, any leftover child makes that final
		// delete return false.
		if (!path.exists()) {
			result = true;
		} else {
			File[] files = path.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteFolder(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
			result = path.delete();
		}
		return result;
	}	
	
}
