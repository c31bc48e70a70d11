/*
 * Application subclass that runs one-time process startup in onCreate and holds process-wide
 * state: a static instance for global access, an interstitial config loader built on a Volley
 * request queue, and a synchronized list of note ids. onCreate stores the instance before
 * super.onCreate and the SDK, analytics, messaging, ad and help setup calls, then configures the
 * image loader for memory-only caching with network downloads denied, and finally clears the share
 * directory and the memento cache.
 */
package com.brivirel.notepad;

import android.app.Application;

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
import com.android.volley.toolbox.Volley;
import com.b.a.d;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class NotepadApplication extends Application {
    private static NotepadApplication instance;

    private InterstitialConfLoader interstitialConfLoader;

    private ArrayList<Long> noteIds;

	@Override
	public void onCreate() {
        try {
            // Class.forName initializes AsyncTask on the main thread, where onCreate runs, so its
            // static state is set up from that thread.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
		// Set before everything else so getInstance already returns this object to code invoked
		// during the rest of startup.
		instance = this;
		super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
		ExtensionManager.onApplicationCreate(this);
		d.start(this);
		DataInitializer.init(this);
        DeviceInfo.getInstance();
		// 10 is only the initial capacity; the list grows as ids are added.
		noteIds = new ArrayList<Long>(10);

		interstitialConfLoader = new InterstitialConfLoader(Volley.newRequestQueue(this));

		GoogleAnalytics.getInstance(this).newTracker(R.xml.analytics);

		initComponents();
		InterstitialAdManager.single().onApplicationCreate();
		HelpManager.init(this, new AppHelpNameGenerator(ActivityHelpMore.getAppName(), ActivityHelpMore.getHelpPath()));
		HelpManager.setUseSd(true);

        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false).build();
        // With no disk cache and cacheOnDisk false, decoded images live only in a memory cache
        // capped at 13 percent of available app memory, holding one size per image.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).denyCacheImageMultipleSizesInMemory().memoryCacheSizePercentage(13).imageDecoder(new ExifImageDecoder(false)).diskCache(null).defaultDisplayImageOptions(options).build();
        ImageLoader loader = ImageLoader.getInstance();
        loader.init(config);
        // After this, only non-network image sources can load.
        loader.denyNetworkDownloads(true);

        NotepadFileProvider.clearShareDirectory();
        MementoItem.clearCache();
	}

	private void initComponents() {
		AppMessages.showMessages(this);
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static synchronized NotepadApplication getInstance() {
		return instance;
	}

	/**
	 * Ids are kept in a list, so adding the same id twice stores it twice, and removeNoteId then
	 * drops only one copy.
	 */
	public synchronized void addNoteId(long id) {
		noteIds.add(Long.valueOf(id));
	}

	public synchronized void removeNoteId(long id) {
		noteIds.remove(Long.valueOf(id));
	}

	public synchronized boolean containsNoteId(long id) {
		return noteIds.contains(Long.valueOf(id));
	}

	public InterstitialConfLoader getInterstitialConfLoader() {
		return interstitialConfLoader;
	}
}
