/*
 * Exposes notepad pages to other apps as PNG content, rendering each page from the repository on
 * demand. A URI's last segment names the cached file, and resolveShareFile keeps that name inside
 * the share folder; resolvePageReference reads the notepad and page ids from the other segments.
 * query writes the cache file if it is missing and reports its path and size. openFile returns the
 * cached file when one exists and otherwise streams a fresh render through a pipe fed by
 * BitmapWriterThread. loadPageBitmap and renderPage are package-level so that thread and
 * GallerySnapshotProvider can reuse them.
 */
package com.brivirel.notepad.data.provider;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.brivirel.notepad.NotepadApplication;
import com.brivirel.notepad.data.Template;
import com.brivirel.notepad.data.TemplateRegistry;
import com.brivirel.notepad.data.database.NotepadRepository;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.data.entity.NotepadPage;
import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.util.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Serves notepad pages as PNG images under the "com.brivirel.notepad.fileprovider" authority. Pages
 * are rendered on demand and kept as files in the "share" folder of the external files directory.
 */
public class NotepadFileProvider extends FileProvider {

    private static final HashMap<String, String> mimeTypes = new HashMap<String, String>();

    static {
        mimeTypes.put(".png", "image/png");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        String path = uri.toString();
        // Only ".png" is registered, so a URI ending in ".png" reports "image/png" and any other
        // URI gets null, which query passes on as the MIME column.
        for (String extension : mimeTypes.keySet()) {
            if (path.endsWith(extension))
                return (mimeTypes.get(extension));
        }
        return (null);
    }

    public static Uri buildUri(String path) {
        // encodedPath keeps the given path as it is, so its segments must already be URI-encoded.
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority("com.brivirel.notepad.fileprovider")
                .encodedPath(path).build();
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Without a projection the cursor offers only the file path and size columns. A null URI
        // yields no cursor at all.
        if (uri != null && projection == null) {
            projection = new String[]{"_data", "_size"};
        } else if (uri == null) {
            return null;
        }

        MatrixCursor cursor = new MatrixCursor(projection);

        try {
            File sharedDirectory = getShareDirectory();
            File bmpToShare = resolveShareFile(sharedDirectory, uri);

            // The cache file is filled on the first query. If rendering or writing fails,
            // including running out of memory, an empty cursor is returned instead of an error.
            if (!bmpToShare.exists()) {
                try {
                    Bitmap bmp = loadPageBitmap(uri);
                    writeBitmapToFile(bmp, bmpToShare);
                } catch (OutOfMemoryError e) {
                    return cursor;
                } catch (Exception e) {
                    return cursor;
                }
            }

            Object[] row = new Object[projection.length];
            // Columns are matched case-insensitively; any requested column not listed here stays
            // null in the row.
            for (int i = 0; i < projection.length; i++) {

                if (projection[i].compareToIgnoreCase(BaseColumns._ID) == 0) {
                    row[i] = System.currentTimeMillis();
                } else if (projection[i].compareToIgnoreCase(MediaStore.Images.ImageColumns.ORIENTATION) == 0) {
                    row[i] = 0;
                } else if (projection[i].compareToIgnoreCase(MediaStore.Images.ImageColumns.MIME_TYPE) == 0) {
                    row[i] = getType(uri);
                } else if (projection[i].compareToIgnoreCase(MediaStore.Images.ImageColumns.DATE_TAKEN) == 0) {
                    row[i] = System.currentTimeMillis();
                } else if (projection[i].compareToIgnoreCase(MediaStore.Images.ImageColumns.DISPLAY_NAME) == 0) {
                    row[i] = uri.getLastPathSegment();
                } else if (projection[i].compareToIgnoreCase(MediaStore.Images.ImageColumns.DATA) == 0) {
                    // The File object itself is stored, and MatrixCursor gives its path text when
                    // the column is read as a string.
                    row[i] = bmpToShare;
                } else if (projection[i].compareToIgnoreCase(MediaStore.Images.ImageColumns.SIZE) == 0) {
                    row[i] = bmpToShare.length();
                }
            }

            cursor.addRow(row);
        } catch (Exception e) {
            Logger.error(NotepadFileProvider.class, e);
        }

        return cursor;
    }

