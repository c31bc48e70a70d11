/*
 * Gives the rest of the app static access to NotepadDao that does not throw SQLException. Each
 * public operation takes the shared SQLiteDatabase from the DataInitializer singleton, runs one or
 * more DAO calls on it, logs any SQLException instead of throwing it, then calls closeDatabase, so
 * getDatabase and closeDatabase stay paired around each call. When the DAO throws, callers receive
 * the method's preset default, such as null, -1, false, 1 or an empty list, and cannot tell it
 * apart from a real result. The three schema methods at the top instead work on a database the
 * caller supplies.
 */
package com.brivirel.notepad.data.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.brivirel.notepad.data.DataInitializer;
import com.brivirel.notepad.data.entity.ImageItem;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.data.entity.NotepadPage;
import com.brivirel.notepad.data.entity.TextItem;
import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.sort.SortType;
import com.brivirel.notepad.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper for DAO: each operation opens the shared database, runs the DAO call,
 * logs SQL errors and closes the database again.
 */
public class NotepadRepository {

  /**
   * Unlike the rest of the class, uses the database it is given, never opens or closes the shared
   * one, and lets SQLException reach the caller.
   */
  public static void createTables(SQLiteDatabase db) {
    NotepadDao.createTables(db);
  }

  /**
   * Same contract as createTables, as is addCustomTemplateColumn below.
   */
  public static void addNotepadSizeColumns(SQLiteDatabase db) {
    NotepadDao.addNotepadSizeColumns(db);
  }

  public static void addCustomTemplateColumn(SQLiteDatabase db) {
    NotepadDao.addCustomTemplateColumn(db);
  }

  /////////////////////
  // Notepad details //
  /////////////////////

  public static void saveNotepad(Notepad data) {
    final DataInitializer initializer = DataInitializer.getInstance();
    // getDatabase is called outside the try, so an exception from opening the database is not
    // caught by these methods.
    final SQLiteDatabase db = initializer.getDatabase();
    try {
      NotepadDao.insertNotepad(db, data);
      // Needs the notepad inserted first; if insertNotepad throws, control jumps to the catch and
      // this call never runs.
      NotepadDao.setFirstPageId(db, data);
    } catch (SQLException e) {
      Logger.error("NotePadModel", e.getMessage(), e);
    }
    // Placed after the catch so it runs both on success and after a logged SQLException.
    initializer.closeDatabase();
  }

  public static void dropTrigger(String triggerName) {
    final DataInitializer initializer = DataInitializer.getInstance();
    final SQLiteDatabase db = initializer.getDatabase();
    try {
      NotepadDao.dropTrigger(db, triggerName);
    } catch (SQLException e) {
      Logger.error("NotePadModel", e.getMessage(), e);
    }
    initializer.closeDatabase();
  }

  public static void createNewNoteTrigger() {
    final DataInitializer initializer = DataInitializer.getInstance();
    final SQLiteDatabase db = initializer.getDatabase();
    try {
      NotepadDao.createNewNoteTrigger(db);
    } catch (SQLException e) {
      Logger.error("NotePadModel", e.getMessage(), e);
    }
    initializer.closeDatabase();
  }

  public static void updateNotepad(Notepad data) {
    final DataInitializer initializer = DataInitializer.getInstance();
    final SQLiteDatabase db = initializer.getDatabase();
    try {
      NotepadDao.updateNotepad(db, data);
    } catch (SQLException e) {
      Logger.error("NotePadModel", e.getMessage(), e);
    }
    initializer.closeDatabase();
  }

  /**
   * Reports nothing back, so a failed update is visible only in the log.
   */
  public static void setPasscode(long id, String passcode) {
    final DataInitializer initializer = DataInitializer.getInstance();
    final SQLiteDatabase db = initializer.getDatabase();
    try {
      NotepadDao.setPasscode(db, id, passcode);
    } catch (SQLException e) {
      Logger.error("NotePadModel", e.getMessage(), e);
    }
    initializer.closeDatabase();
  }

  public static boolean removePasscode(long id, String passcode) {
    // Stays false when the DAO throws, so a database error looks the same as the DAO refusing the
    // removal.
    boolean result = false;
    final DataInitializer initializer = DataInitializer.getInstance();
    final SQLiteDatabase db = initializer.getDatabase();
    try {
      result = NotepadDao.removePasscode(db, id, passcode);
    } catch (SQLException e) {
      Logger.error("NotePadModel", e.getMessage(), e);
    }
    initializer.closeDatabase();

    return result;
  }

