/*
 * Robolectric test of the path that saves a page to the gallery. It writes a page's raw snapshot
 * as a headerless pixel dump, red on the top half and untouched below, at the location the page's
 * stored file name points to. It then runs GallerySnapshotProvider synchronously with an
 * ACTION_SEND intent whose stream is the page's snapshot URI. The test expects a single PNG in an
 * album folder named after the app on external storage, with red at the top and white at the
 * bottom, and a posted notification saying the page was saved.
 */
package com.brivirel.notepad.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import com.brivirel.notepad.R;
import com.brivirel.notepad.data.database.NotepadRepository;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.data.entity.NotepadPage;
import com.brivirel.notepad.data.provider.GallerySnapshotProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GallerySnapshotTest {

    @Test
    public void pageSharedToTheGalleryIsWrittenAndNotified() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Notepad notepad = new Notepad("gallery", TemplateRegistry.getDefaultTemplate());
        NotepadRepository.saveNotepad(notepad);
        // the page's raw snapshot, as the editor writes it: red in the top half
        NotepadPage page = NotepadRepository.getActivePage(notepad.getId());
        // The page needs generated file names, stored through updatePage, before a snapshot name
        // exists to write to.
        page.generateFileNames();
        NotepadRepository.updatePage(page);
        Bitmap drawing = Bitmap.createBitmap(notepad.getWidth(), notepad.getHeight(), Bitmap.Config.ARGB_8888);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(drawing).drawRect(0, 0, notepad.getWidth(), notepad.getHeight() / 2, red);
        // copyPixelsToBuffer writes the ARGB_8888 pixels with no header, 4 bytes each, and the
        // backing array is written to the file unchanged.
        ByteBuffer pixels = ByteBuffer.allocate(drawing.getByteCount());
        drawing.copyPixelsToBuffer(pixels);
        File raw = new File(Notepad.getPageDirectory(notepad.getId(), page.getId()), page.getSnapshotName());
        raw.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(raw);
        out.write(pixels.array());
        out.close();
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A new notepad's first page is also its active page, so this URI refers to the page whose
        // snapshot was just written.
        intent.putExtra(Intent.EXTRA_STREAM, Notepad.createSnapshotUri(notepad.getId(), notepad.getFirstPage()));
        intent.setClass(app, GallerySnapshotProvider.class);

        // handleIntent runs the service's work on the test thread, so its output exists as soon as
        // the call returns.
        Robolectric.buildIntentService(GallerySnapshotProvider.class, intent).create().handleIntent();

        File album = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
        File[] files = album.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(files[0]));
        // (1, 1) lies in the red top half.
        assertEquals(Color.RED, saved.getPixel(1, 1));
        // The lower half was never drawn and stays transparent in the raw file, yet the saved PNG
        // is expected to be white there.
        assertEquals(Color.WHITE, saved.getPixel(1, notepad.getHeight() - 2));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getText(R.string.saved_to_gallery).toString(),
                shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText().toString());
    }
}
