/*
 * Stores notepads, their pages and the text and image items on those pages in SQLite, and reads
 * them back into the app's entity objects. createTables builds the schema along with triggers that
 * give every new notepad its first page and refresh the notepad's update_time whenever one of its
 * pages changes. The add…Column methods upgrade an existing database in place. Row readers such as
 * readNotepad, readPage and readImageItem depend on fixed column positions in the queries that
 * feed them. Text is encrypted on write and decrypted on read, and passcodes are stored only as a
 * hash.
 */
package com.brivirel.notepad.data.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.Rect;

import com.brivirel.notepad.data.entity.ImageItem;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.data.entity.NotepadPage;
import com.brivirel.notepad.data.entity.TextAttributes;
import com.brivirel.notepad.data.entity.TextItem;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.sort.SortType;
import com.brivirel.notepad.util.TextCipher;
import com.brivirel.notepad.view.textsettings.FontLoader;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Every member is static and takes the open SQLiteDatabase as an argument. The only shared state
 * is the class lock that saveTextItems holds because it is static synchronized.
 */
public class NotepadDao {

    /**
     * Builds the full schema for a fresh database. Tables come before the triggers that refer to
     * them, and parent tables come before the children whose foreign keys point at them.
     */
    static void createTables(SQLiteDatabase db) {

        // born_time and update_time hold milliseconds since the epoch, the same unit as
        // System.currentTimeMillis() in updateNotepad and the value the triggers below write.
        db.execSQL("create table if not exists notepad(" +
                "_id integer primary key autoincrement, " +
                "name text not null, " +
                "passcode text default null, " +
                "style integer default null, " +
                "born_time TIMESTAMP not null, " +
                "update_time TIMESTAMP not null, " +
                "template_id text not null, " +
                "width integer default 0, " +
                "height integer default 0," +
                "custom_template integer default 0" +
                ");");

        // active_page marks the page to reopen in a notepad. setActivePage keeps it at 1 on at
        // most one page of the note, and getActivePage reads it back.
        db.execSQL("create table if not exists notepad_page(" +
                "_id integer primary key autoincrement, " +
                "notepad_id integer not null, " +
                "active_page integer not null default 0, " +
                "thumbnail text default null, " +
                "snapshot text default null, " +
                "snapshot_paint text default null, " +
                "snapshot_text text default null, " +
                "FOREIGN KEY (notepad_id) REFERENCES notepad (_id) ON DELETE CASCADE" +
                ");");

        // Each row is one text box on a page. The text column holds the output of encryptText, not
        // the plain text. text_gravity_h stores line spacing and text_gravity_v stores gravity, as
        // toTextItemValues and readTextItem map them.
        db.execSQL("create table if not exists text_item_data (" +
                "_id integer primary key autoincrement, " +
                "notepad_page_id integer not null, " +
                "text text default '', " +
                "text_rect_left integer, " +
                "text_rect_top integer, " +
                "text_rect_right integer, " +
                "text_rect_bottom integer, " +
                "text_size real, " +
                "text_color integer, " +
                "text_font_name text, " +
                "text_gravity_h integer, " +
                "text_gravity_v integer, " +
                "FOREIGN KEY (notepad_page_id) REFERENCES notepad_page (_id) ON DELETE CASCADE" +
                ");");

        // Column order here fixes the indexes readImageItem uses (0 = _id through 12 =
        // image_order), so a new column must go at the end or readImageItem must change too.
        db.execSQL("create table if not exists image_item_data (" +
                "_id integer primary key autoincrement, " +
                "notepad_page_id integer not null, " +
                "file_name text default '', " +
                "original_height real, " +
                "original_width real, " +
                "real_height real, " +
                "real_width real, " +
                "rotation_angle real, " +
                "center_top real, " +
                "center_left real, " +
                "helper_center_top real, " +
                "helper_center_left real, " +
                "image_order integer, " +
                "FOREIGN KEY (notepad_page_id) REFERENCES notepad_page (_id) ON DELETE CASCADE" +
                ");");

        // Declared for every fresh database, though none of the methods shown read or write
        // smart_item_data.
        db.execSQL("create table if not exists smart_item_data (" +
                "_id integer primary key autoincrement, " +
                "notepad_page_id integer not null, " +
                "smart_item_type text default 'square', " +
                "smart_rect_left integer, " +
                "smart_rect_top integer, " +
                "smart_rect_right integer, " +
                "smart_rect_bottom integer, " +
                "smart_line_color integer, " +
                "smart_shape_color integer, " +
                "smart_shape_color_alpha integer, " +
                "smart_line_width integer, " +
                "smart_item_rotation_angle REAL, " +
                "FOREIGN KEY (notepad_page_id) REFERENCES notepad_page (_id) ON DELETE CASCADE" +
                ");");

        // This must be created together with the tables so that every notepad inserted later gets
        // its first page at once, which setFirstPageId relies on.
        createNewNoteTrigger(db);

        // Triggers fire whenever a page is inserted, updated or deleted.
        // They change the "update_time" field of the page's note, as the result of note modification

        db.execSQL("CREATE TRIGGER IF NOT EXISTS update_note_modification_time_1 " +
                "AFTER INSERT ON notepad_page " +
                "BEGIN " +
                "UPDATE notepad SET update_time=strftime('%s000', 'now') WHERE _id=NEW.notepad_id;" +
                " END;");

        // strftime('%s000', 'now') produces Unix seconds with three zeros appended, so 1234567890
        // becomes 1234567890000. The trigger value therefore stays in the same millisecond unit as
        // the times written from Java.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS update_note_modification_time_2 " +
                "AFTER UPDATE ON notepad_page " +
                "BEGIN " +
                "UPDATE notepad SET update_time=strftime('%s000', 'now') WHERE _id=NEW.notepad_id;" +
                " END;");