    private static String getShareDirectoryPath() {
        // Static so that clearShareDirectory can compute the path without a provider instance.
        return NotepadApplication.getInstance().getExternalFilesDir(null).getAbsolutePath() + File.separator + "share";
    }

    private File getShareDirectory() {
        File sharedDirectory = new File(getShareDirectoryPath());
        if (!sharedDirectory.exists()) {
            sharedDirectory.mkdirs();
        }
        return sharedDirectory;
    }

    private static File resolveShareFile(File sharedDirectory, Uri uri) throws FileNotFoundException {
        // Only the last path segment names the file. For example, a last segment decoding to
        // "../x.png" canonicalizes outside the share folder, so the prefix check throws
        // FileNotFoundException instead of returning that file.
        File file = new File(sharedDirectory, uri.getLastPathSegment());
        String basePath;
        String filePath;
        try {
            // The trailing separator makes the prefix test require a path inside the folder, so a
            // sibling folder such as "share2" does not pass.
            basePath = sharedDirectory.getCanonicalPath() + File.separator;
            filePath = file.getCanonicalPath();
        } catch (IOException e) {
            throw new FileNotFoundException("Could not resolve: " + uri.toString());
        }
        if (!filePath.startsWith(basePath)) {
            throw new FileNotFoundException("Wrong uri scheme: " + uri.toString());
        }
        return file;
    }

    public static void clearShareDirectory() {
        try {
            FileUtils.deleteAsync(getShareDirectoryPath());
        } catch (Exception e) {
            Logger.error(NotepadFileProvider.class, e);
        }
    }

