/*
 * Receives the share target and the snapshot URIs of the pages that were checked when the picker
 * dialog submits.
 */
package com.brivirel.notepad.view;

import android.net.Uri;

import com.brivirel.notepad.activity.billing.ShareTarget;

import java.util.ArrayList;

public interface SelectionCallback {
	void onSelectionSubmitted(ShareTarget notepad, ArrayList<Uri> notepadPage);
}
