/*
 * Robolectric tests of NotepadRepository's static API against the app's SQLite database, using the
 * default template for every notepad. They cover listing and sort order, renaming and cascading
 * delete, passcodes, pages and their text and image items, and the UndoManager restoring a text
 * memento while another one loads. They also cover upgrading a hand-built version 1 database and
 * an export/import round trip. That round trip goes from NoteExporter's broadcast through
 * NoteMigrationReceiver to MigrationNoteIntentService. The helpers save notepads, read names back
 * in sort order, build green text items with a fixed box and create empty files where the
 * repository expects them.
 */
package com.brivirel.notepad.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Parcel;

import com.brivirel.notepad.data.database.NotepadRepository;
import com.brivirel.notepad.data.entity.ImageItem;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.data.entity.NotepadPage;
import com.brivirel.notepad.data.entity.TextAttributes;
import com.brivirel.notepad.data.entity.TextItem;
import com.brivirel.notepad.data.memento.PaintMementoItem;
import com.brivirel.notepad.data.memento.TextMementoItem;
import com.brivirel.notepad.data.memento.UndoManager;
import com.brivirel.notepad.datamigration.MigrationNoteIntentService;
import com.brivirel.notepad.datamigration.NoteExporter;
import com.brivirel.notepad.datamigration.NoteMigrationReceiver;
import com.brivirel.notepad.sort.SortType;
import com.brivirel.notepad.view.textsettings.Font;
import com.brivirel.notepad.view.textsettings.FontLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotepadRepositoryTest {

    private static Notepad create(String name) {
        Notepad notepad = new Notepad(name, TemplateRegistry.getDefaultTemplate());
        NotepadRepository.saveNotepad(notepad);
        return notepad;
    }

    private static List<String> names(SortType sortType) {
        List<String> names = new ArrayList<>();
        // Column 1 of the notepad cursor holds the name, and names() reads it in the cursor's sort
        // order.
        Cursor cursor = NotepadRepository.getNotepadCursor(sortType);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(1));
        }
        cursor.close();
        return names;
    }

    private static TextItem textItem(String text, Font font) {
        TextAttributes attributes = new TextAttributes();
        attributes.setFont(font);
        attributes.setColor(0xFF00FF00);
        // The box's right edge of 110 is checked again after the item is read back.
        return new TextItem(text, attributes, new Rect(10, 20, 110, 70));
    }

    private static void touch(File file) throws IOException {
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
    }

    @Test
    public void createdNotepadHasItsFirstPageAndIsListedInEachSortOrder() throws Exception {
        Notepad older = create("a notes");
        // A second-resolution timestamp means two notepads saved within the same second could tie
        // when sorted by date.
        Thread.sleep(1100); // update_time is set by a trigger in whole seconds
        Notepad newer = create("B notes");

        // Saving gives the notepad its first page, so the id is set rather than left at -1.
        assertNotEquals(-1L, older.getFirstPage());
        assertEquals(1, NotepadRepository.getPages(older.getId()).size());
        assertEquals(older.getFirstPage(), NotepadRepository.getActivePage(older.getId()).getId());
        // Name order puts "a notes" first even though 'B' (66) sorts before 'a' (97) by code
        // point, so the name sort ignores case.
        assertEquals(Arrays.asList("a notes", "B notes"), names(SortType.ST_NAME));
        // Date order is newest first.
        assertEquals(Arrays.asList("B notes", "a notes"), names(SortType.ST_DATE));
        // With a limit of 1, getNotepads returns only the newest notepad.
        assertEquals(newer.getName(), NotepadRepository.getNotepads(SortType.ST_DATE, 1).get(0).getName());

        Thread.sleep(1100);
        NotepadRepository.insertEmptyPage(older.getId()); // a page change makes the notepad the latest
        assertEquals(Arrays.asList("a notes", "B notes"), names(SortType.ST_DATE));
    }

    @Test
    public void renamedNotepadKeepsNameAndDeletedOneTakesPagesAndItemsAlong() throws Exception {
        Notepad notepad = create("draft");
        notepad.setName("final");
        NotepadRepository.updateNotepad(notepad);
        assertEquals("final", NotepadRepository.getNotepad(notepad.getId()).getName());

        long page = NotepadRepository.insertEmptyPage(notepad.getId());
        NotepadRepository.saveTextItems(page, new ArrayList<>(Arrays.asList(textItem("x", FontLoader.getDefaultFont()))));
        // The page file name is appended directly to the imported-directory string, so that string
        // is used as a path prefix.
        File cached = new File(Notepad.getImportedDirectory(notepad.getId(), page) + "image");
        touch(cached);
        ImageItem image = new ImageItem();
        image.setPageId(page);
        image.setFileName(cached.getAbsolutePath());
        NotepadRepository.importImage(image);
        assertEquals(1, NotepadRepository.getEntries(page).size());

        // Deleting the notepad must also remove its pages, the pages' text items and the image
        // entries; the checks below cover each of these.
        NotepadRepository.deleteNotepad(notepad);

        assertEquals(null, NotepadRepository.getNotepad(notepad.getId()));
        assertTrue(NotepadRepository.getPages(notepad.getId()).isEmpty());
        assertTrue(NotepadRepository.getTextItems(page).isEmpty());
        assertTrue(NotepadRepository.getEntries(page).isEmpty());
    }

    @Test
    public void passcodeIsSetCheckedAndRemovedOnlyWithTheRightCode() {
        long id = create("secret").getId();

        NotepadRepository.setPasscode(id, "427");
        assertTrue(NotepadRepository.getNotepad(id).isPinEnabled());
        assertTrue(NotepadRepository.checkPasscode(id, "427"));
        assertFalse(NotepadRepository.checkPasscode(id, "428"));
        // A wrong code neither removes the pin nor returns true.
        assertFalse(NotepadRepository.removePasscode(id, "428"));
        assertTrue(NotepadRepository.getNotepad(id).isPinEnabled());

        assertTrue(NotepadRepository.removePasscode(id, "427"));
        assertFalse(NotepadRepository.getNotepad(id).isPinEnabled());
        // Once the pin is removed, the old code no longer passes the check.
        assertFalse(NotepadRepository.checkPasscode(id, "427"));
    }

    @Test
    public void pagesAreAddedMovedAndUpdatedAndTheirItemsStored() throws Exception {
        Notepad notepad = create("pages");
        long first = notepad.getFirstPage();
        long second = NotepadRepository.insertEmptyPage(notepad.getId());

        assertEquals(2, NotepadRepository.countPages(notepad.getId()));
        // countPagesUpTo counts pages up to and including the given one: 2 for the second of two
        // pages.
        assertEquals(2, NotepadRepository.countPagesUpTo(notepad.getId(), second));
        NotepadRepository.setActivePage(notepad.getId(), second);
        assertEquals(second, NotepadRepository.getActivePage(notepad.getId()).getId());
        // Only one page is active, so activating the second one clears the flag on the first.
        assertFalse(NotepadRepository.getPage(notepad.getId(), first).isActive());

        NotepadPage page = NotepadRepository.getPage(notepad.getId(), second);
        page.generateFileNames();
        // The paint snapshot name is an arbitrary string, stored and read back unchanged.
        page.setPaintSnapshot("paint_1");
        NotepadRepository.updatePage(page);
        NotepadPage read = NotepadRepository.getPage(notepad.getId(), second);
        assertEquals(page.getThumbnailName(), read.getThumbnailName());
        assertEquals(page.getSnapshotName(), read.getSnapshotName());
        assertEquals("paint_1", read.getPaintSnapshot());

        // text items: insert, then update one and drop the other
        Font serif = FontLoader.getFont(Font.ID_SERIF);
        List<TextItem> items = new ArrayList<>(Arrays.asList(textItem("hello", serif), textItem("bye", serif)));
        NotepadRepository.saveTextItems(second, items);
        List<TextItem> stored = NotepadRepository.getTextItems(second);
        assertEquals(2, stored.size());
        // Items come back in insertion order, so index 0 is "hello".
        TextItem hello = stored.get(0);
        assertEquals("hello", hello.getText());
        assertEquals(Font.ID_SERIF, hello.getAttributes().getFont().getId());
        assertEquals(0xFF00FF00, hello.getAttributes().getColor());
        assertEquals(110, hello.getRight());
        hello.setText("hello again");
        // Saving a list that holds only "hello" updates it and removes "bye", so saveTextItems
        // makes the page's stored items match the list.
        NotepadRepository.saveTextItems(second, new ArrayList<>(Arrays.asList(hello)));
        stored = NotepadRepository.getTextItems(second);
        assertEquals(1, stored.size());
        assertEquals("hello again", stored.get(0).getText());

        // image (and rendered shape) items
        File cached = new File(Notepad.getImportedDirectory(notepad.getId(), second) + NotepadRepository.newImportedImageName());
        touch(cached);
        ImageItem image = new ImageItem();
        image.setPageId(second);
        image.setFileName(cached.getAbsolutePath());
        image.setOriginalHeight(300);
        image.setRotationAngle(45);
        image.setSortIndex(2);
        // importImage renames the cached file to "imported<id>.png" using the new row id and
        // updates the item's file name in place; the next two checks rely on that.
        NotepadRepository.importImage(image);
        assertTrue(image.getFileName().endsWith("imported" + image.getId() + ".png"));
        assertTrue(new File(image.getFileName()).exists());
        image.setCenterLeft(12);
        // updateEntry stores the changed centre; the read-back checks that the other fields
        // survive as well.
        NotepadRepository.updateEntry(image);
        ImageItem storedImage = NotepadRepository.getEntries(second).get(0);
        assertEquals(image.getFileName(), storedImage.getFileName());
        assertEquals(300f, storedImage.getOriginalHeight(), 0f);
        assertEquals(45f, storedImage.getRotationAngle(), 0f);
        assertEquals(12f, storedImage.getCenterLeft(), 0f);
        assertEquals(2, storedImage.getSortIndex());
        NotepadRepository.deleteEntry(storedImage);
        assertTrue(NotepadRepository.getEntries(second).isEmpty());
    }

    @Test
    public void textMementoRestoredWhileAnotherItemLoadsIsLoadedAndKeepsItsStoredBox() throws Exception {
        NotepadPage page = NotepadRepository.getActivePage(create("memento").getId());
        NotepadRepository.saveTextItems(page.getId(), new ArrayList<>(Arrays.asList(textItem("stored", FontLoader.getDefaultFont()))));
        CountDownLatch loading = new CountDownLatch(1);
        CountDownLatch proceed = new CountDownLatch(1);
        CountDownLatch loaded = new CountDownLatch(1);
        // The test thread waits on the latches below, so UndoManager must load mementos on another
        // thread; if it loaded on the calling thread, the first load would block forever on the
        // proceed latch.
        UndoManager memento = new UndoManager(page);
        // This paint memento keeps the loader busy until the test releases it, so the text memento
        // is restored while that load is still running.
        memento.restore(new PaintMementoItem() {
            @Override
            public void load() {
                loading.countDown();
                try {
                    // Interruption is ignored, and load simply returns.
                    proceed.await();
                } catch (InterruptedException ignore) {
                }
            }
        });
        assertTrue(loading.await(5, TimeUnit.SECONDS));
        TextMementoItem text = new TextMementoItem(page) {
            @Override
            public void load() {
                super.load();
                loaded.countDown();
            }
        };
        memento.restore(text);
        proceed.countDown();
        // The text memento still loads after the blocked load finishes.
        assertTrue(loaded.await(5, TimeUnit.SECONDS));
        memento.release();

        // boxes added after the load get ids of their own, so saving keeps the stored box
        text.addItem(textItem("first", FontLoader.getDefaultFont()));
        text.addItem(textItem("second", FontLoader.getDefaultFont()));
        text.save();
        // The stored box plus two new ones gives 3; if the new boxes shared the stored box's id,
        // saving would overwrite it.
        assertEquals(3, NotepadRepository.getTextItems(page.getId()).size());
    }

    @Test
    public void versionOneDatabaseIsUpgradedWithItsNotepads() {
        // the version 3 tables without what the two upgrades add
        File file = RuntimeEnvironment.getApplication().getDatabasePath("notepad.db");
        file.getParentFile().mkdirs();
        // Creates the file at the path the repository's database uses, so the first repository
        // call opens this file instead of a fresh database.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        v1.execSQL("create table notepad(_id integer primary key autoincrement, name text not null, passcode text default null, " +
                "style integer default null, born_time TIMESTAMP not null, update_time TIMESTAMP not null, template_id text not null);");
        v1.execSQL("create table notepad_page(_id integer primary key autoincrement, notepad_id integer not null, " +
                "active_page integer not null default 0, thumbnail text default null, snapshot text default null, " +
                "snapshot_paint text default null, snapshot_text text default null);");
        v1.execSQL("create table text_item_data(_id integer primary key autoincrement, notepad_page_id integer not null, text text default '');");
        // The required timestamps are 0 because the test only checks that the row survives the
        // upgrade.
        v1.execSQL("insert into notepad(name, born_time, update_time, template_id) values ('old notes', 0, 0, 'template1');");
        v1.execSQL("insert into notepad_page(notepad_id, active_page) values (1, 1);");
        // Version 1 makes the database helper run its upgrade steps on open, and the handle must
        // be closed before the repository opens the file.
        v1.setVersion(1);
        v1.close();

        // This first repository access opens the database and triggers the upgrade; the old
        // notepad must still be listed afterwards.
        List<Notepad> notepads = NotepadRepository.getNotepads(SortType.ST_NAME, 10);
        assertEquals(1, notepads.size());
        assertEquals("old notes", notepads.get(0).getName());
    }

    @Test
    public void exportedNotepadIsImportedWithItsPagesAndText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Notepad source = create("trip");
        Notepad other = create("diary");
        NotepadRepository.insertEmptyPage(source.getId());
        List<NotepadPage> sourcePages = NotepadRepository.getPages(source.getId());
        for (Notepad notepad : new Notepad[]{source, other}) {
            for (NotepadPage page : NotepadRepository.getPages(notepad.getId())) {
                // Every page of both notepads gets stored file names and three empty files, so the
                // export has page files to carry.
                page.generateFileNames();
                page.setPaintSnapshot("paint_" + page.getId());
                NotepadRepository.updatePage(page);
                // the sending edition keeps three files per page in its own directory
                String dir = Notepad.getFreePageDirectory(notepad.getId(), page.getId());
                for (String name : new String[]{page.getThumbnailName(), page.getSnapshotName(), page.getPaintSnapshot()}) {
                    touch(new File(dir, name));
                }
            }
        }
        NotepadRepository.saveTextItems(sourcePages.get(0).getId(),
                new ArrayList<>(Arrays.asList(textItem("packing list", FontLoader.getDefaultFont()))));
        // Registers block counts for external storage, so any StatFs query there reports the space
        // as free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);

        // both notepads reach the receiver before the import service runs
        for (Notepad notepad : new Notepad[]{source, other}) {
            NoteExporter.exportNote(app, notepad.getId());
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            // exportNote sends a broadcast, and the last one recorded is this export.
            Intent broadcast = sent.get(sent.size() - 1);
            assertEquals("com.brivirel.notepad.EXPORT", broadcast.getAction());
            assertEquals("com.brivirel.notepad", broadcast.getPackage());
            NotepadRepository.deleteNotepad(notepad); // it lives in the other edition's database
            Parcel parcel = Parcel.obtain();
            broadcast.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            // Sending the intent through a Parcel, as delivery to another process would, means the
            // receiver sees only what survives parcelling.
            Intent received = Intent.CREATOR.createFromParcel(parcel);
            // Extras are read back with the class loader that holds Notepad, so the notepad extra
            // can be rebuilt from the parcel.
            received.setExtrasClassLoader(Notepad.class.getClassLoader());
            new NoteMigrationReceiver().onReceive(app, received);
        }
        // The receiver ran once per notepad, and each run queued a service start; the queued
        // starts are handled in order.
        for (int i = 0; i < 2; i++) {
            Intent start = shadowOf(app).getNextStartedService();
            Robolectric.buildIntentService(MigrationNoteIntentService.class, start).create().handleIntent();
        }

        List<Notepad> notepads = NotepadRepository.getNotepads(SortType.ST_NAME, 10);
        assertEquals(2, notepads.size());
        // Name order puts "diary" before "trip", so the imported "trip" is at index 1.
        assertEquals("diary", notepads.get(0).getName());
        Notepad imported = notepads.get(1);
        assertEquals("trip", imported.getName());
        List<NotepadPage> pages = NotepadRepository.getPages(imported.getId());
        assertEquals(2, pages.size());
        assertEquals("packing list", NotepadRepository.getTextItems(pages.get(0).getId()).get(0).getText());
        // The page's snapshot file was copied into the imported notepad's own page directory under
        // its stored name.
        assertTrue(new File(Notepad.getPageDirectory(imported.getId(), pages.get(1).getId()), pages.get(1).getSnapshotName()).exists());
        // the trigger that gives new notepads their first page is back
        assertEquals(1, NotepadRepository.getPages(create("after").getId()).size());
    }
}
