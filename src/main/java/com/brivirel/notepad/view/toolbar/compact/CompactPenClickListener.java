/*
 * Handles taps on the compact header's single tool icon. It reapplies the stored tool type in
 * PAINT mode. For tagged taps it opens the tool popup at the icon if the tool has not changed, or
 * hides popups if it has. It always selects the icon.
 */
package com.brivirel.notepad.view.toolbar.compact;

import android.view.View;

import com.brivirel.notepad.editor.ElementType;

class CompactPenClickListener implements View.OnClickListener {

    final CompactToolHeaderBar headerBar;

    CompactPenClickListener(final CompactToolHeaderBar bar) {
        headerBar = bar;
    }

    @Override
    public void onClick(final View view) {
        headerBar.setToolType(headerBar.toolBarData.getToolType());
        headerBar.setLayerMode(ElementType.PAINT);

        boolean needToShow = headerBar.isTagged(view);
        if (needToShow) {
            if (!headerBar.isToolChanged()) {
                headerBar.showToolPopup(headerBar.toolIconView);
            } else {
                headerBar.hidePopups();
            }
        }

        headerBar.selectTool(headerBar.getPenView());
    }
}