        db.execSQL("CREATE TRIGGER IF NOT EXISTS update_note_modification_time_3 " +
                "AFTER DELETE ON notepad_page " +
                "BEGIN " +
                "UPDATE notepad SET update_time=strftime('%s000', 'now') WHERE _id=OLD.notepad_id;" +
                " END;");

    }

    /**
     * Upgrade step that adds the size columns, sets every existing notepad's width and height to
     * the device's current content size, and then re-saves all text items so their text is stored
     * through encryptText.
     */
    static void addNotepadSizeColumns( SQLiteDatabase db){
        db.execSQL("ALTER TABLE notepad ADD COLUMN width integer default 0");
        db.execSQL("ALTER TABLE notepad ADD COLUMN height integer default 0");

        Point size = DeviceInfo.getInstance().getContentSize();
        ContentValues values = new ContentValues(2);
        values.put("width", size.x);
        values.put("height", size.y);

        // A null where clause updates every row of notepad, so all existing notes take the same
        // size.
        db.update("notepad", values, null, null);
        rewriteTextItems(db);
    }

    /**
     * Upgrade step that adds custom_template, sets it to 0 on every existing row, and creates the
     * image and smart item tables if they are absent. Their definitions must stay identical to
     * those in createTables.
     */
    static void addCustomTemplateColumn( SQLiteDatabase db) {
        db.execSQL("ALTER TABLE notepad ADD COLUMN custom_template integer default 0");
        ContentValues values = new ContentValues(1);
        values.put("custom_template", 0);
        db.update("notepad", values, null, null);

        db.execSQL("create table if not exists image_item_data (" +
                "_id integer primary key autoincrement, " +
                "notepad_page_id integer not null, " +
                "file_name text default '', " +
                "original_height real, " +
                "original_width real, " +
                "real_height real, " +
                "real_width real, " +
                "rotation_angle real, " +
                "center_top real, " +
                "center_left real, " +
                "helper_center_top real, " +
                "helper_center_left real, " +
                "image_order integer, " +
                "FOREIGN KEY (notepad_page_id) REFERENCES notepad_page (_id) ON DELETE CASCADE" +
                ");");

        db.execSQL("create table if not exists smart_item_data (" +
                "_id integer primary key autoincrement, " +
                "notepad_page_id integer not null, " +
                "smart_item_type text default 'square', " +
                "smart_rect_left integer, " +
                "smart_rect_top integer, " +
                "smart_rect_right integer, " +
                "smart_rect_bottom integer, " +
                "smart_line_color integer, " +
                "smart_shape_color integer, " +
                "smart_shape_color_alpha integer, " +
                "smart_line_width integer, " +
                "smart_item_rotation_angle REAL, " +
                "FOREIGN KEY (notepad_page_id) REFERENCES notepad_page (_id) ON DELETE CASCADE" +
                ");");
    }

    // Reads the stored text items as they are and saves them again, so their text gets encrypted
    private static void rewriteTextItems( SQLiteDatabase db ) {
        // Walks every notepad, then every page of that notepad in _id order. Each page's text is
        // read raw, without decryption, and passed to saveTextItems, which encrypts it on write.
        // Because the items already exist, the partition step routes them all to update rather
        // than insert. Neither cursor opened here is closed.
        Cursor cursor = NotepadDao.queryNotepads(db, SortType.ST_DATE);
        if( cursor.moveToFirst() ) {
            do {
                Notepad note = NotepadDao.readNotepad(cursor);

                Cursor pageCursor = NotepadDao.queryPages(db, note.getId());
                if(pageCursor.moveToFirst()){
                    do {
                        NotepadPage page = NotepadDao.readPage(pageCursor);

                        List<TextItem> textItems = NotepadDao.getRawTextItems(db, page.getId());
                        NotepadDao.saveTextItems(db, page.getId(), textItems );
                    } while (pageCursor.moveToNext() );
                }

            } while( cursor.moveToNext() );
        }
    }

    /**
     * custom_template is filled from isLocked(). The passcode is left at its column default and is
     * set only through setPasscode. The row id returned by insert, which is -1 if the insert
     * fails, is stored back into the note. The after-insert trigger also creates the first page,
     * so setFirstPageId can be called right after this.
     */
    static void insertNotepad(SQLiteDatabase db, Notepad note) {
        ContentValues noteValues = new ContentValues(5);
        noteValues.put("name", note.getName());
        noteValues.put("style", note.getType());
        noteValues.put("born_time", note.getCreatedTime());
        noteValues.put("update_time", note.getModifiedTime());
        noteValues.put("template_id", note.getTemplate());
        noteValues.put("width", note.getWidth());
        noteValues.put("height", note.getHeight());
        noteValues.put("custom_template", note.isLocked() ? 1 : 0);
        long id = db.insert("notepad", null, noteValues);
        note.setId(id);
    }

    /**
     * The trigger name is concatenated into the SQL rather than bound, so it must be a literal
     * identifier.
     */
    static void dropTrigger(SQLiteDatabase db, String triggerName) {
        db.execSQL("DROP TRIGGER IF EXISTS " + triggerName + ";");
    }

    /**
     * Inserting a notepad row automatically inserts one notepad_page with active_page = 1. Every
     * notepad therefore starts with a page, and the page joins in getNotepad, queryNotepads and
     * loadNotepads find a row for it.
     */
    static void createNewNoteTrigger(SQLiteDatabase db) {
        db.execSQL("CREATE TRIGGER IF NOT EXISTS " +
                "create_page_in_new_note " +
                "AFTER INSERT ON notepad " +
                "BEGIN " +
                "INSERT INTO " +
                "notepad_page(notepad_id, active_page) " +
                "VALUES (NEW._id, 1); " +
                "END;");
    }

    /**
     * Reads the id of a page of the note and stores it as the first page, or -1 if the note has no
     * page. Call it after insertNotepad, once the trigger has created that page.
     */
    static void setFirstPageId(SQLiteDatabase db, Notepad note) {
        Cursor cursor = db.query("notepad_page", new String[]{"_id"}, "notepad_id=?", new String[]{String.valueOf(note.getId())}, null, null, null);
        long pageId = cursor.moveToFirst() ? cursor.getInt(0) : -1L;
        note.setFirstPage(pageId);
        cursor.close();
    }

    /**
     * Only the name and update_time change. The time is written explicitly because notepad has no
     * trigger of its own, only the page triggers do.
     */
    static void updateNotepad(SQLiteDatabase db, Notepad notepad) {
        ContentValues noteValues = new ContentValues(1);
        noteValues.put("name", notepad.getName());
        noteValues.put("update_time", System.currentTimeMillis());
        db.update("notepad", noteValues, "_id=?", new String[]{String.valueOf(notepad.getId())});
    }

    /**
     * Only the hash from hashPasscode is stored, never the plain passcode.
     */
    static void setPasscode(SQLiteDatabase db, long noteId, String passcode) {
        ContentValues values = new ContentValues(1);
        values.put("passcode", hashPasscode(passcode));
        db.update("notepad", values, "_id=?", new String[]{String.valueOf(noteId)});
    }

    /**
     * The where clause matches only if the stored hash equals the hash of oldPasscode, so a wrong
     * old passcode updates 0 rows and returns false.
     */
    static boolean removePasscode(SQLiteDatabase db, long noteId, String oldPasscode) {
        ContentValues values = new ContentValues(1);
        values.putNull("passcode");
        String whereClause = "_id=? AND passcode=?";
        int count = db.update("notepad", values, whereClause, new String[]{String.valueOf(noteId), hashPasscode(oldPasscode)});
        return count == 1;
    }

    /**
     * Compares hashes inside the query. A row is found only when the id exists and the stored hash
     * equals the hash of the entered text. A notepad with a null passcode never matches.
     */
    static boolean checkPasscode(SQLiteDatabase db, long noteId, String enteredPasscode) {
        Cursor cursor = db.query("notepad", new String[]{"_id"}, "_id=? AND passcode=?", new String[]{String.valueOf(noteId), hashPasscode(enteredPasscode)}, null, null, null);
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * Appends the hex form of a fixed long to the input, hashes the same bytes with SHA-1 and with
     * MD5, and joins both as uppercase hex. The result is 40 + 32 = 72 characters. A null input
     * gives null, which setPasscode stores as "no passcode".
     */
    private static String hashPasscode(String src) {
        String result = null;
        byte[] hash = null;
        if (src != null) {
            String algorithm = null;
            try {
                byte[] srcBytes = (src + Long.toHexString(8567945825964740518L)).getBytes();
                algorithm = "SHA-1";
                byte[] sha1Bytes = MessageDigest.getInstance("SHA-1").digest(srcBytes);
                algorithm = "MD5";
                byte[] md5Bytes = MessageDigest.getInstance(algorithm).digest(srcBytes);
                hash = (bytesToHex(sha1Bytes) + bytesToHex(md5Bytes)).getBytes();
            } catch (NoSuchAlgorithmException ex) {
                Logger.error("SecureException", "Failed to encode string because of missing algorithm: " + algorithm);
            }
            result = new String(hash);
        }
        return result;
    }

    //converts HEX String to byte[]
    public static byte[] hexToBytes(String string) {
        int length = string.length();
        byte[] data = new byte[length / 2];
        for (int i = 0; i < length; i += 2) {
            data[i / 2] = (byte) ((Character.digit(string.charAt(i), 16) << 4) + Character.digit(string.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Emits two uppercase hex digits per byte and masks each nibble with 0x0f, so sign extension
     * from >> does no harm. For example, the byte -85 (0xAB) gives (-85 >> 4) & 0x0f = 10, which
     * is 'A', and -85 & 0x0f = 11, which is 'B'.
     */
    private static String bytesToHex(byte[] bytes) {
        final String HEX_CHARACTERS = "0123456789ABCDEF";

        String result = "";
        for (int i = 0; i < bytes.length; i++) {
            result += HEX_CHARACTERS.charAt((bytes[i] >> 4) & 0x0f);
            result += HEX_CHARACTERS.charAt(bytes[i] & 0x0f);
        }

        return result;
    }

    /**
     * ST_NAME sorts case-insensitively A to Z, and ST_DATE puts the most recently modified notes
     * first. Any other SortType leaves the clause null.
     */
    public static String getSortClause(SortType sortType) {
        String sortClause = null;

        switch (sortType) {
            case ST_NAME:
                sortClause = "LOWER(name) ASC ";
                break;
            case ST_DATE:
                sortClause = "update_time DESC ";
                break;
        }

        return sortClause;
    }

    /**
     * Returns the notepad with the given id, joined with its lowest-id page, or null if no such
     * row exists. The INNER JOIN also drops a notepad that has no pages. The selected columns
     * follow the 13-column layout that readNotepad expects, so readNotepad fills in the locked
     * flag as well.
     */
    static Notepad getNotepad(SQLiteDatabase db, long noteId) {
        String format = "SELECT NT._id, NT.name, NT.style, NT.born_time, NT.update_time, NT.template_id, NT.width, NT.height, " +
                "PT._id, PT.thumbnail, PT.snapshot, " +
                "(SELECT CASE WHEN passcode IS null THEN 0 ELSE 1 END from notepad WHERE _id=NT._id) AS passcode_enabled, " +
                "NT.custom_template " +
                "FROM notepad NT " +
                "INNER JOIN notepad_page PT ON NT._id=PT.notepad_id " +
                "WHERE PT._id=(SELECT min(_id) from notepad_page WHERE notepad_id=NT._id AND NT._id=%d) " +
                "LIMIT 1;";

        // Locale.ENGLISH keeps %d as plain ASCII digits, so the id formats the same way under any
        // device locale.
        String query = String.format(Locale.ENGLISH, format, noteId);

        Notepad note = null;
        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                note = NotepadDao.readNotepad(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return note;
    }

    /**
     * Same 13-column row layout as getNotepad, one row per notepad with its lowest-id page, sorted
     * by getSortClause. The second %s gets an empty string, so the query has no limit. The caller
     * owns the returned cursor and must close it.
     */
    static Cursor queryNotepads(SQLiteDatabase db, SortType sortType) {

        String sortClause = getSortClause(sortType);

        String format = "SELECT NT._id, NT.name, NT.style, NT.born_time, NT.update_time, NT.template_id, NT.width, NT.height, " +
                "PT._id, PT.thumbnail, PT.snapshot, " +
                "(SELECT CASE WHEN passcode IS null THEN 0 ELSE 1 END from notepad WHERE _id=NT._id) AS passcode_enabled, " +
                "NT.custom_template " +
                "FROM notepad NT " +
                "INNER JOIN notepad_page PT ON NT._id=PT.notepad_id " +
                "WHERE PT._id=(SELECT min(_id) from notepad_page WHERE notepad_id=NT._id) " +
                "ORDER BY %s %s;";

        String query = String.format(Locale.ENGLISH, format, sortClause, "");
        return db.rawQuery(query, null);
    }

    /**
     * Appends at most countLimit notepads to the given list. The limit is enforced twice, by LIMIT
     * in the SQL and by nCounter in the loop. A countLimit of 0 adds nothing.
     */
    static void loadNotepads(SQLiteDatabase db, SortType sortType, int countLimit, ArrayList<Notepad> list) {

        String sortClause = getSortClause(sortType);
        String limitClause = String.format(Locale.ENGLISH, "LIMIT %d", countLimit);

        String format = "SELECT NT._id, NT.name, NT.style, NT.born_time, NT.update_time, NT.template_id, NT.width, NT.height, " +
                "PT._id, PT.thumbnail, PT.snapshot, " +
                "(SELECT CASE WHEN passcode IS null THEN 0 ELSE 1 END from notepad WHERE _id=NT._id) AS passcode_enabled, " +
                "NT.custom_template " +
                "FROM notepad NT " +
                "INNER JOIN notepad_page PT ON NT._id=PT.notepad_id " +
                "WHERE PT._id=(SELECT min(_id) from notepad_page WHERE notepad_id=NT._id) " +
                "ORDER BY %s %s;";

        String query = String.format(Locale.ENGLISH, format, sortClause, limitClause);
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(query, null);

            int nCounter = 0;
            while (cursor.moveToNext() && nCounter < countLimit) {
                ++nCounter;
                list.add(NotepadDao.readNotepad(cursor));
            }
        }finally {
            if( cursor != null ){
                cursor.close();
            }
        }
    }

    /**
     * Column positions are fixed: 0 note id, 1 name, 2 style, 3 born_time, 4 update_time, 5
     * template_id, 6 width, 7 height, 8 first page id, 9 thumbnail, 10 snapshot, 11
     * passcode_enabled and, only if present, 12 custom_template. A query that returns 12 columns
     * leaves the locked flag at the Notepad default.
     */
    public static Notepad readNotepad(Cursor cursor) {
        Notepad note = new Notepad();
        note.setId(cursor.getLong(0));
        note.setName(cursor.getString(1));
        note.setType(cursor.getInt(2));
        note.setCreatedTime(cursor.getLong(3));
        note.setModifiedTime(cursor.getLong(4));
        note.setTemplate(cursor.getString(5));
        note.setWidth(cursor.getInt(6));
        note.setHeight(cursor.getInt(7));
        note.setFirstPage(cursor.getLong(8));
        note.setThumbnail(cursor.getString(9));
        note.setSnapshot(cursor.getString(10));
        note.setPinEnabled(cursor.getInt(11) == 1);
        if( cursor.getColumnCount() == 13 ) {
            note.setLocked( cursor.getInt(12) == 1 );
        }
        return note;
    }

    /**
     * Inserts a page with only notepad_id set, so active_page takes its column default of 0. The
     * after-insert trigger refreshes the notepad's update_time. Returns the new page id.
     */
    static long insertEmptyPage(SQLiteDatabase db, long noteId) {
        ContentValues pageValues = new ContentValues(1);
        pageValues.put("notepad_id", noteId);
        return db.insert("notepad_page", null, pageValues);
    }

    /**
     * snapshot_text is not written and keeps its default of null. Returns the new row id, or -1 if
     * the insert fails.
     */
    static long insertPage(SQLiteDatabase db, NotepadPage page) {
        ContentValues pageValues = new ContentValues(5);
        pageValues.put("notepad_id", page.getNotepadId());
        pageValues.put("active_page", page.isActive() ? 1 : 0);
        pageValues.put("thumbnail", page.getThumbnailName());
        pageValues.put("snapshot", page.getSnapshotName());
        pageValues.put("snapshot_paint", page.getPaintSnapshot());
        return db.insert("notepad_page", null, pageValues);
    }

    /**
     * Both ids must match, so a page id belonging to another notepad returns null.
     */
    static NotepadPage getPage(SQLiteDatabase db, long notepadId, long pageId) {
        String query = "SELECT * from notepad_page WHERE notepad_id=%d AND _id=%d LIMIT 1;";
        Cursor cursor = db.rawQuery(String.format(Locale.ENGLISH, query, notepadId, pageId), null);
        NotepadPage page = cursor.moveToFirst() ? NotepadDao.readPage(cursor) : null;
        cursor.close();
        return page;
    }

    /**
     * Rows come back in _id order, which is the order the pages were inserted. SELECT * puts _id,
     * notepad_id, active_page, thumbnail, snapshot and snapshot_paint at positions 0 to 5, as
     * readPage expects. The caller closes the cursor.
     */
    static Cursor queryPages(SQLiteDatabase db, long noteId) {
        String query = "SELECT * from notepad_page WHERE notepad_id=%d ORDER BY _id ASC;";
        return db.rawQuery(String.format(Locale.ENGLISH, query, noteId), null);
    }

    /**
     * One statement moves the active mark. The WHERE clause touches only the currently active row
     * and the target row, and the CASE sets them to 0 and 1. For example, if page 7 is active and
     * page 9 is chosen, row 7 matches the first branch and becomes 0, and row 9 matches the second
     * branch and becomes 1. The update fires update_note_modification_time_2 for each changed row.
     */
    static void setActivePage(SQLiteDatabase db, long notepadId, long pageId) {
        String query = "UPDATE notepad_page SET " +
                "active_page = CASE WHEN (active_page = 1 AND _id != %d) THEN 0 WHEN (active_page = 0 AND _id = %d) THEN 1 ELSE 0 END " +
                "WHERE notepad_id = %d AND (active_page = 1 OR _id = %d);";
        db.execSQL(String.format(Locale.ENGLISH, query, pageId, pageId, notepadId, pageId));
    }

    /**
     * Returns the page marked active, falling back to another page of the note, or null if the
     * note has no pages at all.
     */
    static NotepadPage getActivePage(SQLiteDatabase db, long notepadId) {
        NotepadPage page = null;
        String query = "SELECT * from notepad_page WHERE notepad_id=%d AND active_page=1 LIMIT 1;";
        Cursor cursor = db.rawQuery(String.format(Locale.ENGLISH, query, notepadId), null);
        if (cursor.moveToFirst()) {
            page = NotepadDao.readPage(cursor);
        }
        cursor.close();

        // Without an active page the first page of the note is used
        if (page == null) {
            query = "SELECT * from notepad_page WHERE notepad_id=%d LIMIT 1;";
            cursor = db.rawQuery(String.format(Locale.ENGLISH, query, notepadId), null);
            if (cursor.moveToFirst()) {
                page = NotepadDao.readPage(cursor);
            }
            cursor.close();
        }

        return page;
    }

    /**
     * count(*) yields one row even for a notepad with no pages, in which case the result is 0. The
     * SQLException guards the case where the cursor has no row.
     */
    static int countPages(SQLiteDatabase db, long notepadId) {
        String query = "SELECT count(*) from notepad_page WHERE notepad_id=%d;";
        Cursor cursor = db.rawQuery(String.format(Locale.ENGLISH, query, notepadId), null);
        try{
            if (!cursor.moveToFirst()) {
                throw new SQLException("Empty note");
            }
            int count = cursor.getInt(0);
            cursor.close();
            return count;
        }finally {
            if( cursor != null ){
                cursor.close();
            }
        }
    }

    /**
     * Gives the 1-based position of a page within its note, because page ids grow in insertion
     * order. For example, with pages 4, 9 and 12, an upperPageId of 9 counts 4 and 9 and returns
     * 2.
     */
    static int countPagesUpTo(SQLiteDatabase db, long notepadId, long upperPageId) {
        String query = "SELECT count(*) from notepad_page WHERE notepad_id=%d AND _id<=%d;";
        Cursor cursor = db.rawQuery(String.format(Locale.ENGLISH, query, notepadId, upperPageId), null);
        if (!cursor.moveToFirst()) {
            throw new SQLException("Empty note");
        }
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Reads positions 0 to 5 of a notepad_page row. The cursor must come from SELECT * on
     * notepad_page, as in queryPages, getPage and getActivePage.
     */
    public static NotepadPage readPage(Cursor cursor) {
        NotepadPage page = new NotepadPage();
        page.setId(cursor.getLong(0));
        page.setNotepadId(cursor.getLong(1));
        page.setActive(cursor.getInt(2) == 1);
        page.setThumbnailName(cursor.getString(3));
        page.setSnapshotName(cursor.getString(4));
        page.setPaintSnapshot(cursor.getString(5));
        return page;
    }

    /**
     * Reads a SELECT * row of image_item_data by position. The helper_center columns map to the
     * temp center fields, and image_order maps to the sort index.
     */
    public static ImageItem readImageItem( Cursor cursor ) {
        ImageItem item = new ImageItem();

        item.setId( cursor.getLong(0) );
        item.setPageId( cursor.getLong(1) );
        item.setFileName( cursor.getString(2) );
        item.setOriginalHeight( cursor.getFloat(3) );
        item.setOriginalWidth( cursor.getFloat(4) );
        item.setHeight( cursor.getFloat(5) );
        item.setWidth( cursor.getFloat(6) );
        item.setRotationAngle( cursor.getFloat(7) );
        item.setCenterTop( cursor.getFloat(8) );
        item.setCenterLeft( cursor.getFloat(9) );
        item.setTempCenterTop( cursor.getFloat(10) );
        item.setTempCenterLeft( cursor.getFloat(11) );
        item.setSortIndex( cursor.getInt(12) );

        return item;
    }

    /**
     * Deletes only the notepad row. Its pages and items are tied to it by the ON DELETE CASCADE
     * clauses in the schema.
     */
    static void deleteNotepad(SQLiteDatabase db, Notepad note) {
        db.delete("notepad", "_id=?", new String[]{String.valueOf(note.getId())});
    }

    /**
     * Writes the thumbnail, snapshot and paint snapshot file names. notepad_id and active_page
     * stay unchanged. The after-update trigger refreshes the notepad's update_time.
     */
    static void updatePage(SQLiteDatabase db, NotepadPage page) {
        ContentValues pageValues = new ContentValues(2);
        pageValues.put("thumbnail", page.getThumbnailName());
        pageValues.put("snapshot", page.getSnapshotName());
        pageValues.put("snapshot_paint", page.getPaintSnapshot());
        db.update("notepad_page", pageValues, "_id=?", new String[]{String.valueOf(page.getId())});
    }

    /**
     * Returns the page's text items with their text decrypted.
     */
    static List<TextItem> getTextItems(SQLiteDatabase db, long pageId) {
        return queryTextItems(db, pageId, false);
    }

    /**
     * Returns the text exactly as stored, for rewriteTextItems, which re-saves it and so passes it
     * through encryptText.
     */
    private static List<TextItem> getRawTextItems(SQLiteDatabase db, long pageId) {
        return queryTextItems(db, pageId, true);
    }

    /**
     * Builds one TextItem per row of the page. The returned list is empty, never null, when the
     * page has no text items.
     */
    private static List<TextItem> queryTextItems(SQLiteDatabase db, long pageId, boolean noDecryption) {
        List<TextItem> textItems = new ArrayList<>();
        Cursor cursor = null;
        String query = "SELECT * FROM text_item_data WHERE notepad_page_id=%d";
        String queryStr = String.format(Locale.ENGLISH, query, pageId);

        try {
            cursor = db.rawQuery(queryStr, null);
            if (cursor.moveToFirst()) {
                do {
                    TextItem item = readTextItem(cursor, noDecryption);
                    textItems.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return textItems;
    }

    /**
     * Columns are looked up by name, so this does not depend on column order in text_item_data.
     * The font is resolved from its stored id by FontLoader.getFont.
     */
    public static TextItem readTextItem(Cursor cursor, boolean noDecryption) {
        TextItem item = new TextItem();
        TextAttributes textAttributes = new TextAttributes();
        Rect rect = new Rect();

        rect.left = cursor.getInt(cursor.getColumnIndex("text_rect_left"));
        rect.top = cursor.getInt(cursor.getColumnIndex("text_rect_top"));
        rect.right = cursor.getInt(cursor.getColumnIndex("text_rect_right"));
        rect.bottom = cursor.getInt(cursor.getColumnIndex("text_rect_bottom"));

        textAttributes.setTextSize(cursor.getFloat(cursor.getColumnIndex("text_size")));
        textAttributes.setColor(cursor.getInt(cursor.getColumnIndex("text_color")));
        textAttributes.setFont(FontLoader.getFont(cursor.getString(cursor.getColumnIndex("text_font_name"))));
        textAttributes.setLineSpacing(cursor.getInt(cursor.getColumnIndex("text_gravity_h")));
        textAttributes.setGravity(cursor.getInt(cursor.getColumnIndex("text_gravity_v")));

        item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        item.setPageId(cursor.getLong(cursor.getColumnIndex("notepad_page_id")));
        item.setText(decryptText(cursor.getString(cursor.getColumnIndex("text")), noDecryption));
        item.setBounds(rect);
        item.setAttributes(textAttributes);

        return item;
    }

    /**
     * Encrypts the text and stores it as uppercase hex. Any exception from the cipher leaves the
     * original text, which decryptText later returns unchanged because its own decoding fails and
     * is caught.
     */
    private static String encryptText(String original) {
        String result = original;
        try {
            TextCipher textCipher = new TextCipher(new byte[]{}, new byte[]{});
            result = bytesToHex(textCipher.encrypt(original));
        } catch (Exception e) {
            // the text is kept unencrypted
        }

        return result;
    }

    /**
     * With noDecryption set, the stored string is returned untouched. Otherwise the hex is turned
     * into bytes and decrypted, and any failure returns the stored string.
     */
    private static String decryptText(String encrypted, boolean noDecryption) {
        String result = encrypted;

        if (!noDecryption) {
            try {
                TextCipher textCipher = new TextCipher(new byte[]{}, new byte[]{});
                byte[] bytes = hexToBytes(encrypted);
                result = (String) textCipher.decrypt(bytes);
            } catch (Exception e) {
                // the text is returned as stored
            }
        }

        return result;
    }

    /**
     * Makes the page's stored text items match the given list. For example, if ids 1, 2 and 3 are
     * stored and the list holds 2, 3 and a new item, then 2 and 3 are updated, the new item is
     * inserted and gets its id, and 1 is deleted. The partition must run first because it reads
     * the rows as they are before any write. The helpers open nested transactions, which join this
     * one, so all writes commit or roll back together.
     */
    static synchronized void saveTextItems(SQLiteDatabase db, long pageId, List<TextItem> textItems) {
        db.beginTransaction();

        try {
            List<TextItem> updatedTextItems = new ArrayList<>();
            List<TextItem> newTextItems = new ArrayList<>();
            List<TextItem> deletedTextItems = new ArrayList<>();

            partitionTextItems(db, pageId, textItems, updatedTextItems, newTextItems, deletedTextItems);

            updateTextItems(db, updatedTextItems);
            insertTextItems(db, pageId, newTextItems);
            deleteTextItems(db, deletedTextItems);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void deleteTextItems(SQLiteDatabase db, List<TextItem> deletedTextItems) {
        db.beginTransaction();

        try {
            for (TextItem item : deletedTextItems) {
                db.delete("text_item_data", "_id=?", new String[]{String.valueOf(item.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets each item's page id before building its values and writes the generated row id back
     * into the item, so a later saveTextItems call sees it as stored.
     */
    static void insertTextItems(SQLiteDatabase db, long pageId, List<TextItem> newTextItems) {
        db.beginTransaction();

        try {
            for (TextItem item : newTextItems) {
                item.setPageId(pageId);
                long id = db.insert("text_item_data", null, toTextItemValues(item));
                item.setId(id);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void updateTextItems(SQLiteDatabase db, List<TextItem> updatedTextItems) {
        db.beginTransaction();

        try {
            for (TextItem item : updatedTextItems) {
                db.update("text_item_data", toTextItemValues(item), "_id=?", new String[]{String.valueOf(item.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Builds the column values shared by insert and update. The text goes through encryptText, and
     * getFont() must not return null because its id is stored.
     */
    private static ContentValues toTextItemValues(TextItem item) {
        ContentValues textItemValues = new ContentValues();
        textItemValues.put("notepad_page_id", item.getPageId());
        textItemValues.put("text", encryptText(item.getText()));
        textItemValues.put("text_rect_left", item.getLeft());
        textItemValues.put("text_rect_top", item.getTop());
        textItemValues.put("text_rect_right", item.getRight());
        textItemValues.put("text_rect_bottom", item.getBottom());

        TextAttributes attrs = item.getAttributes();
        textItemValues.put("text_size", attrs.getTextSize());
        textItemValues.put("text_color", attrs.getColor());
        textItemValues.put("text_font_name", attrs.getFont().getId());
        textItemValues.put("text_gravity_h", attrs.getLineSpacing());
        textItemValues.put("text_gravity_v", attrs.getGravity());

        return textItemValues;
    }

    // Items already stored for the page go to updatedTextItems, the others to newTextItems;
    // deletedTextItems keeps the stored items that are no longer in the given list
    private static void partitionTextItems(SQLiteDatabase db, long pageID, List<TextItem> textItems, List<TextItem> updatedTextItems, List<TextItem> newTextItems, List<TextItem> deletedTextItems) {
        // The stored items start out as delete candidates. Each given item whose id matches a
        // stored one is moved to the update list and removed from the candidates, so only stored
        // items missing from textItems remain to be deleted. A new item must carry an id that no
        // stored item of the page has, otherwise it is treated as an update.
        List<TextItem> original = getTextItems(db, pageID);
        deletedTextItems.addAll(original);
        for (TextItem item : textItems) {
            if (containsTextItem(original, item)) {
                updatedTextItems.add(item);
                deletedTextItems.remove(indexOfTextItem(deletedTextItems, item));
            } else {
                newTextItems.add(item);
            }
        }
    }

    /**
     * Matches items by id, not by equals, and returns -1 when there is no match.
     */
    private static int indexOfTextItem( List<TextItem> list, TextItem item ){
        int size = list.size();
        for( int i = 0; i < size; ++i ){
            if( list.get(i).getId() == item.getId() ){
                return i;
            }
        }
        return -1;
    }

    private static boolean containsTextItem(List<TextItem> original, TextItem item) {
        for (TextItem stored : original) {
            if (stored.getId() == item.getId()) {
                return true;
            }
        }
        return false;
    }

    /* package */ static long insertImageItem(SQLiteDatabase db, ImageItem imageItem) {
        ContentValues values = toImageItemValues(imageItem);
        return db.insert("image_item_data", null, values);
    }

    /* package */ static void updateImageItem(SQLiteDatabase db, ImageItem imageItem ) {
        ContentValues values = toImageItemValues(imageItem);
        db.update("image_item_data", values, "_id=?", new String[]{String.valueOf(imageItem.getId())});
    }

    /**
     * The keys mirror the image_item_data columns. The real_ columns take the item's current
     * height and width, and the helper_ columns take its temp center.
     */
    private static ContentValues toImageItemValues( ImageItem imageItem ) {
        ContentValues values = new ContentValues(12);

        values.put("notepad_page_id", imageItem.getPageId() );
        values.put("file_name", imageItem.getFileName() );
        values.put("original_height", imageItem.getOriginalHeight() );
        values.put("original_width", imageItem.getOriginalWidth());
        values.put("real_height", imageItem.getHeight());
        values.put("real_width", imageItem.getWidth());
        values.put("rotation_angle", imageItem.getRotationAngle());
        values.put("center_top", imageItem.getCenterTop());
        values.put("center_left", imageItem.getCenterLeft());
        values.put("helper_center_top", imageItem.getTempCenterTop());
        values.put("helper_center_left", imageItem.getTempCenterLeft());
        values.put("image_order", imageItem.getSortIndex() );

        return values;
    }

    /* package */ static void deleteImageItem(SQLiteDatabase db, ImageItem imageItem) {
        db.delete("image_item_data", "_id=?", new String[]{String.valueOf(imageItem.getId())});
    }

    /* package */ static String newImportedImageName(SQLiteDatabase db) {
        Cursor cursor = null;
        String baseName = "imported_image";
        try{
            cursor = db.rawQuery("SELECT _id FROM image_item_data ORDER BY _id desc limit 1", null);
            if( cursor.moveToFirst() ){
                int importedCount = cursor.getInt(0) + 1;
                return baseName + importedCount;
            }
        }finally {
            if( cursor != null ){
                cursor.close();
            }
        }
        return baseName;
    }

    /**
     * Returns the page's image items as a list that is empty when there are none. The query has no
     * ORDER BY, so callers that need display order must sort by the sort index themselves.
     */
    protected static List<ImageItem> getImageItems(SQLiteDatabase db, long notepadPageId) {
        List<ImageItem> imageItems = new ArrayList<>();
        Cursor cursor = null;
        String query = "SELECT * FROM image_item_data WHERE notepad_page_id=%d";
        String formattedQuery = String.format(Locale.ENGLISH, query, notepadPageId );

        try{
            cursor = db.rawQuery(formattedQuery, null);
            if( cursor.moveToFirst() ){
                do{
                    ImageItem item = readImageItem(cursor);
                    imageItems.add(item);
                }while( cursor.moveToNext() );
            }
        }finally {
            if( cursor != null ) {
                cursor.close();
            }
        }

        return imageItems;
    }

}
