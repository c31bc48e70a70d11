/*
 * Keeps downloaded images in a disk LRU cache under the app's cache directory, as one process-wide
 * instance that init must create before getInstance returns non-null. cacheImage downloads an
 * image and stores it as PNG, and getCachedImage reads it back as a Bitmap. Both methods derive
 * the same key from the URL's path and use one lock around writing and reading entries. If the
 * cache cannot be opened, diskCache stays null and both methods return false or null.
 */
package com.brivirel.appmessages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

class ImageCache {
    private static Context appContext = null;
    private static ImageCache instance = null;
    private final Object lock = new Object();
    private com.jakewharton.disklrucache.DiskLruCache diskCache;

    private ImageCache() {
        try {
            // The arguments are app version 1 and one value per entry, and the size limit is
            // Integer.MAX_VALUE, so the size limit never in practice forces entries out.
            this.diskCache = com.jakewharton.disklrucache.DiskLruCache.open(new File(appContext.getCacheDir(), "/DiskLruCache/AppMessagesSDK"), 1, 1, Integer.MAX_VALUE);
            this.diskCache.flush();
        } catch (IOException e) {
            e.printStackTrace();
            this.diskCache = null;
        }

    }

    /**
     * Only the first call has effect; the contexts of later calls are ignored.
     */
    public static void init(Context context) {
        if (instance == null) {
            appContext = context;
            instance = new ImageCache();
        }

    }

    public static ImageCache getInstance() {
        return instance;
    }

    // Кешируем картинку в дисковый кеш
    public boolean cacheImage(String imageUrl) {
        if (this.diskCache == null) {
            return false;
        }

        try {
            final URL url = new URL(imageUrl);
            final String filename = "image_" + url.getFile().toLowerCase();
            final String validFilename = filename.replaceAll("[^a-z0-9_-]", "");
            // The key is cut to at most 64 characters, so URLs whose filtered paths share their
            // first 64 characters map to the same entry.
            final String key = validFilename.substring(0, Math.min(64, validFilename.length()));

            // An image already in the cache counts as success without a download.
            if (this.diskCache.get(key) != null) {
                return true;
            } else {
                // The download and decode happen outside the lock, so several images can download
                // at once. An undecodable image gives a null bitmap; the exception that follows
                // abandons the entry's edit and is caught and returns false.
                final InputStream in = new BufferedInputStream(url.openConnection().getInputStream());
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                synchronized (this.lock) {
                    final com.jakewharton.disklrucache.DiskLruCache.Editor editor = this.diskCache.edit(key);
                    try {
                        final BufferedOutputStream os = new BufferedOutputStream(editor.newOutputStream(0));
                        // Every image is stored as lossless PNG whatever its source format; PNG
                        // ignores the quality value 100.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                        bitmap.recycle();
                        os.close();
                        editor.commit();
                        return true;
                    } finally {
                        // After a commit this does nothing; if an exception escapes before the
                        // commit, it discards the partly written entry.
                        editor.abortUnlessCommitted();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    public Bitmap getCachedImage(String imageUrl) {
        if (this.diskCache == null) {
            return null;
        }
        // Empty and non-http strings are rejected before any parsing; "https" also passes this
        // prefix check.
        if (imageUrl == null || imageUrl.length() <= 0 || !imageUrl.startsWith("http")) {
            return null;
        }

        try {
            final URL url = new URL(imageUrl);
            final String filename = "image_" + url.getFile().toLowerCase();
            final String validFilename = filename.replaceAll("[^a-z0-9_-]", "");
            final String key = validFilename.substring(0, Math.min(64, validFilename.length()));
            if (this.diskCache.get(key) != null) {
                final byte[] buf = new byte[256];

                int len;
                final byte[] bytes;
                int totalLen = 0;
                synchronized (this.lock) {
                    final com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = this.diskCache.get(key);
                    final BufferedInputStream inputStream = new BufferedInputStream(snapshot.getInputStream(0));
                    // The array is sized from the stored length, so the 256-byte chunks fill it
                    // exactly.
                    bytes = new byte[(int) this.diskCache.get(key).getLength(0)];

                    while ((len = inputStream.read(buf, 0, 256)) != -1) {
                        System.arraycopy(buf, 0, bytes, totalLen, len);
                        totalLen += len;
                    }

                    inputStream.close();
                }

                // Decoding runs outside the lock, so only the file read blocks other readers and
                // writers.
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        // Reached when the entry is missing or an exception occurred.
        return null;
    }
}
