/*
 * Hosts the editor for one notepad page as a stack of layers (two image layers, paint, cut and
 * text) inside a scroll container, all sharing one UndoManager for the page. onCreate reads the
 * page id stored by setActivePageId, and setToolHeaderBar and setTextSettingsPanel must be called
 * before onCreateView. onCreateView builds the layers over a placeholder background that shows the
 * saved snapshot. Each layer reports through release(), and after the fourth report a delayed
 * finishRestore removes the placeholder and enables the toolbar. Saves run on pause and on an
 * autosave timer through saveInBackground, which starts no new SnapshotTask while one is set under
 * saveLock.
 */
package com.brivirel.notepad.activity.editor;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brivirel.notepad.NotepadApplication;
import com.brivirel.notepad.R;
import com.brivirel.notepad.activity.ActivityPaint;
import com.brivirel.notepad.activity.billing.RepeatingTimer;
import com.brivirel.notepad.data.database.NotepadRepository;
import com.brivirel.notepad.data.entity.ImageItem;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.data.entity.NotepadPage;
import com.brivirel.notepad.data.memento.MementoAction;
import com.brivirel.notepad.data.memento.MementoItem;
import com.brivirel.notepad.data.memento.MementoListener;
import com.brivirel.notepad.data.memento.MementoState;
import com.brivirel.notepad.data.memento.PaintMementoItem;
import com.brivirel.notepad.data.memento.TextMementoItem;
import com.brivirel.notepad.data.memento.UndoManager;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.device2.Orientation;
import com.brivirel.notepad.editor.ElementType;
import com.brivirel.notepad.editor.Releasable;
import com.brivirel.notepad.editor.UndoableEditor;
import com.brivirel.notepad.cut.CutLayer;
import com.brivirel.notepad.cut.CutToolActionListener;
import com.brivirel.notepad.smart.ImageLayer;
import com.brivirel.notepad.paint.DrawView;
import com.brivirel.notepad.imagelayer.ImageActionListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import de.greenrobot.event.EventBus;
import com.brivirel.notepad.editor2.NoteEditorView;
import com.brivirel.notepad.model.NotepadConstants;
import com.brivirel.notepad.model.NotepadHolder;
import com.brivirel.notepad.model.Thumbnail;
import com.brivirel.notepad.util.FileUtils;
import com.brivirel.notepad.util.ImageLoadListener;
import com.brivirel.notepad.util.ImportImageTask;
import com.brivirel.notepad.util.KeyboardHelper;
import com.brivirel.notepad.util.KeyboardListener;
import com.brivirel.notepad.util.SaveImageTask;
import com.brivirel.notepad.util.ViewUtils;
import com.brivirel.notepad.view.ScrollCallback;
import com.brivirel.notepad.view.ScrollContainerLayout;
import com.brivirel.notepad.view.ScrollListener;
import com.brivirel.notepad.view.WristProtectLayout;
import com.brivirel.notepad.view.textsettings.TextSettingsPanelMain;
import com.brivirel.notepad.view.toolbar.ToolHeaderBar;
import com.brivirel.notepad.view.toolbar.ToolHeaderListener;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class EditorFragment extends Fragment implements Releasable, MementoListener {

    /**
     * Set through setSavePending and cleared by every touch that reaches a layer; if it is still
     * set when resumeEditing runs, the last undo step is reverted.
     */
    private boolean savePending;
    private DeviceInfo displayInfo;

    /**
     * Argument key written by setActivePageId and read by loadActivePage, so the id must be in the
     * arguments before onCreate.
     */
    private static final String KEY_ACTIVE_PAGE = "key_active_page_id";

    private SnapshotReceiver snapshotReceiver;

    /**
     * Looks up the page whose id is stored under KEY_ACTIVE_PAGE; getArguments() must not be null
     * here.
     */
    private NotepadPage loadActivePage(){
        return NotepadRepository.getActivePage(getArguments().getLong(KEY_ACTIVE_PAGE));
    }

    /**
     * Content area size, taken once in onCreate; it sizes the layer container and the paint layer.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Holds a Configuration orientation constant mapped from DeviceInfo in onCreate; it is only
     * logged and is not updated on configuration changes.
     */
    private int orientation;

    ScrollContainerLayout scrollView;
    ToolHeaderBar toolHeaderBar;
    NoteEditorView textLayer;
    DrawView paintLayer;
    CutLayer cutLayer;
    /**
     * Both image layers use the class name ImageLayer: this field holds the one from the
     * imagelayer package, and the next field holds the one from the smart package.
     */
    com.brivirel.notepad.imagelayer.ImageLayer smartLayer;
    ImageLayer imageLayer;

    ToolbarStateListener listener;

    /**
     * One undo manager per page, handed to every layer in addLayer, with this fragment as its
     * listener.
     */
    UndoManager memento;
    Notepad notepad;

    NotepadPage page;

    private RepeatingTimer autoSaveTimer;
    /**
     * Layers in the order addLayer received them; the save and restore loops skip paintLayer.
     */
    private List<UndoableEditor> mLayerStates;
    /**
     * While UNDEFINED, EditorTouchListener drops normal touches instead of forwarding them.
     */
    protected ElementType activeLayer = ElementType.UNDEFINED;
    private LayersContainer mContent;

    /**
     * Guards saveTask; saveInBackground starts no new SnapshotTask while saveTask is non-null.
     */
    final Object saveLock = new Object();
    SnapshotTask saveTask = null;

    /**
     * Counts layer load reports; onLayerLoaded starts the restore when the count reaches 4.
     */
    private final AtomicInteger mLayersLoadedAmount = new AtomicInteger();

    /**
     * A single instance, so releaseEditing can remove it with removeCallbacks while it is still
     * pending.
     */
    private Runnable restoreRunnable = new RestoreRunnable(this);

    private ToolHeaderListener mToolbarListener = new ToolbarListener(this);
    private ScrollListener mScrollListener = new TransformListener(this);
    private View.OnTouchListener mTouchListener = new TouchHandler(this);
    private View.OnTouchListener mLayerTouchListener = new EditorTouchListener(this);
    private CutToolActionListener mCutListener = new ClipboardActionHandler(this);
    private KeyboardHelper mKeyboardHelper;
    private WristProtectLayout mToolbarWrapper;

    /**
     * Placeholder view showing the template and saved snapshot; it is non-null from
     * setupBackground until finishRestore, and while it is non-null EditorTouchListener declines
     * touches.
     */
    ImageView mBackgroundView;
    private boolean toolbarVisible = false;
    private KeyboardListener keyboardListener = new KeyboardVisibilityListener(this);

    /**
     * Built with the application context because field initializers run at construction, before
     * the fragment has an activity.
     */
    GestureDetector gestureDetector = new GestureDetector(NotepadApplication.getInstance(), new TapGestureListener(this));

    /**
     * Copies of touch events held back while the toolbar reports a tool change;
     * dispatchPendingEvents replays them in arrival order.
     */
    Queue<MotionEvent> pendingEvents = new LinkedBlockingQueue<MotionEvent>();

    private boolean fboReceiverRegistered;
    BroadcastReceiver fboReceiver = new FboReadyReceiver(this);
    /**
     * Time in ms of the last ACTION_DOWN queued during a tool change, or -1 before any.
     */
    long touchDownTime = -1;

    /**
     * Milliseconds after ACTION_DOWN after which queued events are flushed; for example, a move 12
     * ms after the down exceeds 10 and flushes the queue.
     */
    long longPressTimeout = 10;

    ImageActionListener layerListener = new SmartObjectListener(this);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The page is loaded first because the notepad lookup needs its notepad id.
        page = loadActivePage();
        notepad = NotepadRepository.getNotepad(page.getNotepadId());

        memento = new UndoManager(page);
        // Autosave delay is 1000 * 60 * 7 = 420000 ms, i.e. seven minutes; the timer is scheduled
        // in onResume and cancelled in onPause.
        autoSaveTimer = new AutoSaveTimer(this, AUTOSAVE_TASK_DELAY_MS);

        displayInfo = DeviceInfo.getInstance();
        Point sz = displayInfo.getContentSize();
        screenWidth = sz.x;
        screenHeight = sz.y;
        memento.setListener(this);
        mLayerStates = new ArrayList<UndoableEditor>();
        snapshotReceiver = new SnapshotReceiver(this);

        // Any orientation other than PORTRAIT is treated as landscape.
        orientation = displayInfo.getOrientation() == Orientation.PORTRAIT ? Configuration.ORIENTATION_PORTRAIT
                : Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a toolbar no view is built, so setToolHeaderBar must be called before the
        // fragment's view is created.
        if (toolHeaderBar == null)
            return null;

        try{
            // finishRestore hides the progress indicator, and the scheduled runnable also hides it
            // after 6000 ms whether or not the restore has run.
            showActivityProgress();
            scheduleProgressHide();

            toolHeaderBar.measure(0, 0);
            mContent = new LayersContainer(this, getActivity(), screenWidth, screenHeight);

            // Image entries stored for this page; when there are any, their loading waits for the
            // broadcast handled by FboReadyReceiver.
            List<ImageItem> entries = NotepadRepository.getEntries(page.getId());
            if (entries.size() > 0) {
                registerFboReceiver();
            }

            scrollView = new ScrollContainerLayout(getActivity());
            scrollView.setScrollEnabled(true, true);

            scrollView.addScrollListener(mScrollListener);
            ScrollCallback scrollDelegate = scrollView.getScrollDelegate();

            smartLayer = new com.brivirel.notepad.imagelayer.ImageLayer(getActivity(), this, entries);

            paintLayer = new DrawView(getActivity(), this, page.getPaintItem(), notepad);
            // The paint layer's image mode is on only when the page has image entries.
            paintLayer.setImageLayerEnabled(entries.size() > 0);
            paintLayer.setBackgroundColor(this.getResources().getColor(R.color.notepads_grid_bg));
            paintLayer.setSize(screenWidth, screenHeight);

            imageLayer = new ImageLayer(getActivity());

            smartLayer.setCurrentNotepadPage(page);
            smartLayer.setPaintLayer(paintLayer);

            // Stays hidden until the SMART_n_IMAGE layer is entered.
            smartLayer.setVisibility(View.GONE);
            // addLayer order sets drawing order in the FrameLayout: smart, image, paint, cut, then
            // text on top.
            addLayer(smartLayer);

            textLayer = new NoteEditorView(getActivity(), mKeyboardHelper, this);
            // Uses whatever panel setTextSettingsPanel stored earlier, or null if it was never
            // called.
            textLayer.setSettingsPanel(textSettingsPanel);

            // The page's text state is pushed into the undo manager before the text layer is
            // attached.
            TextMementoItem textMemento = new TextMementoItem(page);
            memento.restore(textMemento);

            cutLayer = new CutLayer(getActivity(), this);
            cutLayer.setOnCutToolActionListener(mCutListener);
            cutLayer.setVisibility(View.GONE);

            textLayer.setScrollDelegate(scrollDelegate);


            addLayer(imageLayer);
            addLayer(paintLayer);

            // After addLayer gives the paint layer the memento and a place in mLayerStates, it is
            // moved out of mContent into the scroll container's back content.
            ViewUtils.removeFromParent(paintLayer);
            scrollView.addBackContent(paintLayer);

            addLayer(cutLayer);
            addLayer(textLayer);

            toolHeaderBar.addToolListener(mToolbarListener);
            // The toolbar stays disabled until finishRestore enables it.
            toolHeaderBar.setEnabledWithChildren(false);

            // Touches on the container go to TouchHandler, while the scroll container routes its
            // own touches through EditorTouchListener.
            mContent.setOnTouchListener(mTouchListener);

            scrollView.setCustomOnTouchListener(mLayerTouchListener);
            scrollView.addView(mContent);

            // Needs mContent and scrollView to exist already.
            setupBackground();
            // The wrapper is the root view; its visibility follows toolbarVisible, which
            // updateToolbarVisibility recomputes.
            mToolbarWrapper = new WristProtectLayout(scrollView);
            mToolbarWrapper.setAllowVisibility(toolbarVisible);
            mToolbarWrapper.setVisible(toolbarVisible);

            return mToolbarWrapper;
        }catch (Exception e){
            // Any failure while building leaves the fragment without a view.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Logger.debug("#CONFIG", "Old orientation:" + orientation + " new orientation: "+newConfig.orientation);

        notifyOrientationChanged();
    }

    private void notifyOrientationChanged(){
        Logger.debug("#CONFIG", "NPF.onOrientationChanged()");
        imageLayer.reopenDialogLater();
    }

    private void showActivityProgress() {
        if (getActivity() instanceof ActivityPaint) {
            ((ActivityPaint) getActivity()).showProgress();
        }
    }

    final void hideActivityProgress() {
        if (getActivity() instanceof ActivityPaint) {
            ((ActivityPaint) getActivity()).hideProgress();
        }
    }

    private void scheduleProgressHide() {
        // The Handler binds to the calling thread's looper, which is the main thread in
        // onCreateView.
        Handler handler = new Handler();
        handler.postDelayed(new LoadingIndicatorRunnable(this), 6 * 1000);
    }


    /**
     * Gives the layer the shared undo manager, records it for save and restore, and adds it
     * full-size to mContent; the order of calls sets the drawing order.
     */
    private void addLayer(UndoableEditor layer) {
        layer.setMemento(memento);
        mLayerStates.add(layer);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mContent.addView((View) layer, lp);
    }

    private TextSettingsPanelMain textSettingsPanel;

    /**
     * Builds the placeholder shown while layers load. A locked notepad uses its template bitmap
     * and any other notepad uses its template colour resource. A saved page snapshot is loaded
     * synchronously at content size and shown on top.
     */
    private void setupBackground() {
        mBackgroundView = new ImageView(getActivity());
        try {
            if (notepad.isLocked()) {
                Bitmap bmp = Notepad.loadTemplateBitmap(notepad.getId());
                BitmapDrawable drawable = new BitmapDrawable(getActivity().getResources(), bmp);
                // setBackground exists from API 16; older devices use the deprecated setter.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mBackgroundView.setBackgroundDrawable(drawable);
                } else {
                    mBackgroundView.setBackground(drawable);
                }
            } else {
                int bgId = notepad.resolveTemplate().getColor();
                mBackgroundView.setBackgroundResource(bgId);
            }
        } catch (OutOfMemoryError e) {
        }

        String snapshotName = page.getSnapshotName();
        if (snapshotName != null) {
            String uri = Notepad.buildPageUri(page.getNotepadId(), page.getId(), snapshotName);
            Point sz = DeviceInfo.getInstance().getContentSize();
            ImageSize imageSize = new ImageSize(sz.x, sz.y);
            Bitmap bmp = ImageLoader.getInstance().loadImageSync(uri, imageSize);
            mBackgroundView.setImageBitmap(bmp);
        }

        mContent.addView(mBackgroundView);
        scrollView.setContentBackgroundColor(this.getResources().getColor(R.color.notepads_grid_bg));
    }

    /**
     * Runs through restoreRunnable once the layers have loaded. It drops the placeholder, resets
     * the container colour to 0 (transparent), enables and reloads the toolbar, syncs the undo and
     * redo buttons, then restores every layer except paint.
     */
    final void finishRestore() {
        hideActivityProgress();

        mContent.removeView(mBackgroundView);
        scrollView.setContentBackgroundColor(0);
        mBackgroundView = null;

        toolHeaderBar.setEnabledWithChildren(true);
        toolHeaderBar.reloadToolBarData();

        onMementoState(memento.getUndoState());
        onMementoState(memento.getRedoState());
        for (UndoableEditor layer : mLayerStates) {
            if (layer != paintLayer)
                layer.restore();
        }
    }

    /**
     * Each layer reports through Releasable that it has loaded.
     */
    @Override
    public void release() {
        onLayerLoaded();
    }

    public void onLayerLoaded() {
        Logger.debug("#INV", "onLayerLoaded - mLayersLoadedAmount: " + mLayersLoadedAmount);

        // restoring starts once all four layers have reported
        if (4 == mLayersLoadedAmount.incrementAndGet()) {
            // Posts the restore after displayInfo.getMemoryBudget() ms and announces
            // LayersLoadedEvent; because the test is equality, a fifth or later report posts
            // nothing.
            mContent.postDelayed(restoreRunnable, displayInfo.getMemoryBudget());
            EventBus.getDefault().post(new LayersLoadedEvent());
        }
    }

    private static final long AUTOSAVE_TASK_DELAY_MS = 1000 * 60 * 7;

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister call in onPause.
        EventBus.getDefault().register(this);

        // Every layer but paint restores its state, layers are refreshed 500 ms later, and the
        // autosave timer restarts.
        for (UndoableEditor layer : mLayerStates) {
            if (layer != paintLayer)
                layer.restore();
        }
        scheduleLayerRefresh();
        autoSaveTimer.schedule();
    }

    /**
     * With a shape type, the image layer takes it and the smart layer commits; without one, the toolbar
     * switches to smart mode.
     */
    public void onEventMainThread(NotepadHolder item) {
        if (item.getShapeType() != null) {
            imageLayer.onEvent(item);
            smartLayer.commitLayer();
        } else {
            toolHeaderBar.switchToSmart();
        }
    }

    public void onEventMainThread(Thumbnail thumbnail) {
        Logger.debug("#IMAGE_IMPORT", "onEventMainThread  SmartObjectWrittenToStorage");

        // A local task, separate from the saveTask field used by saveInBackground; it writes the
        // thumbnail bitmap for the smart layer on the current page.
        SaveImageTask saveTask = new SaveImageTask(thumbnail.getBitmap(),
                thumbnail.getDetails(),
                smartLayer, getActivity(),
                notepad,
                page);

        saveTask.execute();
    }


    public void onEventMainThread(NotepadConstants event) {
        // Any event of this type shows the cut layer.
        cutLayer.show(true);
    }

    final void scheduleLayerRefresh() {
        Handler handler = new Handler();
        handler.postDelayed(new LayerRefreshRunnable(this), 500);
    }

    @Override
    public void onPause() {

        Logger.debug("#IMAGE_IMPORT", "onPause Fragment");

        // The image selection is kept, autosave stops, a forced snapshot starts and EventBus
        // delivery stops; then every layer but paint saves.
        imageLayer.saveSelection();

        autoSaveTimer.cancel();
        saveInBackground(true);
        super.onPause();
        EventBus.getDefault().unregister(this);

        for (UndoableEditor layer : mLayerStates) {
            if (layer != paintLayer)
                layer.save();
        }
    }

    @Override
    public void onDestroy() {
        Logger.debug("#IMAGE_IMPORT", "onDestroy Fragment");
        // paintLayer is set only if onCreateView got that far, so this check guards the view
        // teardown.
        if (paintLayer != null) {
            paintLayer.destroyDrawingCache();
            ViewUtils.releaseViewTree(mToolbarWrapper);
        }

        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration made in onCreateView when the page has images.
        unregisterFboReceiver();
    }


    public void setToolHeaderBar(ToolHeaderBar toolHeaderBar) {
        this.toolHeaderBar = toolHeaderBar;
    }


    final void resumeEditing() {
        // If no touch has cleared savePending since setSavePending, the last undo step is
        // reverted; the flag is cleared either way.
        if (savePending)
            memento.undo();

        clearSavePending();
    }

    protected void onLayerEnter(ElementType screenMode, ElementType oldMode) {

        Logger.debug("#INV", "notifyLayerEnter Fragm");

        // Sends entry to the matching layer, passing the mode being left; UNDEFINED matches no
        // case and does nothing.
        switch (screenMode) {
            case PAINT:
                paintLayer.onLayerEnter(oldMode);
                break;
            case SMART_n_IMAGE:
                smartLayer.show(oldMode);
                imageLayer.onLayerEnter(oldMode);
                break;
            case TEXT:
                textLayer.attachKeyboardListener(oldMode);
                break;
            case CUT:
                cutLayer.onLayerEnter(oldMode);
                break;
        }
    }

    protected void setSavePending() {
        savePending = true;
    }

    protected void clearSavePending() {
        savePending = false;
    }

    final void dispatchPendingEvents() {
        // Replays queued copies in arrival order to EditorTouchListener with a null view.
        while (!pendingEvents.isEmpty()) {
            MotionEvent event = pendingEvents.remove();
            mLayerTouchListener.onTouch(null, event);
        }
    }

    protected void updateToolbarVisibility() {
        // SMART_n_IMAGE, TEXT and CUT hide the toolbar and other modes such as PAINT show it; a
        // DeviceInfo device check can also force it hidden. For example, TEXT gives false.
        switch (activeLayer) {
            case SMART_n_IMAGE:
            case TEXT:
            case CUT:
                toolbarVisible = false;
                break;
            default:
                toolbarVisible = true;
        }
        if (DeviceInfo.getInstance().isKindleFire()) {
            toolbarVisible = false;
        }
        if (mToolbarWrapper != null) {
            mToolbarWrapper.setAllowVisibility(toolbarVisible);
            mToolbarWrapper.setVisible(toolbarVisible);
        }
    }

    public void clearActiveLayer() {
        activeLayer = ElementType.UNDEFINED;
        // Only the text and cut layers are detached; the paint and image layers are left as they
        // are.
        textLayer.detach();
        cutLayer.onLayerLeave();
    }

    protected void onLayerLeave(ElementType layer) {
        Logger.debug("#INV", "notifyLeaveLayer Fragm");

        // Counterpart of onLayerEnter: paint is flushed, the image selection is saved and the
        // smart layer hidden, text is detached, and cut is left.
        switch (layer) {
            case PAINT:
                paintLayer.flush();
                break;
            case SMART_n_IMAGE:

                imageLayer.saveSelection();
                smartLayer.hide();

                break;
            case TEXT:
                textLayer.detach();
                break;
            case CUT:
                cutLayer.onLayerLeave();
                break;
        }
    }

    @Override
    public void onMementoAction(MementoItem item, MementoAction action) {
        Logger.debug("#INV", "restoreLayerState Fragm");
        // Routes undo and redo by the item's layer mode. Paint receives the item cast to
        // PaintMementoItem, the image layer is reloaded with null arguments whatever the item
        // holds, text handles the item itself, and other modes are ignored.
        switch (item.getLayerMode()) {
            case PAINT:
                PaintMementoItem layerState = (PaintMementoItem) item;
                paintLayer.applyUndoRedo(layerState, action);
                break;
            case SMART_n_IMAGE:
                imageLayer.onDataLoaded(null, null);
                break;
            case TEXT:
                textLayer.onMementoAction(item, action);
                break;
        }
    }

    @Override
    public void onMementoState(MementoState state) {

        Logger.debug("#INV", "onMementoStateChanged Fragm");

        // Maps each state to enabling or disabling the toolbar's undo or redo button.
        switch (state) {
            case MS_UNDO_AVAILABLE:
                toolHeaderBar.setUndoEnabled(true);
                break;
            case MS_UNDO_UNAVAILABLE:
                toolHeaderBar.setUndoEnabled(false);
                break;
            case MS_REDO_AVAILABLE:
                toolHeaderBar.setRedoEnabled(true);
                break;
            case MS_REDO_UNAVAILABLE:
                toolHeaderBar.setRedoEnabled(false);
                break;
        }
    }

    public boolean hasPendingState() {
        // True when the page has a paint snapshot, a save is needed, or the text layer holds
        // items.
        return page.hasPaintSnapshot() ||
                isSaveNeeded() || textLayer.hasItems();
    }

    public boolean isSaveNeeded() {
        // && binds tighter than ||, so each null check pairs with its own condition. The result is
        // true if the undo manager is away from its saved position or if any of the text, smart or
        // image layers reports changes.
        return memento != null && ! memento.isAtSavedPosition()
                || textLayer != null
                && textLayer.hasChanges()
                || smartLayer != null
                && smartLayer.isNeedSave()
                || imageLayer != null && imageLayer.isNeedSave();
    }

    @SuppressLint("NewApi")
    public void saveInBackground(boolean forceSave) {

        Logger.debug("#INV", "saveLayer Fragm");

        // Does nothing when isSaveNeeded is false; otherwise it starts one SnapshotTask unless one
        // is already set.
        if (!isSaveNeeded())
            return;

        synchronized (saveLock) {
            if (saveTask != null)
                return;
            // The paint surface is shown and the text committed inside the lock, before the task
            // is created.
            paintLayer.showSurface();
            textLayer.onSave();
            saveTask = new SnapshotTask(this, forceSave);
            // From API 11 execute() runs tasks serially, so the thread pool executor lets the
            // snapshot run alongside other AsyncTasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
            else
                saveTask.execute((Void) null);
        }
        // An unforced save cancels the pending autosave.
        if (!forceSave)
            autoSaveTimer.cancel();
    }

    public void setTextSettingsPanel(TextSettingsPanelMain settingsPanel) {
        textSettingsPanel = settingsPanel;
    }

    public void releaseEditing() {
        // Unhooks the toolbar and keyboard listeners, saves toolbar data, cancels a pending
        // restore, and leaves the active layer.
        if (toolHeaderBar != null) {
            toolHeaderBar.removeToolListener(mToolbarListener);
            toolHeaderBar.saveToolBarData();
        }
        if (mContent != null) {
            mContent.removeCallbacks(restoreRunnable);

        }

        unregisterKeyboardListener();
        onLayerLeave(activeLayer);
    }

    private void unregisterKeyboardListener() {
        if (mKeyboardHelper != null) {
            mKeyboardHelper.removeListener(keyboardListener);
        }
    }


    /**
     * Detaches from the previous helper first, so only one helper holds keyboardListener.
     */
    public void attachKeyboardHelper(KeyboardHelper keyboardHelper) {

        unregisterKeyboardListener();

        mKeyboardHelper = keyboardHelper;

        // keyboardHelper must not be null; onCreateView hands whichever helper is attached at that
        // time to the text layer.
        mKeyboardHelper.addListener(keyboardListener);

    }

    public void setListener(ToolbarStateListener listener) {
        this.listener = listener;
    }

    public void setActivePageId(long id) {
        // Replaces any existing arguments with a bundle holding only the page id; this is needed
        // before onCreate.
        Bundle args = new Bundle();
        args.putLong(KEY_ACTIVE_PAGE, id);

        super.setArguments(args);
    }

    public UndoManager getMemento() {
        return memento;
    }

    public Notepad getNotepad() {
        return notepad;
    }

    public NotepadPage getPage() {
        return page;
    }

    public NoteEditorView getTextLayer() {
        return textLayer;
    }

    public DrawView getPaintLayer() {
        return paintLayer;
    }

    final void activateUndoRedoActions() {
        // Performs the same undo and redo button sync that finishRestore does.
        onMementoState(memento.getUndoState());
        onMementoState(memento.getRedoState());
    }

    private void registerFboReceiver() {
        FragmentActivity activity = getActivity();
        // Without an activity nothing is registered and the flag stays false.
        if (null == activity){
            return;
        }

        // LocalBroadcastManager delivers only broadcasts sent within this app's process.
        LocalBroadcastManager.getInstance(activity).registerReceiver(fboReceiver, new IntentFilter(
                "com.brivirel.notepad.FBO_READY"));
        fboReceiverRegistered = true;
    }

    final void unregisterFboReceiver() {
        FragmentActivity activity = getActivity();
        if (null == activity){
            return;
        }

        // Unregisters only if a registration happened.
        if (fboReceiverRegistered) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(fboReceiver);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("#INV", "onActivityResult  Fragm");
        // Handles only request code 1 with a data URI; everything else goes to the superclass.
        if (requestCode == 1 && data != null && data.getData() != null) {

            Uri uri = data.getData();

            String uriString = null;
            FileDescriptor fd = null;

            String scheme = uri.getScheme();
            // A file scheme gives the path directly.
            if (!TextUtils.isEmpty(scheme) && scheme.startsWith("file")) {
                uriString = uri.getPath();
            } else {
                // Content URIs whose document id contains a semicolon are opened as a read-only
                // file descriptor, leaving uriString null; other URIs resolve to a path through
                // FileUtils.
                if (FileUtils.hasSemicolonInDocumentId(this.getActivity(), uri)) {
                    try {
                        fd = getActivity().getContentResolver().openFileDescriptor(uri, "r").getFileDescriptor();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    uriString = FileUtils.getPathFromUri(this.getActivity(), uri);
                }
            }
            URL url = null;
            try {
                // A plain path such as /sdcard/a.jpg has no protocol, so URL parsing fails and url
                // stays null.
                url = new URL(uriString);
            } catch (MalformedURLException e) {
            }

            // Local files go through ImportImageTask with the path or the descriptor. A string
            // that parses as a URL is fetched by ImageLoader with network downloads allowed and
            // stored as a new file in the page's imported-images directory.
            if (url == null) {
                ImportImageTask task = new ImportImageTask(uriString, smartLayer, fd, notepad, page, getActivity());
                task.execute();
            } else {
                ImageLoader loader = ImageLoader.getInstance();
                loader.denyNetworkDownloads(false);
                String importedDirectory = null;
                try {
                     importedDirectory = Notepad.getImportedDirectory(notepad.getId(), page.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                File imageFile = new File(importedDirectory + NotepadRepository.newImportedImageName());

                loader.loadImage(uriString, new ImageLoadListener(smartLayer, this.getActivity(), imageFile));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
