/*
 * Sets the font popup's height to the header height, plus the measured height of its list rows,
 * plus the arrow height and the margin. It then refreshes the popup so the new height takes
 * effect.
 */
package com.brivirel.notepad.view.textsettings;

class FontPopupHeightTask implements Runnable {
    final FontPickPopup popup;
    private int measuredHeight;

    FontPopupHeightTask(FontPickPopup popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        measuredHeight = popup.measureItemsHeight(popup.getListView(), 100);
        int totalHeight = popup.pickerHeight + measuredHeight + popup.arrowHeight;
        popup.setHeight(totalHeight + popup.margin);
        popup.updatePopup();
    }
}
