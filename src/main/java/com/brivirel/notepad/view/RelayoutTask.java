/*
 * Deferred job that asks the sort panel to lay itself out and redraw once more.
 */
package com.brivirel.notepad.view;

class RelayoutTask implements Runnable {

	final SortOrderPanel panel;

	RelayoutTask(SortOrderPanel p) {
		panel = p;
	}

	@Override
	public void run() {
		panel.requestLayout();
		panel.invalidate();
	}

}