  public static boolean checkPasscode(long id, String passcode) {
    // Stays false on an SQLException, so a database error is treated as a failed passcode check.
    boolean result = false;
    final DataInitializer initializer = DataInitializer.getInstance();
    final SQLiteDatabase db = initializer.getDatabase();
    try {
      result = NotepadDao.checkPasscode(db, id, passcode);
    } catch (SQLException e) {
      Logger.error("NotePadModel", e.getMessage(), e);
    }
    initializer.closeDatabase();

    return result;
  }

  public static void deleteNotepad(Notepad data) {
    final DataInitializer initializer = DataInitializer.getInstance();
    final SQLiteDatabase db = initializer.getDatabase();
    try {
      // Only the DAO delete runs here; this method removes nothing else itself.
      NotepadDao.deleteNotepad(db, data);
    } catch (SQLException e) {
      Logger.error("NotePadModel", e.getMessage(), e);
    }
    initializer.closeDatabase();
  }

  ///////////////////////////////////////
  // Pages, text items and image items //
  ///////////////////////////////////////

  //////////////////////
  // Pages management //
  //////////////////////

  public static void updatePage(NotepadPage data) {
    final DataInitializer initializer = DataInitializer.getInstance();
    final SQLiteDatabase db = initializer.getDatabase();
    try {
      NotepadDao.updatePage(db, data);
    } catch (SQLException e) {
      Logger.error("NotePadModel", e.getMessage(), e);
    }
    initializer.closeDatabase();
  }

  public static Notepad getNotepad(long id) {
    // Null when getNotepad throws; otherwise whatever the DAO returns for this id.
    Notepad result = null;
    final DataInitializer initializer = DataInitializer.getInstance();
    final SQLiteDatabase db = initializer.getDatabase();
    try {
      result = NotepadDao.getNotepad(db, id);
    } catch (SQLException e) {
      Logger.error("NotePadModel", e.getMessage(), e);
    }
    initializer.closeDatabase();
    return result;
  }

  public static Cursor getNotepadCursor(SortType sortType) {
    // Null if the query throws; otherwise the open cursor is handed to the caller, who must close
    // it.
    Cursor result = null;
    final DataInitializer initializer = DataInitializer.getInstance();
    final SQLiteDatabase db = initializer.getDatabase();
    try {
      result = NotepadDao.queryNotepads(db, sortType);
    } catch (SQLException e) {
      Logger.error("NotePadModel", e.getMessage(), e);
    }
    // Runs before the caller reads the returned cursor.
    initializer.closeDatabase();
    return result;
  }

  public static ArrayList<Notepad> getNotepads(SortType sortType, int maxSize) {
    final DataInitializer initializer = DataInitializer.getInstance();
    final SQLiteDatabase db = initializer.getDatabase();
    // maxSize is only the initial capacity; a negative value makes the ArrayList constructor throw
    // IllegalArgumentException before the try block.
    final ArrayList<Notepad> result = new ArrayList<>(maxSize);
    try {
      // Fills the list in place, so after an SQLException the caller gets whatever rows were added
      // before the failure, possibly none.
      NotepadDao.loadNotepads(db, sortType, maxSize, result);
    } catch (SQLException e) {
      Logger.error("NotePadModel", e.getMessage(), e);
    }
    initializer.closeDatabase();

    return result;
  }

  public static long insertEmptyPage(long notepadId) {
    // -1 is kept when the DAO throws; otherwise the caller gets insertEmptyPage's value.
    long result = -1;
    final DataInitializer initializer = DataInitializer.getInstance();
    final SQLiteDatabase db = initializer.getDatabase();
    try {
      result = NotepadDao.insertEmptyPage(db, notepadId);
    } catch (SQLException e) {
      Logger.error("NotePadModel", e.getMessage(), e);
    }
    initializer.closeDatabase();

    return result;
  }

