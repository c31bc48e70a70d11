/*
 * Hosts the editor for one notepad, received as an intent extra, inside a drawer of page previews,
 * a page navigation panel and a tool header wrapped around an EditorFragment. Loader 0 supplies a
 * page cursor that feeds both the drawer adapter and the page-picker adapter. reloadCursor
 * refreshes it after saves and inserts. Moving to another page stores that page as the active page
 * in NotepadRepository and relaunches this activity, which reads the active page back to find its
 * position. A move to a page whose id the application reports through containsNoteId is parked as
 * a pending entity and replayed from onItemSaved once that id is saved. Each lifecycle override
 * runs its own steps first and then the matching Kiwi hook.
 */
package com.brivirel.notepad.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.print.PrintHelper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.brivirel.appmessages.AppMessagesManager;
import com.brivirel.notepad.NotepadApplication;
import com.brivirel.notepad.R;
import com.brivirel.notepad.activity.billing.BaseSnapshotActivity;
import com.brivirel.notepad.activity.billing.PageCursorAdapter;
import com.brivirel.notepad.activity.billing.PageSelectionAdapter;
import com.brivirel.notepad.activity.billing.PremiumChangedEvent;
import com.brivirel.notepad.activity.billing.ShareTarget;
import com.brivirel.notepad.activity.editor.LayersLoadedEvent;
import com.brivirel.notepad.activity.editor.EditorFragment;
import com.brivirel.notepad.analytics.FlurryLogger;
import com.brivirel.notepad.data.TemplateRegistry;
import com.brivirel.notepad.data.database.NotepadRepository;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.data.provider.GallerySnapshotProvider;
import com.brivirel.notepad.data.ref.EntityRef;
import com.brivirel.notepad.data.ref.ViewRef;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.hero.service.AmazonWidgetUpdateService;
import com.brivirel.notepad.model.NotepadHolder;
import com.brivirel.notepad.util.KeyboardHelper;
import com.brivirel.notepad.util.KeyboardListener;
import com.brivirel.notepad.util.Stubs;
import com.brivirel.notepad.util.ToastUtils;
import com.brivirel.notepad.util.ViewUtils;
import com.brivirel.notepad.view.ChooseMode;
import android.support.v4.widget.DrawerLayout;
import com.brivirel.notepad.view.NotepadPagePickerDialog;
import com.brivirel.notepad.view.PageDirection;
import com.brivirel.notepad.view.PageNavigationListener;
import com.brivirel.notepad.view.PageNavigationPanel;
import com.brivirel.notepad.view.SelectionCallback;
import com.brivirel.notepad.view.paint.settings.ShareActionListener;
import com.brivirel.notepad.view.textsettings.TextSettingsPanelMain;
import com.brivirel.notepad.view.toolbar.ToolHeaderBar;
import com.brivirel.notepad.xternal.inter.InterstitialAdManager;
import com.brivirel.notepad.xternal.inter.SessionUtil;
import com.brivirel.notepad.xternal.multiwindow.MultiWindowExtensionManager;
import com.brivirel.notepad.xternal.multiwindow.MultiWindowExtensionModule;

import java.io.Serializable;
import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * The loader callbacks use the raw type, so onLoadFinished receives an Object and casts it to
 * Cursor before handing it on.
 */
public class ActivityPaint extends BaseSnapshotActivity implements LoaderManager.LoaderCallbacks, PageNavigationListener {

    /**
     * Dialog id shared by onCreateDialog and onPrepareDialog for the page picker.
     */
    static final int PICK_PAGES_DIALOG = 100;

    /**
     * Static, so the time of the last accepted swipe, in uptime milliseconds, carries over to the
     * new instance that relaunchPaint starts.
     */
    private static long lastPageSwitchTime = 0L;

    /**
     * Read from the "notepad_entity" extra in onCreate and put back into the relaunch intent, so
     * every relaunched instance edits the same notepad.
     */
    Notepad notepad;

    private DeviceInfo deviceInfo;

    DrawerLayout drawerLayout;

    public ToolHeaderBar headerBar;
    private TextSettingsPanelMain textSettingsPanel;
    PageNavigationPanel pageNavigationPanel;

    private KeyboardHelper keyboardHelper;

