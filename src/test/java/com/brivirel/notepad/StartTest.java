/*
 * Drives the app's start path through Robolectric: the manifest's launcher activity, its splash
 * timer handing over to ActivityNotePadGrid, thumbnail preloading into the image loader's memory
 * cache, the home-screen widget tiles and their tap intents, thumbnail geometry derived from the
 * screen, and the session counter. Each test builds its activities fresh. AppPreferences,
 * DeviceInfo, HeroWidgetUtil and DataInitializer keep static instances, so they are cleared by
 * reflection before the class and after every test. Timed steps advance the paused main looper
 * rather than waiting, so the two-second splash delay can be checked on both sides of its
 * boundary.
 */
package com.brivirel.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;

import com.amazon.android.Kiwi;
import com.amazon.device.home.GroupedGridHeroWidget.GridEntry;
import com.amazon.device.home.HomeManager;
import com.brivirel.notepad.activity.ActivityNotePadGrid;
import com.brivirel.notepad.data.DataInitializer;
import com.brivirel.notepad.data.TemplateRegistry;
import com.brivirel.notepad.data.database.NotepadRepository;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.data.entity.NotepadPage;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.hero.HeroWidgetUtil;
import com.brivirel.notepad.hero.service.AmazonWidgetUpdateService;
import com.brivirel.notepad.preferences.AppPreferences;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Start jobs: launcher → splash → grid, thumbnail preload, home-screen widget, sessions. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The app's singletons outlive Robolectric's per-test application; drop them between tests. */
    @After
    public void tearDown() throws Exception {
        // Reuses the class-level reset so that the next test's getInstance calls cannot see
        // objects bound to this test's application.
        dropSingletons();
    }

    /**
     * Also runs once before any test, so instances left by an earlier test class in the same JVM
     * are cleared too.
     */
    @BeforeClass
    public static void dropSingletons() throws Exception {
        // Each listed class must declare a static field named exactly instance; otherwise
        // getDeclaredField throws NoSuchFieldException and the run fails.
        for (Class<?> c : new Class<?>[]{AppPreferences.class, DeviceInfo.class, HeroWidgetUtil.class, DataInitializer.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // The null receiver is allowed because the field is static; the second null clears the
            // stored instance.
            f.set(null, null);
        }
    }

    /** The activity the manifest names for MAIN/LAUNCHER, built from that intent. */
    private static ActivityController<? extends Activity> launcher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager resolves the MAIN/LAUNCHER entry, so a manifest change to the
        // launcher activity is picked up here without editing the test.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity. Passing the
        // intent makes getIntent() inside the activity return the launch intent, as on a real
        // launch.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    private static void idle(long ms) {
        // Advances the paused looper's clock by ms and runs only the tasks that fall due within
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void launchShowsSplashThenGridAfterTwoSeconds() throws Exception {
        // setup() runs create, start and resume.
        Activity splash = launcher().setup().get();
        assertTrue(shadowOf(splash).getDialogById(Kiwi.LICENSE_DIALOG_ID).isShowing());
        // The first launch date must already be stored by the time setup returns.
        long firstLaunch = AppPreferences.getInstance().getFirstLaunchDate();
        assertTrue(firstLaunch > 0);

        // At 1900 ms the two-second delay has not yet elapsed, so nothing may be started.
        idle(1900);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // After a further 200 ms (2100 ms in total), the delayed start of the grid has run.
        idle(200);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityNotePadGrid.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The grid consumes the first start, so a later launch keeps the stored date.
        Robolectric.buildActivity(ActivityNotePadGrid.class, next).setup();
        // A second launch after the grid has run must leave the stored first-launch date
        // unchanged.
        launcher().setup();
        assertEquals(firstLaunch, AppPreferences.getInstance().getFirstLaunchDate());
    }

    @Test
    public void backOnSplashCancelsTheGrid() throws Exception {
        Activity splash = launcher().setup().get();
        splash.onBackPressed();
        // 3000 ms is well past the splash delay, so a grid start that back had not cancelled would
        // have been recorded by now.
        idle(3000);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashOverExistingTaskClosesWithoutSetup() throws Exception {
        ActivityController<? extends Activity> controller = launcher();
        // Set before setup(), so onCreate already sees an activity that is not the task root.
        shadowOf(controller.get()).setIsTaskRoot(false);
        Activity splash = controller.setup().get();
        idle(3000);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // -1 shows the first-launch date was never written, because setup was skipped.
        assertEquals(-1, AppPreferences.getInstance().getFirstLaunchDate());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the device's own decoding, as the start command runs it
    public void splashRequestsThumbnailsAtThumbSize() throws Exception {
        // Builds one notepad whose first page names a thumbnail file, then writes a real 60x90 PNG
        // to the path that the page URI resolves to.
        Notepad notepad = new Notepad("thumbs", TemplateRegistry.getDefaultTemplate());
        NotepadRepository.saveNotepad(notepad);
        NotepadPage page = NotepadRepository.getPages(notepad.getId()).get(0);
        page.setThumbnailName("thumb.png");
        NotepadRepository.updatePage(page);
        String uri = Notepad.buildPageUri(notepad.getId(), notepad.getFirstPage(), "thumb.png");
        // buildPageUri yields a URI string; its path component is the file location on disk.
        File file = new File(Uri.parse(uri).getPath());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The launch alone must trigger the preload; nothing here asks for the image.
        launcher().setup();
        Point thumb = DeviceInfo.getInstance().getThumbSize();
        // The memory-cache key is the URI plus the target size, for example uri_240x389 for a
        // 240x389 thumb size.
        String key = uri + "_" + thumb.x + "x" + thumb.y;
        // Polls for up to 100 × 50 ms = 5 s because the decode finishes off the main thread.
        for (int i = 0; i < 100 && !MemoryCacheUtils.findCacheKeysForImageUri(uri, ImageLoader.getInstance().getMemoryCache()).contains(key); i++) {
            Thread.sleep(50);
        }
        // Exactly one key means the image was cached only at the thumb size and at no other size.
        assertEquals(List.of(key), MemoryCacheUtils.findCacheKeysForImageUri(uri, ImageLoader.getInstance().getMemoryCache()));
    }

    @Test
    public void widgetTilesFollowLastNotepadAndTapOpensGrid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        launcher().setup();
        // Right after the first launch no last notepad is stored, so the widget's first group
        // shows only the new-note tile.
        List<GridEntry> tiles = HomeManager.getInstance(app).getWidget().getGroups().get(0).getGridEntries();
        assertEquals(1, tiles.size());
        assertEquals("NEW_NOTE", tiles.get(0).getContentIntent().getData());

        AppPreferences.getInstance().setLastNotepadId(7);
        // handleIntent runs the widget update synchronously, so the tiles read on the next line
        // already reflect the stored last notepad.
        Robolectric.buildIntentService(AmazonWidgetUpdateService.class, new Intent()).create().handleIntent();
        tiles = HomeManager.getInstance(app).getWidget().getGroups().get(0).getGridEntries();
        assertEquals("NEW_NOTE", tiles.get(0).getContentIntent().getData());
        assertEquals("LATEST_NOTES", tiles.get(1).getContentIntent().getData());
        assertEquals("NEW_PAGE", tiles.get(2).getContentIntent().getData());
        assertEquals(app.getString(R.string.amazon_widget_text_new_page), tiles.get(2).getPrimaryText());
        // The new-page tile's thumbnail must point at a file that was actually written and is not
        // empty.
        assertTrue(new File(tiles.get(2).getThumbnail().getPath()).length() > 0);

        // Drains any activity already queued, so the next read returns only what the broadcast
        // started.
        shadowOf(app).getNextStartedActivity();
        app.sendBroadcast(tiles.get(1).getContentIntent().toIntent(app));
        // idle(0) runs tasks that are due now, which delivers the broadcast to its receiver.
        idle(0);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityNotePadGrid.class.getName(), opened.getComponent().getClassName());
        assertEquals("LATEST_NOTES", opened.getStringExtra("MODE"));
    }

    /** Content = portrait screen less one action bar (56dp); thumbnails a third of it each way. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-land-xhdpi")
    public void thumbSizeIsAThirdOfThePortraitContentArea() {
        // Worked numbers: 360x640 dp at xhdpi (2×) gives 720x1280, reported in portrait although
        // the qualifier says land.
        DeviceInfo info = DeviceInfo.getInstance();
        assertEquals(new Point(720, 1280), info.getSize());
        // The 56 dp action bar is 112 px at 2×, so the content height is 1280 − 112 = 1168.
        assertEquals(new Point(720, 1168), info.getContentSize());
        // 720 / 3 = 240 and 1168 / 3 = 389.33, which is truncated to 389.
        assertEquals(new Point(240, 389), info.getThumbSize());
    }

    @Test
    public void newSessionOnlyAfterGapOverThreeSeconds() throws Exception {
        ActivityController<? extends Activity> splash = launcher().setup();
        int sessions = AppPreferences.getInstance().getSessionsAfterLaunch();
        // An immediate pause and resume is a gap well under three seconds, so the counter must not
        // move.
        splash.pause().resume();
        assertEquals(sessions, AppPreferences.getInstance().getSessionsAfterLaunch());
        splash.pause();
        // 3100 ms is just over the three-second threshold, so the next resume counts as a new
        // session.
        Thread.sleep(3100);
        splash.resume();
        assertEquals(sessions + 1, AppPreferences.getInstance().getSessionsAfterLaunch());
    }
}
