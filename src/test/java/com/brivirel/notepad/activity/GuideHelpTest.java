/*
 * Tests the welcome guide, the grid's first-start launch of it, and the help and more screen:
 * which page file the web view is given for a locale, how its web-view client routes special links
 * to activities, and how HelpManager builds asset and local page paths. Each test builds
 * activities against the Robolectric application and reads results through shadows. Some checks
 * depend on steps in a set order within a test, such as two grid launches or a More click before a
 * Help click. After each test the default locale is put back and three singletons are dropped, so
 * no test sees another's locale or cached instances.
 */
package com.brivirel.notepad.activity;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.brivirel.help.HelpManager;
import com.brivirel.help.HelpNameGenerator;
import com.brivirel.notepad.R;
import com.brivirel.notepad.data.DataInitializer;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.preferences.AppPreferences;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test runs in a fresh Robolectric application, but static fields and the JVM default locale
 * carry over between tests unless the After method resets them.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideHelpTest {

    /**
     * Base URL of the bundled help pages; tests append a page name such as help_en.html to get the
     * expected URL.
     */
    private static final String ASSETS = "file:///android_asset/help/amazon_full/";
    /**
     * Captured when the test instance is created, before any test changes it, so the After method
     * can restore it after the German-locale test.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocaleAndDropSingletons() {
        Locale.setDefault(locale);
        // Nulling each class's static instance field makes the next access create a new one, so a
        // later test does not start with an earlier test's preferences, device data or initializer
        // state.
        for (Class<?> c : new Class<?>[]{AppPreferences.class, DeviceInfo.class, DataInitializer.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
    }

    private static String loaded(ActivityHelpMore help) {
        // This is the URL last handed to the web view through its shadow, not a page that has
        // finished loading.
        return shadowOf(help.mWebView).getLastLoadedUrl();
    }

    @Test
    public void guideSwipesWithItsIndicatorAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityGuide guide = Robolectric.buildActivity(ActivityGuide.class,
                new Intent(app, ActivityGuide.class).putExtra("first_start", true)).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
        CirclePageIndicator indicator = (CirclePageIndicator) guide.findViewById(R.id.pager_indicator);
        Button close = (Button) guide.findViewById(R.id.close_btn);
        // On the first page the close button reads as skip.
        assertEquals(app.getString(R.string.skip), close.getText().toString());

        // Steps from page 1 to the last page with smooth scrolling off, so every page change
        // happens at once.
        int last = pager.getAdapter().getCount() - 1;
        for (int page = 1; page <= last; page++) {
            pager.setCurrentItem(page, false);
            // The indicator's private mCurrentPage must follow the pager on every step; a mismatch
            // means the indicator is no longer tied to the pager.
            assertEquals(page, (int) ReflectionHelpers.<Integer>getField(indicator, "mCurrentPage"));
        }
        // Only once the last page is reached does the button change its text from skip to close.
        assertEquals(app.getString(R.string.close), close.getText().toString());
        close.performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void theGridShowsTheGuideOnTheFirstStartOnly() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(ActivityNotePadGrid.class).setup();
        // The first grid launch starts ActivityGuide with first_start set to true.
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityGuide.class.getName(), guide.getComponent().getClassName());
        assertTrue(guide.getBooleanExtra("first_start", false));
        // A second launch within the same test starts nothing, so the first launch has recorded
        // that the first start has already happened.
        Robolectric.buildActivity(ActivityNotePadGrid.class).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void helpAndMorePagesComeFromTheEnglishAssets() {
        ActivityHelpMore help = Robolectric.buildActivity(ActivityHelpMore.class).setup().get();
        // Help is shown first; the More button then switches to the more page, and the Help button
        // switches back.
        assertEquals(ASSETS + "help_en.html", loaded(help));
        help.mBtnMore.performClick();
        assertEquals(ASSETS + "more_en.html", loaded(help));
        help.mBtnHelp.performClick();
        assertEquals(ASSETS + "help_en.html", loaded(help));
    }

    @Test
    public void aLocalPageComesFirstAndAMissingLanguageFallsBackToEnglish() throws Exception {
        // No German page is bundled, so the help page falls back to the English asset.
        Locale.setDefault(Locale.GERMAN);
        ActivityHelpMore help = Robolectric.buildActivity(ActivityHelpMore.class).setup().get();
        assertEquals(ASSETS + "help_en.html", loaded(help));

        // A page written at the local path for "de" is preferred over the asset, so the More click
        // then loads that file instead of more_en.html.
        File local = new File(HelpManager.getMoreLocalPath("de"));
        local.getParentFile().mkdirs();
        new FileWriter(local).append("<p>Mehr</p>").close();
        help.mBtnMore.performClick();
        assertEquals("file:///" + local.getPath(), loaded(help));
    }

    @Test
    public void pageLinksOpenTheGuideTheStoreAndMail() {
        ActivityHelpMore help = Robolectric.buildActivity(ActivityHelpMore.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();

        // The welcomeguide: scheme is handled by the client, which returns true and starts
        // ActivityGuide instead of loading anything.
        assertTrue(help.webViewClient.shouldOverrideUrlLoading(help.mWebView, "welcomeguide:"));
        assertEquals(ActivityGuide.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A store link is handled by passing it on, unchanged, as ACTION_VIEW data.
        assertTrue(help.webViewClient.shouldOverrideUrlLoading(help.mWebView, "amzn://apps/android?s=brivirel"));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("amzn://apps/android?s=brivirel"), store.getData());

        // without an e-mail app the link is left to the page
        assertFalse(help.webViewClient.shouldOverrideUrlLoading(help.mWebView, "mailto:support@helpsite.example"));
        // Registering a resolver for ACTION_SEND with type message/rfc822 makes the package
        // manager report an installed mail app; before this, the same mailto link returns false.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mailApp);
        assertTrue(help.webViewClient.shouldOverrideUrlLoading(help.mWebView, "mailto:support@helpsite.example"));
        // The started intent wraps the send intent under EXTRA_INTENT. The subject is the app
        // name, and the recipient is the address after "mailto:".
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(ActivityHelpMore.getAppName(), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("support@helpsite.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Ordinary web links return false and are loaded by the web view itself.
        assertFalse(help.webViewClient.shouldOverrideUrlLoading(help.mWebView, "https://helpsite.example/faq"));
    }

    @Test
    public void pageNamesFollowTheLanguageUnderTheStorePath() {
        // Pages are kept in a folder named "Notepad", and their asset paths start with
        // "help/amazon_full/".
        HelpNameGenerator names = new HelpNameGenerator("Notepad", "help/amazon_full/");
        HelpManager.init(RuntimeEnvironment.getApplication(), names);
        // With SD use turned off, local pages are kept under the app's internal files directory.
        HelpManager.setUseSd(false);
        // The language tag is reduced to its lowercase language code: "pt_BR" gives help_pt.html,
        // "EN" gives more_en.html, and "pt-BR" with a hyphen also gives help_pt.html.
        assertEquals("help/amazon_full/help_pt.html", HelpManager.getHelpAssetPath("pt_BR"));
        assertEquals("help/amazon_full/more_en.html", HelpManager.getMoreAssetPath("EN"));
        File internal = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Notepad/help_pt.html");
        assertEquals(internal.getPath(), HelpManager.getHelpLocalPath("pt-BR"));
    }
}
