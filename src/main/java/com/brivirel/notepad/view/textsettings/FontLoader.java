package com.brivirel.notepad.view.textsettings;

import android.graphics.Typeface;

import com.brivirel.notepad.device.Logger;

import java.util.ArrayList;
import java.util.List;

public class FontLoader {
    private static List<Font> fonts = new ArrayList<Font>();

    /**
     * The default font is the sans serif one, because ID_DEFAULT and ID_SANS_SERIF hold the same
     * string.
     */
    public static Font getDefaultFont() {
        return getFont(Font.ID_DEFAULT);
    }

    /**
     * Returns the cached font for the id, creating and caching one of the four system fonts on
     * first request. Unknown ids fall back to the system default font.
     */
    public static Font getFont(String id) {
        Font font = findFont(id);

        if (font == null) {
            // load font
            if (Font.ID_SYSTEM_DEFAULT.equals(id)) {
                font = new Font(Font.ID_SYSTEM_DEFAULT, "System Default", Typeface.DEFAULT);
            } else if (Font.ID_MONOSPACE.equals(id)) {
                font = new Font(Font.ID_MONOSPACE, "Monospace", Typeface.MONOSPACE);
            } else if (Font.ID_SANS_SERIF.equals(id)) {
                font = new Font(Font.ID_SANS_SERIF, "Sans Serif", Typeface.SANS_SERIF);
            } else if (Font.ID_SERIF.equals(id)) {
                font = new Font(Font.ID_SERIF, "Serif", Typeface.SERIF);
            }

            if (font == null) {
                Logger.warn(FontLoader.class, "cannot load font for id = " + id + ", revert to default");

                // The fallback is created and cached on first use like any known font.
                font = getFont(Font.ID_SYSTEM_DEFAULT);
            } else {
                fonts.add(font);
            }
        }

        return font;
    }

    private static Font findFont(String id) {
        for (Font f : fonts) {
            if (f.getId().equals(id)) {
                return f;
            }
        }
        return null;
    }

}
