package com.brivirel.notepad.view.toolbar.compact;

import com.brivirel.notepad.editor.ToolType;

class CompactToolTypeListener implements ToolTypeListener {

    final CompactToolHeaderBar header;

    CompactToolTypeListener(CompactToolHeaderBar header) {
        this.header = header;
    }

    @Override
    public void onToolTypeSelected(ToolType type) {
        // The shared icon stays selected. The header takes the new type and refreshes the popup
        // before updateToolIcon updates the icon and glow.
        header.toolIconView.setSelected(true);
        header.setToolType(type);
        header.refreshToolPopup();
        header.updateToolIcon();
    }
}