  public static long insertPage(NotepadPage data) {
    // Same -1 default as insertEmptyPage.
    long result = -1;
    final DataInitializer initializer = DataInitializer.getInstance();
    final SQLiteDatabase db = initializer.getDatabase();
    try {
      result = NotepadDao.insertPage(db, data);
    } catch (SQLException e) {
      Logger.error("NotePadModel", e.getMessage(), e);
    }
    initializer.closeDatabase();

    return result;
  }

  public static NotepadPage getPage(long notepadId, long pageId) {
    // Null when the lookup throws.
    NotepadPage result = null;
    final DataInitializer initializer = DataInitializer.getInstance();
    final SQLiteDatabase db = initializer.getDatabase();
    try {
      result = NotepadDao.getPage(db, notepadId, pageId);
    } catch (SQLException e) {
      Logger.error("NotePadModel", e.getMessage(), e);
    }
    initializer.closeDatabase();
    return result;
  }

  public static ArrayList<NotepadPage> getPages(long notepadId) {
    // Reads all rows itself, unlike getPagesCursor, so the caller gets plain objects and no cursor
    // to manage.
    ArrayList<NotepadPage> result = new ArrayList<>();
    Cursor cursor = null;
    final DataInitializer initializer = DataInitializer.getInstance();
    final SQLiteDatabase db = initializer.getDatabase();
    try {
      cursor = NotepadDao.queryPages(db, notepadId);
    } catch (SQLException e) {
      Logger.error("NotePadModel", e.getMessage(), e);
    }
    // A null cursor, from a failed query, or an empty one, where moveToFirst returns false, both
    // yield an empty list.
    if (cursor != null && cursor.moveToFirst()) {
      do {
        // readPage sits outside the try, so an exception from it is not caught here.
        result.add(NotepadDao.readPage(cursor));
      } while (cursor.moveToNext());
    }
    // The cursor is closed before closeDatabase is called, so all reading happens while the
    // database is still open.
    if (cursor != null) {
      cursor.close();
    }
    initializer.closeDatabase();
    return result;
  }

  public static Cursor getPagesCursor(long notepadId) {
    // Same cursor contract as getNotepadCursor: null on error, otherwise the caller closes it.
    Cursor result = null;
    final DataInitializer initializer = DataInitializer.getInstance();
    final SQLiteDatabase db = initializer.getDatabase();
    try {
      result = NotepadDao.queryPages(db, notepadId);
    } catch (SQLException e) {
      Logger.error("NotePadModel", e.getMessage(), e);
    }
    initializer.closeDatabase();
    return result;
  }

  public static void setActivePage(long notepadId, long pageId) {
    final DataInitializer initializer = DataInitializer.getInstance();
    final SQLiteDatabase db = initializer.getDatabase();
    try {
      // No result is returned, so the caller cannot tell whether the active page was stored.
      NotepadDao.setActivePage(db, notepadId, pageId);
    } catch (SQLException e) {
      Logger.error("NotePadModel", e.getMessage(), e);
    }
    initializer.closeDatabase();
  }

  public static NotepadPage getActivePage(long notepadId) {
    // Null when the DAO throws.
    NotepadPage result = null;
    final DataInitializer initializer = DataInitializer.getInstance();
    final SQLiteDatabase db = initializer.getDatabase();
    try {
      result = NotepadDao.getActivePage(db, notepadId);
    } catch (SQLException e) {
      Logger.error("NotePadModel", e.getMessage(), e);
    }
    initializer.closeDatabase();
    return result;
  }

  public static int countPages(long notepadId) {
    // Defaults to 1, so a failed count reads as a single page rather than zero.
    int result = 1;
    final DataInitializer initializer = DataInitializer.getInstance();
    final SQLiteDatabase db = initializer.getDatabase();
    try {
      result = NotepadDao.countPages(db, notepadId);
    } catch (SQLException e) {
      Logger.error("NotePadModel", e.getMessage(), e);
    }
    initializer.closeDatabase();
    return result;
  }

  public static int countPagesUpTo(long notepadId, long lastPageId) {
    // Same default of 1 as countPages when the DAO throws.
    int result = 1;
    final DataInitializer initializer = DataInitializer.getInstance();
    final SQLiteDatabase db = initializer.getDatabase();
    try {
      result = NotepadDao.countPagesUpTo(db, notepadId, lastPageId);
    } catch (SQLException e) {
      Logger.error("NotePadModel", e.getMessage(), e);
    }
    initializer.closeDatabase();
    return result;
  }

