/*
 * Runs once the font popup is laid out and compares screen positions. If the arrow's bottom is
 * more than half the anchor's height from the anchor's top, the arrow's height becomes the popup's
 * top margin. The popup is refreshed either way.
 */
package com.brivirel.notepad.view.textsettings;

import android.graphics.Rect;

import com.brivirel.notepad.util.ViewUtils;

class FontPopupLayoutTask implements Runnable {
    final FontPickPopup popup;

    FontPopupLayoutTask(FontPickPopup popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        Rect arrowRect = ViewUtils.getScreenRect(popup.arrowBottom);
        Rect anchorRect = ViewUtils.getScreenRect(popup.anchorView);
        if (Math.abs(anchorRect.top - arrowRect.bottom) > popup.anchorView.getHeight() / 2) {
            popup.topMargin = Math.abs(arrowRect.top - arrowRect.bottom);
        }

        popup.updatePopup();
    }
}
