/*
 * Holds the style, text size, font, colour, line spacing and gravity for a TextItem, each with a
 * default. Every setter calls notifyOwner, so the change reaches the owning TextItem and then its
 * listener. Parcelling writes the font as its id, and FontLoader turns the id back into a Font
 * when it is read.
 */
package com.brivirel.notepad.data.entity;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;

import com.brivirel.notepad.view.textsettings.Font;
import com.brivirel.notepad.view.textsettings.FontLoader;

public class TextAttributes implements Parcelable {

    /**
     * Stays null until TextItem.setAttributes links it. Until then, the setters change values but
     * notify no one.
     */
    private TextItem owner;

    private int style = -1;

    private float textSize = 18.0F;

    private Font font = FontLoader.getDefaultFont();

    private int color = Color.BLACK;

    private int lineSpacing = 3;

    private int gravity = Gravity.TOP;

    public TextAttributes() {
    }

    /**
     * Reads in the same order as writeToParcel. The font is looked up again by id, so it depends
     * on FontLoader knowing that id.
     */
    TextAttributes(Parcel source) {
        style = source.readInt();
        textSize = source.readFloat();
        font = FontLoader.getFont(source.readString());
        color = source.readInt();
        lineSpacing = source.readInt();
        gravity = source.readInt();
    }

    /**
     * Style is not copied and keeps its default of -1. The owner is not copied either, so the copy
     * notifies nobody until setOwner is called.
     */
    public TextAttributes(TextAttributes source) {
        textSize = source.getTextSize();
        font = source.getFont();
        color = source.getColor();
        lineSpacing = source.getLineSpacing();
        gravity = source.getGravity();
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        notifyOwner();
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
        notifyOwner();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        notifyOwner();
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
        notifyOwner();
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        notifyOwner();
    }

    /**
     * Package-private TextItem.notifyListener is the only link back to the owning item.
     */
    private void notifyOwner() {
        if (owner != null) {
            owner.notifyListener();
        }
    }

    void setOwner(final TextItem owner) {
        this.owner = owner;
    }

    /* Parcelable stuff */

	@Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeInt(style);
        parcel.writeFloat(textSize);
        // The font must not be null here, because its id is what gets written.
        parcel.writeString(font.getId());
        parcel.writeInt(color);
        parcel.writeInt(lineSpacing);
        parcel.writeInt(gravity);
    }

    public static final Creator<TextAttributes> CREATOR = new TextAttributesCreator();
}
