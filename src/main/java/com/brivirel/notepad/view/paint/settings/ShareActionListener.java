/*
 * Callback that is told which ShareAction the user picked, or that the popup is opening.
 */
package com.brivirel.notepad.view.paint.settings;

public interface ShareActionListener {

    void onActionSelected(ShareAction action);

}
