/*
 * Describes one page of a notepad: its own id, its notepad's id, an active flag, generated
 * thumbnail and snapshot file names, and the name of its paint snapshot. applyMemento points a
 * memento at this page's directory and, for the paint layer, records the memento's identifier.
 * getPaintItem later rebuilds a PaintMementoItem from that name and the same directory. The page
 * can be written to and restored from a Parcel.
 */
package com.brivirel.notepad.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivirel.notepad.data.memento.MementoItem;
import com.brivirel.notepad.data.memento.PaintMementoItem;
import com.brivirel.notepad.data.memento.TextMementoItem;
import com.brivirel.notepad.device.Logger;

public class NotepadPage implements Parcelable {

	private long id;

	private long notepadId;

    private boolean active;

    private String thumbnailName;

    private String snapshotName;

    /**
     * Null means there is no paint snapshot. hasPaintSnapshot and getPaintItem both test for this.
     */
    private String paintSnapshot;

	public NotepadPage() {
        id = -1;
        notepadId = -1;
        active = false;
        thumbnailName = null;
        snapshotName = null;
        paintSnapshot = null;
    }

	/**
	 * @param id a unique id to the given page.
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @return a unique id to the given page.
	 */
	public long getId() {
		return id;
	}

    /**
     * @param id a unique id to the current notepad.
     */
    public void setNotepadId(long id) {
        notepadId = id;
    }

    /**
     * @return unique id to the current notepad.
     */
    public long getNotepadId() {
        return notepadId;
    }

    /**
     * @param thumbnail a thumbnail name value for the current page.
     */
    public void setThumbnailName(String thumbnail) {
        this.thumbnailName = thumbnail;
    }

    /**
     * @return a thumbnail name value for the current page.
     */
    public String getThumbnailName() {
        return thumbnailName;
    }

    /**
     * @param snapshot a snapshot name value for the current page.
     */
    public void setSnapshotName(String snapshot) {
        this.snapshotName = snapshot;
    }

    public String getSnapshotName() {
        return snapshotName;
    }

    /**
     * The directory comes from Notepad.getPageDirectory, giving note_<notepadId>/page_<id>/ under
     * the app's external files directory, so both ids should be set before this call. If setting
     * the directory throws, the error is only logged and the layer switch still runs. Only a PAINT
     * memento changes the page. TEXT is only logged, and other layer modes do nothing.
     */
    public void applyMemento(MementoItem item) {
        try {
            item.setDirectory(Notepad.getPageDirectory(notepadId, id));
        } catch (Exception e) {
            Logger.error(getClass(), e);
        }

        switch (item.getLayerMode()) {
            case PAINT:
                paintSnapshot = item.getIdentifier();
                break;
            case TEXT:
                handleTextMemento((TextMementoItem) item);
                break;
        }
    }

    private void handleTextMemento(TextMementoItem item) {
        Logger.debug(this, "handleSaveTextMementoItem: item = " + item);
    }

    public void setPaintSnapshot(String paintSnapshot) {
        this.paintSnapshot = paintSnapshot;
    }

    public String getPaintSnapshot() {
        return paintSnapshot;
    }

    /**
     * Returns null when no paint snapshot is recorded. Otherwise it builds a new PaintMementoItem
     * on every call, from the stored name and the page directory for the current ids.
     */
    public PaintMementoItem getPaintItem() {
        if (paintSnapshot == null) {
            return null;
        } else {
            return new PaintMementoItem(paintSnapshot, Notepad.getPageDirectory(notepadId, id));
        }
    }

    public boolean hasPaintSnapshot() {
        return paintSnapshot != null;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Both names use the same timestamp, so a thumbnail and its snapshot stay paired. For example,
     * a time of 1000 gives thumbnail_1000v2 and snapshot_1000v2. Two calls in the same millisecond
     * produce identical names.
     */
    public void generateFileNames() {
        final long timestamp = System.currentTimeMillis();
        thumbnailName = "thumbnail_" + timestamp + "v2";
        snapshotName = "snapshot_" + timestamp + "v2";
    }

    /**
     * The notepad id and the active flag are not included.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("id:").append(id).append(", ");
        builder.append("thumbnail:").append(thumbnailName).append(", ");
        builder.append("snapshot:").append(snapshotName).append(", ");
        builder.append("snapshotPaint:").append(paintSnapshot).append(".");
       return builder.toString();
    }

    /* Parcelable section */

    public static final Creator<NotepadPage> CREATOR = new NotepadPageCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor. The active flag is written as one
        // byte.
        dest.writeLong(id);
        dest.writeLong(notepadId);
        dest.writeByte(active ? (byte)1 : (byte)0);
        dest.writeString(thumbnailName);
        dest.writeString(snapshotName);
        dest.writeString(paintSnapshot);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A nonzero byte restores active
     * as true.
     */
    NotepadPage(Parcel source) {
        id = source.readLong();
        notepadId = source.readLong();
        active = source.readByte() != 0;
        thumbnailName = source.readString();
        snapshotName = source.readString();
        paintSnapshot = source.readString();
    }
}
