/*
 * Lazily created singleton that loads the Roboto Light font from the app's assets once and shares
 * it through a final field.
 */
package com.brivirel.notepad.device;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.brivirel.notepad.NotepadApplication;

/**
 * Here can be saved only very common or base typefaces. Like Roboto-Light.
 */
public class RobotoTypefaces {

	private static RobotoTypefaces instance;

	public final Typeface roboto;

	private RobotoTypefaces(Context context) {
		AssetManager mgr = context.getAssets();
		this.roboto = Typeface.createFromAsset(mgr, "fonts/Roboto-Light.ttf");
	}

	/**
	 * Synchronized so concurrent first calls load the asset once; NotepadApplication must already
	 * exist.
	 */
	public static synchronized RobotoTypefaces getInstance() {
		if (instance == null) {
			instance = new RobotoTypefaces(NotepadApplication.getInstance());
		}

		return instance;
	}
}