    private ProgressBar progressSpinner;

    /**
     * Read by onPrepareDialog, which passes it to the picker and makes the picker single-choice
     * only for print.
     */
    ShareTarget shareMode;

    ListView pagesPreviewList;

    /**
     * One-based position of the open page. Adapter positions are this value minus one, while list
     * rows equal it because the list has a header row at 0. Page 3, for example, is adapter item 2
     * and list row 3.
     */
    int currentPageIndex;

    PageCursorAdapter pagesAdapter;
    private PageSelectionAdapter previewAdapter;

    private SelectionCallback pagePickerCallback = new PaintShareSelectionListener(this);

    /**
     * True only between onResume and onPause; onPageSwipe ignores swipes while it is false.
     */
    private boolean resumed = false;

    private ShareActionListener paintSettingsClickListener = new PaintSettingsListener(this);

    /**
     * Set when a LayersLoadedEvent arrives; swipes are ignored until then.
     */
    boolean listReady;

    {
        deviceInfo = DeviceInfo.getInstance();
    }

    private KeyboardListener keyboardListener = new PaintKeyboardListener(this);

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        onCursorLoaded(loader, (Cursor) cursor);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Marks the saved state so that onCreate can tell a restored instance from a fresh launch.
        outState.putBoolean("key_activity_retained", true);
    }

    private void onCreateActivityPaint(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        notepad = (Notepad) getIntent().getSerializableExtra("notepad_entity");

        // An instance recreated from saved state that carries the marker finishes at once without
        // building its views, so only fresh launches reach the setup below.
        if (savedInstanceState != null && savedInstanceState.getBoolean("key_activity_retained")) {

            finish();

        } else {
            setContentView(R.layout.activity_paint);

            keyboardHelper = new KeyboardHelper(this);
            progressSpinner = (ProgressBar) findViewById(R.id.progress_spinner);

            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawerLayout.setScrimColor(0);
            drawerLayout.setDrawerListener(new PaintDrawerListener(this));

            try {
                // Order matters here. setupPagesPreview creates the two adapters that
                // onCursorLoaded uses, and setupToolHeader sets headerBar before createFragment
                // hands it to the fragment. textSettingsPanel is likewise found before
                // setupFragment.
                setupPagesPreview();

                setupToolHeader();

                // Loader id 0 is the one reloadCursor looks up later; its results arrive in
                // onLoadFinished.
                getSupportLoaderManager().initLoader(0, null, this);

                textSettingsPanel = (TextSettingsPanelMain) findViewById(R.id.text_settings_panel);

                setupFragment();

            } catch (OutOfMemoryError e) {
                // Setup failures, including out-of-memory, are logged and the activity finishes,
                // as its views are only partly set up.
                Logger.error(ActivityPaint.class, e);
                finish();
            } catch (Exception e) {
                Logger.error(ActivityPaint.class, e);
                finish();
            }

            Intent startIntent = getIntent();

            // Check if MODE is NEW_PAGE
            if (!isFinishing() && startIntent.getStringExtra("MODE") != null
                    && startIntent.getStringExtra("MODE").equals("NEW_PAGE")) {

                // The delayed task runs only for a MODE extra of exactly "NEW_PAGE"; a missing
                // extra, or a setup that failed, is skipped.
                scheduleNewPage();
            }
        }
    }

    private void scheduleNewPage() {
        Handler handler = new Handler();
        // PaintNewPageTask runs 1500 ms after creation, on a Handler bound to the creating
        // thread's looper.
        handler.postDelayed(new PaintNewPageTask(this), 1500);
    }

    private void setSpinnerVisible(boolean visible) {
        progressSpinner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @SuppressWarnings("unused")
    public void onEvent(NotepadHolder notepadHolder) {
        if (notepadHolder != null) {
            headerBar.hidePopups();
        } else {
            // Smart Image
            Stubs.doNothing("Smart Image mode.");
            headerBar.hidePopups();
        }
    }

    private void onResumeActivityPaint() {
        super.onResume();
        try {
            // The listener is added here and removed in onPause, so it hears keyboard changes only
            // while the activity is in the foreground.
            keyboardHelper.addListener(keyboardListener);
            resumed = true;
            // Reloading on every resume picks up page changes made while the activity was away.
            reloadCursor();
            refreshOnResume();

        } catch (OutOfMemoryError e) {
            Logger.error(ActivityPaint.class, e);
        } catch (Exception e) {
            Logger.error(ActivityPaint.class, e);
        }

        // Init InterstitialAdManager and reset session state
        InterstitialAdManager.single().init(this);
        // The interstitial and multi-window setup sits outside the try block, so it runs even when
        // the reload above fails; onPause tears both down again.
        SessionUtil.unlockSession();
        InterstitialAdManager.single().requestLoad();

        MultiWindowExtensionModule multiWindowSupportModule = MultiWindowExtensionManager.getMultiWindowSupportModule();
        if (multiWindowSupportModule != null) {
            multiWindowSupportModule.init(this);
        }

        scheduleKeyboardHide();
    }

    private void scheduleKeyboardHide() {
        // The keyboard is hidden 500 ms after each resume.
        new Handler().postDelayed(new PaintKeyboardHideTask(this), 500L);
    }

    @Deprecated
    @SuppressWarnings("deprecation")
    private Dialog onCreateDialogActivityPaint(int id) {
        Dialog dialog;
        switch (id) {

            case PICK_PAGES_DIALOG:
                // The framework builds this once per id; onPrepareDialog refreshes its contents
                // before each showing.
                dialog = new NotepadPagePickerDialog(this, pagePickerCallback);
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Deprecated
    @SuppressWarnings("deprecation")
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case PICK_PAGES_DIALOG: {
                NotepadPagePickerDialog d = (NotepadPagePickerDialog) dialog;
                d.setNotepad(shareMode);
                d.setPageSelection(previewAdapter);
                // The picker works in adapter positions, so the open page is preselected at
                // currentPageIndex - 1.
                d.setSelectedPositions(new int[] { currentPageIndex - 1 });

                boolean isSingleChoose = (shareMode == ShareTarget.SM_PRINT);

                d.setChooseMode(isSingleChoose ? ChooseMode.SINGLE_CHOOSE : ChooseMode.MULTIPLE_CHOOSE);
                break;
            }
        }

        super.onPrepareDialog(id, dialog);
    }

    private void onActivityResultActivityPaint(int requestCode, int resultCode, Intent data) {
        // 115 is the request code that shareSnapshots uses for its chooser, so a return from
        // sharing raises an app event instead of going to the base class.
        if (requestCode == 115) {
            AppMessagesManager.onAppEvent();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onPauseActivityPaint() {
        // Cleared before anything else, so swipes that arrive during the pause are dropped.
        resumed = false;
        super.onPause();

        keyboardHelper.removeListener(keyboardListener);
        pageNavigationPanel.setVisibility(View.VISIBLE);


        InterstitialAdManager.single().onDestroy();

        // Start service to update the widget
        startService(new Intent(this, AmazonWidgetUpdateService.class));

        MultiWindowExtensionModule multiWindowSupportModule = MultiWindowExtensionManager.getMultiWindowSupportModule();
        if (multiWindowSupportModule != null) {
            multiWindowSupportModule.destroy();
        }
    }

    private void onStartActivityPaint() {
        super.onStart();
        // Registered from onStart to onStop, so the onEvent and onEventMainThread handlers receive
        // events only while the activity is started. EventBus calls the onEventMainThread handlers
        // on the main thread.
        EventBus.getDefault().register(this);
    }

    private void onStopActivityPaint() {
        // Unregistering comes before super.onStop, mirroring the order in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void onDestroyActivityPaint() {
        String metricValue;
        // Maps the orientation to a name for the orientation metric; any value other than the
        // three named ones is logged as undefined.
        switch (getResources().getConfiguration().orientation) {
        case Configuration.ORIENTATION_LANDSCAPE:
            metricValue = "ORIENTATION_LANDSCAPE";
            break;

        case Configuration.ORIENTATION_PORTRAIT:
            metricValue = "ORIENTATION_PORTRAIT";
            break;

        case Configuration.ORIENTATION_SQUARE:
            metricValue = "ORIENTATION_SQUARE";
            break;

        case Configuration.ORIENTATION_UNDEFINED:
        default:
            metricValue = "ORIENTATION_UNDEFINED";
            break;
        }

        FlurryLogger.logPopularOrientation(metricValue);

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Closes the right-hand page drawer on every configuration change this activity receives.
        drawerLayout.closeDrawer(Gravity.RIGHT);
        super.onConfigurationChanged(config);
    }

    private void setupPagesPreview() {
        ViewGroup.LayoutParams lp = ((ViewGroup) findViewById(R.id.drawer_menu)).getLayoutParams();

        // Example drawer width: a thumbnail width of 200 gives 150, a coefficient of 1.2 gives 180
        // (the compound assignment truncates back to int), and a padding of 8 on each side makes
        // the drawer 196 wide.
        int previewWidth = DeviceInfo.getInstance().getThumbSize().x * 3 / 4;
        TypedValue val = new TypedValue();
        getResources().getValue(R.dimen.pages_view_width_coeff, val, true);
        previewWidth *= val.getFloat();
        lp.width = previewWidth + (int) getResources().getDimension(R.dimen.pages_list_padding) * 2;

        pagesPreviewList = (ListView) findViewById(R.id.pages_preview);

        // The zero-height header and footer are not selectable and shift every list row by one,
        // which is why list rows equal currentPageIndex.
        View topPadding = new View(getApplicationContext());
        topPadding.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, 0));
        pagesPreviewList.addHeaderView(topPadding, null, false);

        View bottomPadding = new View(getApplicationContext());
        bottomPadding.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, 0));
        pagesPreviewList.addFooterView(bottomPadding, null, false);

        // Both adapters start without a cursor; onCursorLoaded later gives them the same cursor.
        previewAdapter = new PageSelectionAdapter(this, null, previewWidth, TemplateRegistry.findTemplate(notepad.getTemplate()), notepad);
        pagesAdapter = new PageCursorAdapter(this, null, previewWidth, TemplateRegistry.findTemplate(notepad.getTemplate()), notepad);
        pagesPreviewList.setAdapter(pagesAdapter);
        // Counting pages up to the repository's active page gives its one-based index. After
        // relaunchPaint, this is how the new instance finds the page that openPageWithAnimation
        // chose.
        currentPageIndex = NotepadRepository.countPagesUpTo(notepad.getId(), NotepadRepository.getActivePage(notepad.getId()).getId());

        pagesAdapter.setSelectedPosition(currentPageIndex - 1);

        pagesPreviewList.setOnItemClickListener(new PaintItemClickListener(this));

        pageNavigationPanel = (PageNavigationPanel) findViewById(R.id.page_navigation_panel);
        pageNavigationPanel.setListener(this);
        updatePageNavigation();
    }

    private void setupToolHeader() {

        headerBar = (ToolHeaderBar) findViewById(R.id.tool_header_bar);
        headerBar.setOnPaintSettingsClickListener(paintSettingsClickListener);
        headerBar.setSettingsVisibility(View.GONE);
    }

    private void setupFragment() {
        FragmentManager manager = getSupportFragmentManager();

        // An editor is added only when the frame is empty, so a fragment already in the frame is
        // kept and no second one is added.
        if (manager.findFragmentById(R.id.fragment_frame) == null) {
            FragmentTransaction transaction = manager.beginTransaction();

            transaction.replace(R.id.fragment_frame, createFragment());
            transaction.commit();
        }
    }

    final void refreshFragment() {
        EditorFragment fragment =
                (EditorFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_frame);

        // Requires an EditorFragment in the frame, because the result is used without a null
        // check.
        fragment.clearActiveLayer();
    }

    @Override
    public void onBackPressed() {
        // Saves the page with editing released before the back navigation closes the activity.
        setFragmentMode(true);
        Logger.debug("#Interstitial", "show onBackPressed()");
        InterstitialAdManager.single().registerEvent(InterstitialAdManager.EventToShowInterstitial.ComeBackFromPaint);
        super.onBackPressed();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LayersLoadedEvent event) {
        listReady = true;
    }

    @Override
    public void onPageSwipe(PageDirection direction) {
        // A swipe counts only while the activity is resumed and not finishing, and after the
        // layers have loaded.
        if (resumed && !isFinishing() && listReady) {
            long now = SystemClock.uptimeMillis();
            // getMemoryBudget supplies the minimum gap in milliseconds between accepted swipes,
            // and the branch below triples it. A budget of 300 becomes 900, and a swipe 500 ms
            // after the last accepted one is then dropped.
            long requiredDelay = deviceInfo.getMemoryBudget();

            if (deviceInfo.isKindleFire()) {
                requiredDelay *= 3; // three times bigger for Amazon devices
            }

            if (now - lastPageSwitchTime < requiredDelay) {
                return;
            }
            lastPageSwitchTime = SystemClock.uptimeMillis();

            // The target id comes from adapter position currentPageIndex - 2 for the previous page
            // and currentPageIndex for the next one, and stays -1 for a next swipe on the last
            // page. On page 4 (item 3), previous is item 2 and next is item 4.
            long pageId = -1;

            if (direction == PageDirection.PD_PREVIOUS) {
                pageId = pagesAdapter.getItemId(currentPageIndex - 2);
            } else if (direction == PageDirection.PD_NEXT && !pageNavigationPanel.isLastPage()) {
                pageId = pagesAdapter.getItemId(currentPageIndex);
            }

            NotepadApplication app = NotepadApplication.getInstance();

            // If the application reports this id, the swipe is stored as a ViewRef, with no move
            // yet, and onItemSaved replays it when that id is saved.
            if (app.containsNoteId(pageId)) {
                setPendingEntity(new ViewRef(pageId, direction));
            } else {
                switch (direction) {

                case PD_PREVIOUS:
                    if (currentPageIndex == 1) {
                        // nothing to do
                        // is first
                        break;
                    }

                    // The list row and adapter item move together: from page 4, row 3 is checked
                    // and adapter item 2 is opened.
                    currentPageIndex--;
                    pagesPreviewList.setItemChecked(currentPageIndex, true);
                    pagesPreviewList.setSelection(currentPageIndex);

                    pageId = pagesAdapter.getItemId(currentPageIndex - 1);
                    openPageWithAnimation(pageId, R.animator.slide_in_right, R.animator.slide_out_right);
                    break;

                case PD_NEXT:
                    if (pageNavigationPanel.isLastPage()) {
                        // A panel index beyond the adapter's page count stops the swipe without
                        // inserting a page.
                        if (pageNavigationPanel.getCurrentPageIndex() > pagesAdapter.getCount()) {
                            break;
                        } else {
                            EditorFragment fragment = (EditorFragment) getSupportFragmentManager()
                                    .findFragmentById(R.id.fragment_frame);

                            // A new page is appended only when the current editor has pending
                            // state; otherwise a toast is shown and nothing moves.
                            if (!fragment.hasPendingState()) {
                                ToastUtils.showToastResource(getApplicationContext(), R.string.can_not_skip_empty_page);
                                return;
                            }

                            // The inserted page's id is the one opened below. reloadCursor
                            // refreshes the lists, and the index is advanced here by hand to point
                            // at the new page.
                            pageId = NotepadRepository.insertEmptyPage(notepad.getId());
                            reloadCursor();

                            currentPageIndex++;

                            pagesPreviewList.setItemChecked(currentPageIndex, true);
                            pagesPreviewList.setSelection(currentPageIndex);
                        }
                    } else {
                        currentPageIndex++;
                        pagesPreviewList.setItemChecked(currentPageIndex, true);
                        pagesPreviewList.setSelection(currentPageIndex);

                        pageId = pagesAdapter.getItemId(currentPageIndex - 1);
                    }

                    openPageWithAnimation(pageId, R.animator.slide_in_left, R.animator.slide_out_left);
                    break;
                }
            }
        }
    }

    void openPage(long id) {
        openPageWithAnimation(id, R.animator.slide_in_left, R.animator.slide_out_left);
    }

    /**
     * If the application reports the id, the open is deferred as an EntityRef until onItemSaved
     * sees that id saved. Otherwise the current page is saved, the target becomes the repository's
     * active page and the activity restarts on it.
     */
    private void openPageWithAnimation(long id, int inAnimation, int outAnimation) {
        NotepadApplication app = NotepadApplication.getInstance();
        if (app.containsNoteId(id)) {
            setPendingEntity(new EntityRef(id));
        } else {
            setFragmentMode(true);
            NotepadRepository.setActivePage(notepad.getId(), id);
            relaunchPaint();
        }
    }

    final void setFragmentMode(boolean isNotepadSaving) {
        try {
            EditorFragment fr = (EditorFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
            // With true, editing is released first and the save runs with false; with false, there
            // is no release and the save runs with true. Failures, including out-of-memory, are
            // only logged.
            if (isNotepadSaving) {
                fr.releaseEditing();
            }

            fr.saveInBackground(!isNotepadSaving);

        } catch (OutOfMemoryError e) {
            Logger.error(ActivityPaint.class, e);
        } catch (Exception e) {
            Logger.error(ActivityPaint.class, e);
        }
    }

    private void relaunchPaint() {
        Intent intent = new Intent(this, ActivityPaint.class);
        intent.putExtra("notepad_entity", (Serializable) notepad);
        // CLEAR_TOP together with finish makes the new instance replace this one, carrying the
        // same notepad extra.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private EditorFragment createFragment() {
        EditorFragment fr = new EditorFragment();
        // The fragment gets the notepad id and shares headerBar, the text settings panel and the
        // keyboard helper with this activity. All of these must already be set, which the setup
        // order in onCreate provides.
        fr.setActivePageId(notepad.getId());
        fr.setToolHeaderBar(headerBar);
        fr.setTextSettingsPanel(textSettingsPanel);
        fr.attachKeyboardHelper(keyboardHelper);
        fr.setListener(new PaintToolbarListener(this));

        return fr;
    }

    private void updatePageNavigation() {
        // The panel receives the one-based index and the adapter's page count, for example page 3
        // of 5.
        pageNavigationPanel.setPage(currentPageIndex, pagesAdapter.getCount());
    }

    @Override
    protected void onItemSaved(long id) {
        // The lists are refreshed after every save, whether or not a move is pending.
        reloadCursor();

        EntityRef pendingEntity = getPendingEntity();
        // Only a save of the pending id releases it; saves of other ids leave it waiting.
        if (pendingEntity != null && pendingEntity.entityId == id) {
            clearPendingEntity();

            if (pendingEntity instanceof ViewRef) {
                ViewRef swipe = (ViewRef) pendingEntity;
                // The parked swipe already passed the throttle, so its replay is not held to it.
                lastPageSwitchTime = 0;
                onPageSwipe(swipe.direction);
            } else {
                openPage(pendingEntity.entityId);
            }
        }
    }

    final void reloadCursor() {
        // Requires loader 0 from onCreate. onContentChanged makes it load again, and the new
        // cursor arrives through onLoadFinished in onCursorLoaded.
        getSupportLoaderManager().getLoader(0).onContentChanged();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new NotepadCursorLoader(this, notepad.getId());
    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        // Ignored once the activity is finishing, for example after relaunchPaint. Otherwise both
        // adapters share the one cursor, and the check marks, scroll position and panel are
        // reapplied for currentPageIndex.
        if (!isFinishing()) {
            pagesAdapter.changeCursor(cursor);
            previewAdapter.changeCursor(cursor);

            previewAdapter.setChecked(currentPageIndex - 1, true);
            pagesPreviewList.setItemChecked(currentPageIndex, true);
            pagesPreviewList.setSelection(currentPageIndex);

            updatePageNavigation();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {}

    void shareSnapshots(ShareTarget target, ArrayList<Uri> uris) {
        // A null or empty list shares nothing and logs nothing.
        if (uris == null || uris.size() == 0) {
            return;
        }

        FlurryLogger.logPopularSharing(target.toString());

        Intent intent = new Intent();
        // One uri goes as a single stream with ACTION_SEND; several go as a list with
        // ACTION_SEND_MULTIPLE.
        if (uris.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        intent.setType("image/png");
        // The chooser title is the share_to text followed by the target's name; targets outside
        // the switch keep the bare title.
        String chooserStr = getText(R.string.share_to).toString();

        switch (target) {
        case SM_MAIL:
            chooserStr += " " + getText(R.string.mail);
            break;
        case SM_PHOTOS:
            // The gallery target addresses GallerySnapshotProvider directly and is later passed to
            // startService instead of a chooser; its label is photos or gallery depending on the
            // ViewUtils device check.
            intent.setClass(this, GallerySnapshotProvider.class);

            boolean isAmazon = ViewUtils.isAmazonDevice();
            String photos = isAmazon ? getText(R.string.photos).toString() : getText(R.string.gallery).toString();
            chooserStr += " " + photos;
            break;
        case SM_PRINT:
            chooserStr += " " + getText(R.string.print);
            break;
        default:
            break;
        }

        // setFlags replaces any earlier flags with NEW_TASK, and read permission for the streams
        // is then added on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Printing goes through PrintHelper, fitted and in portrait, and never starts an intent;
        // any exception is swallowed.
        if (target == ShareTarget.SM_PRINT) {
            PrintHelper photoPrinter = new PrintHelper(this);
            photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            photoPrinter.setOrientation(PrintHelper.ORIENTATION_PORTRAIT);

            // Print only the first image.
            try {
                photoPrinter.printBitmap(getText(R.string.app_name).toString(), uris.get(0));
            } catch (Exception ignored) {}
        }

        else if (target == ShareTarget.SM_PHOTOS) {
            startService(intent);
        }

        else {
            // We must grant permissions to all resolved applications
            for (ResolveInfo info : getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                String packageName = info.activityInfo.packageName;
                for (Uri uri : uris) {

                    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }

            // Package resolution above runs while the type is still image/png; the mail type and
            // subject are set only afterwards.
            if (target == ShareTarget.SM_MAIL) {
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.app_name));
            }

            try {
                // The result comes back through onActivityResult with request code 115.
                startActivityForResult(Intent.createChooser(intent, chooserStr), 115);
            } catch (Exception ignored) {}
        }
    }

    public void showProgress() {
        // The spinner stays visible until hideProgress hides it.
        setSpinnerVisible(true);
    }

    public void hideProgress() {
        setSpinnerVisible(false);
    }

    public void onEventMainThread(PremiumChangedEvent event) {
        // A premium change relaunches the activity, rebuilding it from the repository's active
        // page.
        unlockByAppTurbo();
    }

    public void unlockByAppTurbo() {
        relaunchPaint();
    }

    /**
     * Amazon methods
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Kiwi sees each result first; only results it does not consume reach this activity's own
        // handling.
        boolean consumed = com.amazon.android.Kiwi.onActivityResult(this, requestCode, resultCode, data);
        if (!consumed) {
            onActivityResultActivityPaint(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity's own setup runs before the Kiwi hook, so Kiwi is called even when onCreate
        // finished the activity early.
        onCreateActivityPaint(savedInstanceState);
        com.amazon.android.Kiwi.onCreate(this, true);
    }

    @SuppressWarnings("deprecation")
    @Override
    public Dialog onCreateDialog(int id) {
        // Kiwi may supply a dialog for any id; a null result falls through to the page picker or
        // the base class.
        Dialog dialog = com.amazon.android.Kiwi.onCreateDialog(this, id);
        return dialog != null ? dialog : onCreateDialogActivityPaint(id);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = com.amazon.android.Kiwi.onCreateDialog(this, id);
        // In the Bundle variant, a Kiwi miss goes straight to the base class, so only the
        // one-argument overload builds the page picker.
        return dialog != null ? dialog : super.onCreateDialog(id, args);
    }

    @Override
    public void onDestroy() {
        // The orientation metric and the base onDestroy both run before the Kiwi hook.
        onDestroyActivityPaint();
        com.amazon.android.Kiwi.onDestroy(this);
    }

    @Override
    public void onPause() {
        onPauseActivityPaint();
        com.amazon.android.Kiwi.onPause(this);
    }

    @Override
    public void onResume() {
        onResumeActivityPaint();
        com.amazon.android.Kiwi.onResume(this);
    }

    @Override
    public void onStart() {
        onStartActivityPaint();
        com.amazon.android.Kiwi.onStart(this);
    }

    @Override
    public void onStop() {
        // EventBus unregistering and super.onStop both happen before the Kiwi stop hook.
        onStopActivityPaint();
        com.amazon.android.Kiwi.onStop(this);
    }
}