  ///////////////////
  // Text sections //
  ///////////////////

  public static List<TextItem> getTextItems(long pageId) {
    // This empty list is replaced by the DAO's list and is returned only if getTextItems throws.
    List<TextItem> result = new ArrayList<>();
    final DataInitializer initializer = DataInitializer.getInstance();
    final SQLiteDatabase db = initializer.getDatabase();
    try {
      result = NotepadDao.getTextItems(db, pageId);
    } catch (SQLException e) {
      // Logs without a message, unlike the notepad and page methods above.
      Logger.error("NotePadModel", e);
    }
    initializer.closeDatabase();
    return result;
  }

  public static void saveTextItems(long pageId, List<TextItem> data) {
    final DataInitializer initializer = DataInitializer.getInstance();
    final SQLiteDatabase db = initializer.getDatabase();
    try {
      NotepadDao.saveTextItems(db, pageId, data);
    } catch (SQLException e) {
      Logger.error("NotePadModel", e);
    }
    initializer.closeDatabase();
  }

  public static void insertTextItems(long pageId, List<TextItem> data) {
    final DataInitializer initializer = DataInitializer.getInstance();
    final SQLiteDatabase db = initializer.getDatabase();
    try {
      NotepadDao.insertTextItems(db, pageId, data);
    } catch (SQLException e) {
      Logger.error("NotePadModel", e);
    }
    initializer.closeDatabase();
  }

  ///////////////////
  // Image section //
  ///////////////////

  public static List<ImageItem> getEntries(long pageId) {
    // Same pattern as getTextItems: the empty list survives only when getImageItems throws.
    List<ImageItem> result = new ArrayList<>();
    final DataInitializer initializer = DataInitializer.getInstance();
    final SQLiteDatabase db = initializer.getDatabase();
    try {
      result = NotepadDao.getImageItems(db, pageId);
    } catch (SQLException e) {
      Logger.error("NotePadModel", e);
    }
    initializer.closeDatabase();
    return result;
  }

  public static void updateEntry(ImageItem data) {
    final DataInitializer initializer = DataInitializer.getInstance();
    final SQLiteDatabase db = initializer.getDatabase();
    try {
      NotepadDao.updateImageItem(db, data);
    } catch (SQLException e) {
      Logger.error("NotePadModel", e);
    }
    initializer.closeDatabase();
  }

  public static void importImage(ImageItem data) {
    final DataInitializer initializer = DataInitializer.getInstance();
    final SQLiteDatabase db = initializer.getDatabase();
    try {
      // The row is inserted first because the new id names the file; the id is also written back
      // onto the caller's object.
      final long id = NotepadDao.insertImageItem(db, data);
      data.setId(id);

      // For id 42 the file becomes imported42.png; the source is the item's current file name from
      // getFileName.
      final File importedFile = FileUtils.renameFile(data.getFileName(), "imported" + id + ".png");
      // A null result leaves the row with its original file name, since the update below is
      // skipped.
      if (importedFile != null) {
        data.setFileName(importedFile.getAbsolutePath());
        // Second write stores the absolute path of the renamed file, which could not be known at
        // insert time.
        NotepadDao.updateImageItem(db, data);
      }
    } catch (SQLException e) {
      // An SQLException from either DAO call lands here; if the second write failed, the file has
      // already been renamed.
      Logger.error("NotePadModel", e);
    }
    initializer.closeDatabase();
  }

  public static void deleteEntry(ImageItem data) {
    final DataInitializer initializer = DataInitializer.getInstance();
    final SQLiteDatabase db = initializer.getDatabase();
    try {
      // Removes only through the DAO; this method does not touch the image file on disk.
      NotepadDao.deleteImageItem(db, data);
    } catch (SQLException e) {
      Logger.error("NotePadModel", e);
    }
    initializer.closeDatabase();
  }

  public static String newImportedImageName() {
    // Null on an SQLException; otherwise the name built by the DAO.
    String result = null;
    final DataInitializer initializer = DataInitializer.getInstance();
    final SQLiteDatabase db = initializer.getDatabase();
    try {
      result = NotepadDao.newImportedImageName(db);
    } catch (SQLException e) {
      Logger.error("NotePadModel", e);
    }
    initializer.closeDatabase();
    return result;
  }
}
