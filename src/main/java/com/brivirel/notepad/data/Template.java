/*
 * Describes a template by name. The four- and five-argument constructors set color, colorVariant,
 * preview and the default flag, and the four-argument form copies color into colorVariant. The
 * three-argument constructor sets only description, featured flag and name, leaving the ints at 0
 * and isDefault false.
 */
package com.brivirel.notepad.data;

public class Template {
    private String name;
    private int color;
    private int colorVariant;
    private int preview;
    private boolean isDefault;

    private String description;
    private boolean isFeatured;

    /**
     * colorVariant equals color here, so getColorVariant returns the same resource as getColor for
     * templates built this way.
     */
    public Template(String name, int color, int preview, boolean isDefault) {
        this.name = name;
        this.color = color;
        this.colorVariant = color;
        this.preview = preview;
        this.isDefault = isDefault;
    }

    public Template(String name, int color, int colorVariant, int preview, boolean isDefault) {
        this.name = name;
        this.color = color;
        this.colorVariant = colorVariant;
        this.preview = preview;
        this.isDefault = isDefault;
    }

    /**
     * Leaves color, colorVariant and preview at 0, so callers reading them get no resource for
     * such templates.
     */
    public Template(String description, boolean featured, String name) {
        this.description = description;
        this.isFeatured = featured;
        this.name = name;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public int getColorVariant() {
        return colorVariant;
    }

    public int getColor() {
        return color;
    }

    public int getPreview() {
        return preview;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isFeatured() {
        return isFeatured;
    }
}
