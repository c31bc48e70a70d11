package com.brivirel.notepad.data.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivirel.notepad.NotepadApplication;
import com.brivirel.notepad.data.Template;
import com.brivirel.notepad.data.TemplateRegistry;
import com.brivirel.notepad.data.provider.NotepadFileProvider;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.util.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.Random;

/**
 * A notepad record that is both Parcelable and Serializable. An id or firstPage of -1 means no
 * value has been assigned yet. The static random field is not serialized.
 */
public class Notepad implements Parcelable, Serializable {

    private static Random random = new Random();

    private long id;

    private String name;

    private boolean pinEnabled;

    private int type;

    private long createdTime;

    private long modifiedTime;

    private long firstPage;

    private String thumbnail;

    private String snapshot;

    private String template;

    private int width;

    private int height;

    private boolean locked;

    public Notepad() {
        this(null, -1);
    }

    public Notepad(String name, Template template) {
        this(name, -1);
        // The template must not be null. Only its name is stored; resolveTemplate looks the
        // template up again later.
        this.template = template.getName();
    }

    /**
     * A new notepad starts with id and firstPage at -1 and with modified time equal to created
     * time. Width and height come from the device content size at the moment of construction.
     */
    public Notepad(String name, int type) {
        id = -1;
        this.name = name;
        this.type = type;
        //set current time
        createdTime = System.currentTimeMillis();
        modifiedTime = createdTime;
        firstPage = -1;
        thumbnail = null;
        snapshot = null;
        Point size = DeviceInfo.getInstance().getContentSize();
        width = size.x;
        height = size.y;
    }

    /**
     * @param id a unique id to the current notepad.
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return unique id to the current notepad.
     */
    public long getId() {
        return id;
    }

    /**
     * @param name a name of notepad.
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * @return name of notepad.
     */
    public String getName() {
        return name;
    }

    /**
     * @param pinEnabled specifies if given notepad will be lock using PIN.
     */
    public void setPinEnabled(boolean pinEnabled) {
        this.pinEnabled = pinEnabled;
    }

    /**
     * @return true if given notepad will be lock using PIN
     */
    public boolean isPinEnabled() {
        return pinEnabled;
    }

    /**
     * @param firstPageId a first page id of the notepad.
     */
    public void setFirstPage(long firstPageId) {
        this.firstPage = firstPageId;
    }

    /**
     * @return a first page id of the notepad.
     */
    public long getFirstPage() {
        return firstPage;
    }

    /**
     * @param thumbnail a thumbnail name value for the first page of current notepad.
     */
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * @return a thumbnail name value for the first page of current notepad.
     */
    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * @param snapshot a snapshot name value for the first page of current notepad.
     */
    public void setSnapshot(String snapshot) {
        this.snapshot = snapshot;
    }

    /**
     * @param createdTime creation time of current notepad.
     */
    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * @return creation time of current notepad.
     */
    public long getCreatedTime() {
        return createdTime;
    }

    /**
     * @param modifiedTime modification time of current notepad.
     */
    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    /**
     * @return modification time of current notepad.
     */
    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getTemplate() {
        return template;
    }

