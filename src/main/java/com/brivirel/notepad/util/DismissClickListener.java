/*
 * Closes the dialog whose button was clicked; createOkDialog uses it for OK.
 */
package com.brivirel.notepad.util;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}
}
