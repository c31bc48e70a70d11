/*
 * Shows a splash screen for two seconds while preparing app state, then opens the notepad grid and
 * finishes. Setup happens only when this activity is the task root; otherwise the activity
 * finishes at once. Setup clears the drawing tool settings, records the first launch date, and
 * preloads thumbnails of up to 20 notepads into the image cache. In free builds it also requests
 * an interstitial config, which SplashAdCallback and SplashErrorCallback handle. The delayed
 * SplashLaunchTask does the hand-off, and onBackPressed cancels it.
 */
package com.brivirel.notepad.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;

import com.amazon.android.Kiwi;
import com.brivirel.appmessages.AppMessagesManager;
import com.brivirel.notepad.R;
import com.brivirel.notepad.activity.billing.BillingActivity;
import com.brivirel.notepad.data.database.NotepadRepository;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.device.BuildConfig;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.hero.HeroWidgetUtil;
import com.brivirel.notepad.preferences.AppPreferences;
import com.brivirel.notepad.xternal.ExtensionManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.List;

public class ActivitySplash
        extends BillingActivity {

    private Handler handler;
    private AppPreferences preferences;
    private ImageLoader imageLoader;
    /**
     * One instance per activity, so onBackPressed can remove exactly the callback that onCreate
     * posted.
     */
    private final Runnable launchRunnable = new SplashLaunchTask(ActivitySplash.this);

    private void onCreateActivitySplash(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When another activity sits below this one in the task, the splash closes without any
        // setup.
        if (!isTaskRoot()) {
            finish();
        } else {
            setContentView(R.layout.activity_splash);

            preferences = AppPreferences.getInstance();
            preferences.clearDrawingToolSettings();
            if (preferences.consumeFirstStart(false)) {
                AppPreferences.getInstance().setFirstLaunchDate(System.currentTimeMillis());
            }

            HeroWidgetUtil.getInstance().initAmazonWidget();

            imageLoader = ImageLoader.getInstance();

            // A failure while reading notepads or queueing images ends the splash instead of
            // scheduling the launch.
            try {
                preloadThumbnails();
            } catch (Exception e) {
                Logger.error(getClass(), e);
                finish();
                return;
            }

            handler = new Handler();
            // Two seconds after creation SplashLaunchTask opens the grid, unless onBackPressed
            // removes it first.
            handler.postDelayed(launchRunnable, 2000);

            ExtensionManager.onActivityCreate(ActivitySplash.this);
            AppMessagesManager.disableMessages();

            requestInterstitialConfig();
        }
    }

    private void onResumeActivitySplash() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Removing the pending launch keeps the grid from opening after the user has backed out of
        // the splash.
        handler.removeCallbacks(launchRunnable);
        super.onBackPressed();
    }

    /** Preloads thumbnails of the first notepads into the image cache. */
    private void preloadThumbnails() {
        // Asks the repository for 20 notepads in the saved sort order.
        List<Notepad> notepads = NotepadRepository.getNotepads(preferences.getSortType(), 20);
        for (Notepad notepad : notepads) {
            // Only notepads that have both a thumbnail and a page URI are queued; each image is
            // decoded at the device's thumbnail size with a null listener, so it only fills the
            // cache.
            if (notepad.getThumbnail() != null) {
                String thumbUri = notepad.getPageUri();
                if (thumbUri != null) {
                    Point size = DeviceInfo.getInstance().getThumbSize();
                    ImageSize targetSize = new ImageSize(size.x, size.y);
                    imageLoader.loadImage(thumbUri, targetSize, null);
                }
            }
        }
    }

    private void requestInterstitialConfig() {
        // Only free builds request the config; a response goes to SplashAdCallback and an error to
        // SplashErrorCallback.
        if (BuildConfig.isFree) {
            getSettings().requestConfig("ActivitySplash", new SplashAdCallback(ActivitySplash.this),
                    new SplashErrorCallback(ActivitySplash.this));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Same as the other activities: Kiwi sees the result first.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        onCreateActivitySplash(savedInstanceState);
        Kiwi.onCreate(this, true);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog result = Kiwi.onCreateDialog(this, id);
        return result != null ? result : super.onCreateDialog(id);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        Dialog result = Kiwi.onCreateDialog(this, id);
        return result != null ? result : super.onCreateDialog(id, args);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Kiwi.onDestroy(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Kiwi.onPause(this);
    }

    @Override
    public void onResume() {
        // onResumeActivitySplash runs the base onResume before Kiwi is told.
        onResumeActivitySplash();
        Kiwi.onResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Kiwi.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Kiwi.onStop(this);
    }
}
