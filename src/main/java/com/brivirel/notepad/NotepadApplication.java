package com.brivirel.notepad;

import android.app.Application;
import android.content.Context;

import com.a.b.a.p;
import com.brivirel.help.HelpManager;
import com.brivirel.notepad.activity.ActivityHelpMore;
import com.brivirel.notepad.activity.billing.AppMessages;
import com.brivirel.notepad.config.InterstitialConfLoader;
import com.brivirel.notepad.data.DataInitializer;
import com.brivirel.notepad.data.memento.MementoItem;
import com.brivirel.notepad.data.provider.NotepadFileProvider;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.analytics.AppHelpNameGenerator;
import com.brivirel.notepad.util.ExifImageDecoder;
import com.brivirel.notepad.xternal.ExtensionManager;
import com.brivirel.notepad.xternal.inter.InterstitialAdManager;
import com.b.a.d;
import com.e.a.b.d_2;
import com.e.a.b.f_2;
import com.e.a.b.g;
import com.e.a.b.h;
import com.e.a.b.j;
import com.facebook.FacebookSdk;

import java.util.ArrayList;

public class NotepadApplication extends Application {
    private static NotepadApplication instance;

    private InterstitialConfLoader preferences;

    private ArrayList<Long> noteIds;

	@Override
	public void onCreate() {
        // Loads AsyncTask on the main thread first, so its static handler binds to the main looper
        // before any background thread touches the class.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
		// Set before any other setup so that getInstance returns this object to code run during
		// initialization.
		instance = this;
		super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
		ExtensionManager.onApplicationCreate(this);
		d.a(this);
		DataInitializer.init(this);
        DeviceInfo.getInstance();
		noteIds = new ArrayList<Long>(10);

		preferences = new InterstitialConfLoader(p.a(this));

		com.google.android.gms.a.c.a((Context) this).a(R.xml.analytics);

		initComponents();
		InterstitialAdManager.single().onApplicationCreate();
		HelpManager.init(this, new AppHelpNameGenerator(ActivityHelpMore.getAppName(), ActivityHelpMore.getHelpPath()));
		HelpManager.setUseSd(true);

        d_2 options = new f_2().a(true).b(false).a();
        h config = new j(this).a().a(13).a(new ExifImageDecoder(false)).a((com.e.a.a.a.b_2) null).a(options).b();
        g loader = g.a();
        loader.a(config);
        loader.a(true);

        // The share directory and memento cache are cleared on every process start.
        NotepadFileProvider.clearShareDirectory();
        MementoItem.clearCache();
	}

	private void initComponents() {
		AppMessages.attachMessages(this);
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static synchronized NotepadApplication getInstance() {
		return instance;
	}

	/**
	 * The note id methods share the instance lock, so any thread may call them. Duplicate ids are
	 * kept.
	 */
	public synchronized void addNoteId(long id) {
		noteIds.add(Long.valueOf(id));
	}

	public synchronized void removeNoteId(long id) {
		// Removes only the first matching entry, so an id added twice needs two removals.
		noteIds.remove(Long.valueOf(id));
	}

	public synchronized boolean containsNoteId(long id) {
		return noteIds.contains(Long.valueOf(id));
	}

	public InterstitialConfLoader getPreferences() {
		return preferences;
	}
}
