/*
 * Builds AlertDialogs from string resource ids; each button is added only when its listener is
 * non-null.
 */
package com.brivirel.notepad.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {

	public static AlertDialog createDialog(Context context, int titleResourseId, int messageResourceId,
										   int positiveResourceId, DialogInterface.OnClickListener positiveCallback,
										   int negativeResourceId, DialogInterface.OnClickListener negativeCallback)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleResourseId)
				.setMessage(messageResourceId);
		if (positiveCallback != null)
			builder.setPositiveButton(positiveResourceId, positiveCallback);
		if (negativeCallback != null)
			builder.setNegativeButton(negativeResourceId, negativeCallback);
		return builder.create();
	}

	/**
	 * Shows only an OK button that dismisses the dialog; the negative id -1 is never used, because
	 * its null listener keeps that button off.
	 */
	public static AlertDialog createOkDialog(Context context, int titleResourceId, int messageResourceId) {
		return createDialog(context, titleResourceId, messageResourceId, android.R.string.ok, new DismissClickListener(), -1, null);
	}

}
