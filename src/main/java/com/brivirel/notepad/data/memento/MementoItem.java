/*
 * Base class for undo history entries. Each entry has a layer type, a string identifier and a
 * backing file in a cache directory that subclasses use for save and load. The identifier doubles
 * as the file name, which ties an entry to its file. The file is built lazily on the first getFile
 * call, which also creates the cache directory if needed.
 */
package com.brivirel.notepad.data.memento;

import android.os.SystemClock;

import com.brivirel.notepad.NotepadApplication;
import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.editor.ElementType;
import com.brivirel.notepad.util.FileUtils;

import java.io.File;

/**
 * Data structure to keep information about some changes.
 */
public abstract class MementoItem {

    /**
     * Resolved once when the class loads; if that throws, the field stays null, and items built
     * without a directory resolve the path again in createFile.
     */
    private static String cacheDirPath = null;

    static {
        try {
            cacheDirPath = getCacheDirPath();
        } catch (final Exception ignore) {
            cacheDirPath = null;
        }
    }

    protected final ElementType layerMode;

    protected final String identifier;

    private File file;

    private String directory;

    protected MementoItem(ElementType layerMode) {
        this(layerMode, null);
    }

    protected MementoItem(ElementType layerMode, String identifier) {
        this(layerMode, identifier, cacheDirPath);
    }

    /**
     * directory may be null when the class-level path could not be resolved; createFile then fills
     * it in.
     */
    protected MementoItem(ElementType layerType, String identifier, String directory) {
        layerMode = layerType;
        if (identifier != null) {
            this.identifier = identifier;
        } else {
            // Both clock values are joined as decimal text with no separator; for example, 12345
            // and 678 give the identifier 12345678.
            long perfCount = SystemClock.elapsedRealtime();
            long millCount = System.currentTimeMillis();
            this.identifier = "" + perfCount + millCount;
        }
        this.directory = directory;
    }

    protected File getFile() {
        if (file == null) {
            createFile();
        }
        return file;
    }

    /**
     * The default cache directory is created even when a custom directory is set. Any failure is
     * logged and leaves file null, so getFile can return null.
     */
    private void createFile() {
        try {
            File dir = new File(getCacheDirPath());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (directory == null) {
                directory = getCacheDirPath();
            }
            this.file = new File(directory, identifier);
        } catch (Exception e) {
            Logger.error(getClass(), e);
        }
    }

    public ElementType getLayerMode() {
        return layerMode;
    }

    public boolean isInMemory() {
        return false;
    }


    public boolean isReleasable() {
        return false;
    }

    /**
     * To use as key
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Replace file with another in new directory
     */
    public void setDirectory(String newDir) {
        try {
            file = new File(newDir, getFile().getName());
        } catch (Exception e) {
            Logger.error(getClass(), e);
        }
    }

    public abstract void save();

    public abstract void load();

    public void release() {
        // deliberately do nothing
    }

    /**
     * Hands the whole cache path to FileUtils.deleteAsync; if the path cannot be resolved, that is
     * logged as a warning.
     */
    public static void clearCache() {
        try {
            FileUtils.deleteAsync(getCacheDirPath());
        } catch (final Exception exception) {
            Logger.warn(MementoItem.class, exception);
        }
    }

    /**
     * Throws if the application instance or its external cache directory is null; every caller
     * shown wraps this in a catch.
     */
    private static String getCacheDirPath() {
        return NotepadApplication
                .getInstance()
                .getExternalCacheDir()
                .getAbsolutePath();
    }
}
