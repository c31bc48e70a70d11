/*
 * Represents one text box on a page: its ids, its text, its TextAttributes and a Rect for its
 * position and size. Each method that changes text, attributes, bounds, size or position calls
 * notifyListener, which tells a weakly held TextItemListener. Attribute changes reach that
 * listener only after setAttributes has made this item the attributes' owner. The item can be
 * written to and restored from a Parcel, including its attributes and bounds.
 */
package com.brivirel.notepad.data.entity;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivirel.notepad.NotepadApplication;
import com.brivirel.notepad.R;

import java.lang.ref.WeakReference;

public class TextItem implements Parcelable {

    private long id = -1;

    private long pageId = -1;

    private String text;

    private TextAttributes attributes = new TextAttributes();

    private Rect bounds;

    /**
     * Held weakly, so this item does not keep the listener alive. When the listener has been
     * collected, notifications are silently skipped.
     */
    private WeakReference<TextItemListener> listener = new WeakReference<TextItemListener>(null);

    /**
     * Reads in the same order as writeToParcel. The owner is not set on the restored attributes,
     * so their setters do not notify this item.
     */
    TextItem(Parcel source) {
        id = source.readLong();
        pageId = source.readLong();
        text = source.readString();
        attributes = source.readParcelable(TextAttributes.class.getClassLoader());
        bounds = source.readParcelable(Rect.class.getClassLoader());
    }

    /**
     * Copies the given attributes and bounds so the caller's objects are not shared. These copies,
     * like the default attributes, have no owner set.
     */
    public TextItem(String text, TextAttributes textAttributes, Rect bounds) {
        this.text = text;
        if (textAttributes != null) {
            this.attributes = new TextAttributes(textAttributes);
        }
        if (bounds != null) {
            this.bounds = new Rect(bounds);
        } else {
            // The float dimension is truncated to an int. The default rectangle has left 0 and
            // right -1, so its width() is -1, and its height is the resource value; for example,
            // 40 gives a 40-high box.
            final int defaultHeight = (int) NotepadApplication.getInstance().getResources().getDimension(R.dimen.text_item_default_height);
            this.bounds = new Rect(0, 0, -1, defaultHeight);
        }
    }

    public TextItem() {
        this("", null, null);
    }

    public TextItem(TextAttributes textAttributes) {
        this("", textAttributes, null);
    }

    public String getText() {
        return text;
    }

    public void setText(final String text) {
        this.text = text;
        notifyListener();
    }

    public TextAttributes getAttributes() {
        return attributes;
    }

    /**
     * Stores the given object itself rather than a copy, unlike the constructor, and makes this
     * item its owner so later attribute changes are reported.
     */
    public void setAttributes(final TextAttributes attributes) {
        this.attributes = attributes;
        this.attributes.setOwner(this);
        notifyListener();
    }

    /**
     * Keeps the caller's Rect itself, so later setSize or setPosition calls change that same
     * object.
     */
    public void setBounds(final Rect bounds) {
        this.bounds = bounds;
        notifyListener();
    }

    /**
     * Keeps left and top where they are. For example, left 10 and top 20 with size 100 by 50 give
     * right 110 and bottom 70.
     */
    public void setSize(final int width, final int height) {
        bounds.right = bounds.left + width;
        bounds.bottom = bounds.top + height;
        notifyListener();
    }

    @Override
    public String toString() {
        return "TextItem: text = " + text + bounds;
    }

    /**
     * offsetTo moves the rectangle but keeps its width and height.
     */
    public void setPosition(final int left, final int top) {
        bounds.offsetTo(left, top);
        notifyListener();
    }

    public int getLeft() {
        return bounds.left;
    }

    public int getTop() {
        return bounds.top;
    }

    public int getRight() {
        return bounds.right;
    }

    public int getBottom() {
        return bounds.bottom;
    }

    public int getWidth() {
        return bounds.width();
    }

    public int getHeight() {
        return bounds.height();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPageId() {
        return pageId;
    }

    public void setPageId(long pageId) {
        this.pageId = pageId;
    }

    /**
     * Package-private so that TextAttributes can report its own changes through this item.
     */
    void notifyListener() {
        final TextItemListener listener = this.listener.get();
        if (listener != null) {
            listener.onItemChanged(this);
        }
    }

    /* Parcelable stuff */

	@Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel destination, final int flags) {
        destination.writeLong(id);
        destination.writeLong(pageId);
        destination.writeString(text);
        destination.writeParcelable(attributes, flags);
        // Bounds are written with flags 0 rather than the flags passed in.
        destination.writeParcelable(bounds, 0);
    }

    public static final Creator<TextItem> CREATOR = new TextItemCreator();

}