    private void writeBitmapToFile(Bitmap bmp, File bmpToShare) throws IOException {
        try {
            FileOutputStream fos = new FileOutputStream(bmpToShare);
            try {
                bmp.compress(CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                try {
                    fos.close();
                } catch (IOException ioe) {
                    // NOP
                }
            }
            // The bitmap is recycled only after a successful write, so callers must not use it
            // afterwards.
            if (bmp != null) {
                bmp.recycle();
            }
        } catch (Exception e) {
            // A partly written file is deleted so a later query or openFile does not serve a
            // truncated image from the cache.
            if (bmpToShare.exists()) {
                bmpToShare.delete();
            }
            throw e;
        }
    }

    static Bitmap loadPageBitmap(Uri uri) throws FileNotFoundException {
        NotepadPageRef pageRef = resolvePageReference(uri);
        return renderPage(pageRef.notepad, pageRef.page);
    }

    private static NotepadPageRef resolvePageReference(Uri uri) throws FileNotFoundException {

        List<String> pathSegments = uri.getPathSegments();

        // Expects exactly four segments with "share" in the first. The second and third carry the
        // notepad and page ids after a four-character prefix, and the fourth names the cached
        // file.
        if (pathSegments.size() != 4 || !pathSegments.get(0).contains("share")) {
            throw new FileNotFoundException("Wrong uri scheme: " + uri.toString());
        }

        long notepadId = -1;
        long pageId = -1;

        try {
            // substring(4) drops the first four characters and the rest must parse as a long. For
            // example, a segment whose remainder is "12" gives id 12.
            notepadId = Long.parseLong(pathSegments.get(1).substring(4));
            pageId = Long.parseLong(pathSegments.get(2).substring(4));
        } catch (NumberFormatException e) {
            // unparsed ids stay -1 and are rejected below
        }

        if (notepadId == -1 || pageId == -1) {
            throw new FileNotFoundException("Wrong uri scheme: " + uri.toString());
        }

        Notepad notepad = NotepadRepository.getNotepad(notepadId);

        if (notepad == null) {
            throw new FileNotFoundException("Could not find note: " + notepadId);
        }

        // Both lookups must succeed; a miss on either is reported as FileNotFoundException, the
        // same as a malformed URI.
        NotepadPage page = NotepadRepository.getPage(notepadId, pageId);
        if (page == null) {
            throw new FileNotFoundException("Could not find page: " + pageId);
        }

        NotepadPageRef ref = new NotepadPageRef();
        ref.notepad = notepad;
        ref.page = page;
        return ref;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File sharedDirectory;
        try {
            sharedDirectory = getShareDirectory();
        } catch (Exception e) {
            Logger.error(NotepadFileProvider.class, e);
            // A failure to create the share folder becomes an unchecked exception rather than
            // FileNotFoundException.
            throw new RuntimeException(e);
        }
        File bmpToShare = resolveShareFile(sharedDirectory, uri);

        // открыт существующий снапшот
        if (bmpToShare.exists()) {
            // A render cached by an earlier query is returned directly, read-only, whatever mode
            // was requested.
            return ParcelFileDescriptor.open(bmpToShare, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        // The ids are resolved before the pipe is created, so a bad URI fails here rather than
        // inside the writer thread.
        NotepadPageRef ref = resolvePageReference(uri);
        ParcelFileDescriptor readEnd = null;
        try {
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            readEnd = pipe[0];
            // The writer thread owns the write end. AutoCloseOutputStream closes that descriptor
            // when the thread closes the stream, which ends the data for the reader. This path
            // does not save the render to the share folder.
            new BitmapWriterThread(ref, new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1])).start();
        } catch (Exception e) {
            throw new FileNotFoundException("Could not open pipe for: " + uri.toString());
        }
        return(readEnd);
    }

    static Bitmap renderPage(Notepad notepad, NotepadPage page) {
        Paint compositePaint = new Paint();
        compositePaint.setAntiAlias(true);

        // The canvas matches the notepad's width and height, and the caller owns the returned
        // bitmap and must recycle it.
        Bitmap snapshot = Bitmap.createBitmap(notepad.getWidth(), notepad.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas snapshotCanvas = new Canvas(snapshot);

        Template template = TemplateRegistry.findTemplate(notepad.getTemplate());
        Resources resources = NotepadApplication.getInstance().getResources();

        // paint background
        if (!notepad.isLocked()) {
            // Unlocked notepads get the template's drawable stretched over the full page.
            int backgroundResId = template.getColor();
            Drawable background = resources.getDrawable(backgroundResId);
            background.setBounds(0, 0, notepad.getWidth(), notepad.getHeight());
            background.draw(snapshotCanvas);
        } else {
            // Locked notepads instead draw their stored template bitmap unscaled at the top-left
            // corner, then free it.
            Bitmap templateBitmap = Notepad.loadTemplateBitmap(notepad.getId());
            snapshotCanvas.drawBitmap(templateBitmap, 0, 0, null);
            templateBitmap.recycle();
        }

        // paint page content
        String snapshotName = page.getSnapshotName();

        // A page without a snapshot name renders as the background only.
        if (snapshotName != null) {
            Bitmap bmp = null;
            String pageUri = Notepad.buildPageUri(page.getNotepadId(), page.getId(), snapshotName);

            ImageSize snapshotSize = new ImageSize(notepad.getWidth(), notepad.getHeight());
            // Up to three loads are tried, with a 100 ms sleep after each miss including the last,
            // so a page that never loads costs about 300 ms. An interrupt cuts a sleep short but
            // does not stop the retries.
            int tryCount = 0;
            // the image may not be available yet, so retry a few times
            do {
                bmp = ImageLoader.getInstance().loadImageSync(pageUri, snapshotSize);
                if (bmp != null) {
                    break;
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }
            } while (++tryCount < 3);

            if (bmp != null) {
                // If every attempt failed, the page content is left out and only the background is
                // returned.
                snapshotCanvas.drawBitmap(bmp, 0, 0, compositePaint);
            }
        }

        return snapshot;
    }
}
