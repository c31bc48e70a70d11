/*
 * Connects the color/size panel to the tool header bar. Size changes set the bar's size index,
 * color changes set the pen or marker color for the current tool, and both then reapply the bar's
 * tool data. A custom-color request closes all tools.
 */
package com.brivirel.notepad.view.toolbar;

class ToolHeaderColorListener implements ColorSizeChangeListener {

    final ToolHeaderBar toolHeaderBar;

    ToolHeaderColorListener(ToolHeaderBar toolHeaderBar) {
        this.toolHeaderBar = toolHeaderBar;
    }

    public void onSizeChanged(int newSize) {
        toolHeaderBar.setCurrentSizeIndex(newSize);
        toolHeaderBar.applyToolBarData();
    }

    public void onColorChanged(int color) {
        // Only PEN and MARKER store the color; for any other tool the color is dropped, but the
        // tool data is still reapplied.
        switch (toolHeaderBar.toolBarData.getToolType()) {
            case PEN:
                toolHeaderBar.toolBarData.setPenColor(color);
                break;

            case MARKER:
                toolHeaderBar.toolBarData.setMarkerColor(color);
                break;
        }
        toolHeaderBar.applyToolBarData();
    }

    public void onCustomColorRequested() {
        toolHeaderBar.closeAllTools();
    }
}
