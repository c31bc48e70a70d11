/*
 * Holds one image placed on a page: its ids, file name, sort index, original and current size,
 * rotation, a centre point, a second pair of centre values, a delete mark and a linked texture
 * number. getBounds builds the image's rectangle from the current centre and size. equals and
 * hashCode depend only on the id, so items are matched by id no matter where they sit or how big
 * they are.
 */
package com.brivirel.notepad.data.entity;

import android.graphics.RectF;

import com.brivirel.notepad.util.Rotation;

public class ImageItem {

    private long mId;
    private long mPageId;

    private String mFileName;

    private int mSortIndex;

    private float mOriginalHeight;
    private float mOriginalWidth;

    private float mHeight;
    private float mWidth;

    private float mRotationAngle;

    private Rotation mRotation;

    private boolean mMarkedForDelete;

    /**
     * Starts at -1 in the constructor. It is stored and printed only, and never used in any
     * calculation here.
     */
    private int mLinkedTexture;

    /**
     * One rectangle reused by every getBounds call, so asking for bounds does not allocate a new
     * object each time.
     */
    private RectF mBoundsCache;

    private float mCenterTop;
    private float mCenterLeft;

    /**
     * These are stored separately from mCenterTop and mCenterLeft, and getBounds never reads them.
     */
    private float mTempCenterTop;
    private float mTempCenterLeft;

    /**
     * Sort index and linked texture also start at -1. Original size, size, angle and centre start at 0.
     */
    public ImageItem() {
        mId = -1;
        mPageId = -1;
        mSortIndex = -1;
        mRotation = Rotation.ROTATION_0;
        mLinkedTexture = -1;
        mBoundsCache = new RectF();
    }

    /**
     * Centres the current width and height on the centre point. For example, centre left 100 and
     * top 50 with width 40 and height 20 give left 80, top 40, right 120 and bottom 60. The
     * rotation fields are ignored. The same RectF is returned and overwritten on every call, so a
     * caller that keeps it will see it change after the next call.
     */
    public RectF getBounds() {
        mBoundsCache.set(
                mCenterLeft - mWidth / 2, mCenterTop - mHeight / 2,
                mCenterLeft + mWidth / 2, mCenterTop + mHeight / 2);

        return mBoundsCache;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public long getPageId() {
        return mPageId;
    }

    public void setPageId(long pageId) {
        this.mPageId = pageId;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public float getOriginalHeight() {
        return mOriginalHeight;
    }

    public void setOriginalHeight(float originalHeight) {
        this.mOriginalHeight = originalHeight;
    }

    public float getOriginalWidth() {
        return mOriginalWidth;
    }

    public void setOriginalWidth(float originalWidth) {
        this.mOriginalWidth = originalWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    public void setHeight(float height) {
        this.mHeight = height;
    }

    public float getWidth() {
        return mWidth;
    }

    public void setWidth(float width) {
        this.mWidth = width;
    }

    public int getLinkedTexture() {
        return mLinkedTexture;
    }

    public void setLinkedTexture(int linkedTexture) {
        this.mLinkedTexture = linkedTexture;
    }

    public boolean isMarkedForDelete() {
        return mMarkedForDelete;
    }

    public void setMarkedForDelete(boolean markedForDelete) {
        this.mMarkedForDelete = markedForDelete;
    }

    public float getRotationAngle() {
        return mRotationAngle;
    }

    public void setRotationAngle(float rotationAngle) {
        this.mRotationAngle = rotationAngle;
    }

    public Rotation getRotation() {
        return mRotation;
    }

    public void setRotation(Rotation rotation) {
        this.mRotation = rotation;
    }

    public float getCenterTop() {
        return mCenterTop;
    }

    public void setCenterTop(float centerTop) {
        this.mCenterTop = centerTop;
    }

    public float getCenterLeft() {
        return mCenterLeft;
    }

    public void setCenterLeft(float centerLeft) {
        this.mCenterLeft = centerLeft;
    }

    public float getTempCenterTop() {
        return mTempCenterTop;
    }

    public void setTempCenterTop(float tempCenterTop) {
        this.mTempCenterTop = tempCenterTop;
    }

    public float getTempCenterLeft() {
        return mTempCenterLeft;
    }

    public void setTempCenterLeft(float tempCenterLeft) {
        this.mTempCenterLeft = tempCenterLeft;
    }

    public int getSortIndex() {
        return mSortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.mSortIndex = sortIndex;
    }

    /**
     * Only mId is compared, so two items that both still have the default id -1 count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImageItem imageItem = (ImageItem) o;

        if (mId != imageItem.mId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the upper 32 bits of the long id onto the lower 32 with XOR, which matches equals
        // comparing only the id. For id -1 the two halves cancel out and the hash is 0.
        return (int) (mId ^ (mId >>> 32));
    }

    @Override
    public String toString() {
        // Sizes, rotation, page id and sort index are left out of this text.
        return "ImageItem{" +
                "mId=" + mId +
                ", mFileName='" + mFileName + '\'' +
                ", markedForDelete=" + mMarkedForDelete +
                ", mLinkedTexture=" + mLinkedTexture +
                ", mCenterTop=" + mCenterTop +
                ", mCenterLeft=" + mCenterLeft +
                ", mTempCenterTop=" + mTempCenterTop +
                ", mTempCenterLeft=" + mTempCenterLeft +
                '}';
    }
}
