/*
 * Pairs a color resource with a drawable resource, a dark flag and a visible flag. The
 * three-argument constructor leaves visible at true.
 */
package com.brivirel.notepad.data;

public class ColorPreset {

    /**
     * Package-private, unlike the other fields, so classes in this package can read it without the
     * getter.
     */
    int colorRes;
    private int drawableRes;
    private boolean isDark;
    private boolean visible = true;

    public ColorPreset(int colorRes, int drawableRes, boolean isDark) {
        super();
        this.colorRes = colorRes;
        this.drawableRes = drawableRes;
        this.isDark = isDark;
    }

    public ColorPreset(int colorRes, int drawableRes, boolean isDark, boolean isVisible) {
        super();
        this.colorRes = colorRes;
        this.drawableRes = drawableRes;
        this.isDark = isDark;
        this.visible = isVisible;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getColorRes() {
        return this.colorRes;
    }

    public int getDrawableRes() {
        return this.drawableRes;
    }

    public boolean isDark() {
        return this.isDark;
    }

}
