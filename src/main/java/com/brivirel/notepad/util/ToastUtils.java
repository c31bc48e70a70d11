/*
 * Shows long toasts with a custom view: a white, size-18 Roboto TextView on the shape_toast
 * background instead of the default toast layout.
 */
package com.brivirel.notepad.util;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

import com.brivirel.notepad.R;
import com.brivirel.notepad.device.RobotoTypefaces;

public class ToastUtils {

	public static synchronized void showToast(Context context, String txt) {
		Toast toast = Toast.makeText(context, txt, Toast.LENGTH_LONG);
		TextView view = new TextView(context);

		view.setBackgroundColor(Color.DKGRAY);
		// The drawable replaces the dark gray background set on the line before.
		view.setBackgroundResource(R.drawable.shape_toast);
		view.setTextColor(Color.WHITE);
		view.setTextSize(18);
		view.setTypeface(RobotoTypefaces.getInstance().roboto);
		view.setPadding(10, 10, 10, 10);
		view.setText(txt);

		toast.setView(view);
		toast.show();
	}

	/**
	 * Resolves the resource text and shows it through the same custom toast.
	 */
	public static synchronized void showToastResource (Context context, int resId) {
			showToast(context, context.getResources().getText(resId).toString());
	}
}
