/*
 * Value type that pairs a font id with a display name and a Typeface, plus a mutable selected flag
 * used by the picker list. Equality and hash code depend on the id alone. Two Fonts with the same
 * id therefore match, whatever their name, typeface or selection.
 */
package com.brivirel.notepad.view.textsettings;

import android.graphics.Typeface;

public class Font {
    /**
     * This is the same string as ID_SANS_SERIF, so the default font resolves to the sans-serif
     * entry.
     */
    public static final String ID_DEFAULT = "system_sans_serif";
    public static final String ID_SANS_SERIF = "system_sans_serif";
    public static final String ID_SERIF = "system_serif";
    public static final String ID_MONOSPACE = "system_monospace";
    public static final String ID_SYSTEM_DEFAULT = "system_default";

    private String name;
    private String id;
    private Typeface typeface;

    /**
     * This flag is not part of equals or hashCode. The picker rewrites it for every list item on
     * each selection update.
     */
    private boolean selected;

    public Font(String id, String name, Typeface typeface) {
        this.id = id;
        this.name = name;
        this.typeface = typeface;
    }

    public String getName() {
        return name;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public String getId() {
        return id;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Font other = (Font) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }

}