    /**
     * Looks the template up by its stored name in TemplateRegistry, so the result depends on what
     * the registry holds at call time.
     */
    public Template resolveTemplate() {
        return TemplateRegistry.findTemplate(template);
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * @param notepadId a unique id of the notepad.
     * @return A {@link StringBuilder} holding absolute directory path that should contain all
     * files related to given notepad identifier.
     */
    public static StringBuilder getNoteDirectory(long notepadId) {
        // Returns a fresh builder that ends with a separator, so callers can append file names
        // directly. For id 7 the path ends with "/note_7/".
        StringBuilder dir = new StringBuilder();
        dir.append(NotepadApplication.getInstance().getExternalFilesDir(null).getAbsolutePath())
                .append(File.separator).append("note_").append(notepadId).append(File.separator);
        return dir;
    }

    /**
     * @param notepadId a unique id of the notepad.
     * @return A {@link StringBuilder} holding absolute directory path that should contain all
     * files related to given notepad identifier.
     */
    public static StringBuilder getFreeNoteDirectory(long notepadId) {
        // Inserts ".free" right after the first "notepad" in the path. For example,
        // ".../notepad/files/note_7/" becomes ".../notepad.free/files/note_7/". Later occurrences
        // are left unchanged.
        final StringBuilder dir = getNoteDirectory(notepadId);
        final int index = dir.indexOf("notepad");
        dir.insert(index + "notepad".length(), ".free");
        return dir;
    }

    /**
     * @param notepadId a unique id of the notepad.
     * @param pageId    a unique id of the page.
     * @return A String holding absolute directory path that should contain all
     * files related to given pageId of notepad identified by notepadId.
     */
    public static String getPageDirectory(long notepadId, long pageId) {
        // The note directory plus "page_<pageId>/". For note 7 and page 3 the path ends with
        // "/note_7/page_3/".
        StringBuilder dir = new StringBuilder();
        dir.append(Notepad.getNoteDirectory(notepadId));
        dir.append("page_").append(pageId).append(File.separator);
        return dir.toString();
    }

    public static String getImportedDirectory(long noteId, long pageId) {
        final StringBuilder directory = new StringBuilder(getPageDirectory(noteId, pageId));
        directory.append(File.separator).append("imported").append(File.separator);
        return directory.toString();
    }

    /**
     * @param notepadId a unique id of the notepad.
     * @param pageId    a unique id of the page.
     * @return A String holding absolute directory path that should contain all
     * files related to given pageId of notepad identified by notepadId.
     */
    public static String getFreePageDirectory(long notepadId, long pageId) {
        // Same layout as getPageDirectory, but under the ".free" note directory.
        StringBuilder dir = new StringBuilder();
        dir.append(Notepad.getFreeNoteDirectory(notepadId));
        dir.append("page_").append(pageId).append(File.separator);
        return dir.toString();
    }

    public String getPageUri() {
        return buildPageUri(id, firstPage, thumbnail);
    }

    public static String buildPageUri(long noteId, long pageId, String thumbnail) {
        // With no thumbnail there is nothing to point at, so the result is null rather than a
        // path.
        if (thumbnail == null) {
            return null;
        }

        StringBuilder storagePath = new StringBuilder();
        storagePath.append("notepad:///").append(getNoteDirectory(noteId)).append("page_").append(
                pageId)
                .append(File.separator).append(thumbnail);
        return storagePath.toString();
    }

    /**
     * Creates URI of snapshot file based on page id value.
     *
     * @param pageId unique page identifier.
     */
    public static Uri createSnapshotUri(long noteId, long pageId) {
        // A relative path under "share" that is resolved by NotepadFileProvider. The name joins
        // the current time and a random int in 0..Integer.MAX_VALUE-1, so repeated calls for one
        // page give different names. For note 7 and page 3 it looks like
        // "share/note7/page3/snapshot_<millis><random>.png".
        final StringBuilder builder = new StringBuilder();
        builder.append("share").append(File.separator).append("note")
                .append(noteId).append(File.separator).append("page").append(pageId).append(File.separator)
                .append("snapshot_").append(System.currentTimeMillis()).append(random.nextInt(
                Integer.MAX_VALUE))
                .append(".png");
        return NotepadFileProvider.buildUri(builder.toString());
    }

    public static void deleteNoteFiles(final long noteId) {
        FileUtils.deleteAsync(Notepad.getNoteDirectory(noteId).toString());
    }

    public static Bitmap loadTemplateBitmap(long noteId) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A mutable bitmap can be drawn on after loading. BitmapFactory.decodeFile returns null
        // when the file is missing or cannot be decoded.
        options.inMutable = true;
        return BitmapFactory.decodeFile(
                Notepad.getNoteDirectory(noteId).append(getCustomTemplateName(noteId)).toString(),
                options);
    }

    /**
     * The name does not depend on noteId. Every notepad uses the same file name inside its own
     * directory.
     */
    public static String getCustomTemplateName(long noteId) {
        return new StringBuilder("template_custom").append(".png").toString();
    }

    public static String getCustomThumbnailName() {
        return new StringBuilder("template_thumbnail_custom").append(".png").toString();
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("id:").append(id).append(", ");
        builder.append("name:").append(name).append(", ");
        builder.append("pinEnable:").append(pinEnabled).append(", ");
        builder.append("firstPage:").append(firstPage).append(", ");
        builder.append("thumbnail:").append(thumbnail).append(", ");
        builder.append("snapshot:").append(snapshot).append(".");
        return builder.toString();
    }

    /* Parcelable section */

    public static final Creator<Notepad> CREATOR = new NotepadCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly. Booleans are written as one
        // byte, 1 or 0.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeByte(pinEnabled ? (byte) 1 : (byte) 0);
        dest.writeInt(type);
        dest.writeLong(createdTime);
        dest.writeLong(modifiedTime);
        dest.writeLong(firstPage);
        dest.writeString(thumbnail);
        dest.writeString(snapshot);
        dest.writeString(template);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeByte(locked ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in the same order writeToParcel writes them. A nonzero byte means true.
     */
    Notepad(Parcel source) {
        id = source.readLong();
        name = source.readString();
        pinEnabled = source.readByte() != 0;
        type = source.readInt();
        createdTime = source.readLong();
        modifiedTime = source.readLong();
        firstPage = source.readLong();
        thumbnail = source.readString();
        snapshot = source.readString();
        template = source.readString();
        width = source.readInt();
        height = source.readInt();
        locked = source.readByte() != 0;
    }
}
