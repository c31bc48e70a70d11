/*
 * Tests ActivityPaint, the page editor, end to end: opening and saving a page, drawing with each
 * tool, undo and redo, cut and paste, moving between pages, sharing, autosave, text boxes, shapes,
 * images, zoom and keyboard handling. Static helpers do the work: notepad saves an entity, open
 * builds the activity and records its controller, settle alternates main-looper idling with
 * waiting on the GL shadow and real sleeps, and stroke, drag and click send input and then settle.
 * Private state is read by reflection through field, renderer and windowView. Three After methods
 * tear down the editors, the event bus and the static singletons, so each test starts clean.
 */
package com.brivirel.notepad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.brivirel.notepad.R;
import com.brivirel.notepad.activity.editor.EditorFragment;
import com.brivirel.notepad.data.DataInitializer;
import com.brivirel.notepad.data.TemplateRegistry;
import com.brivirel.notepad.data.database.NotepadRepository;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.data.entity.NotepadPage;
import com.brivirel.notepad.data.memento.PaintMementoItem;
import com.brivirel.notepad.data.memento.UndoManager;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.editor.ToolType;
import com.brivirel.notepad.paint.DrawView;
import com.brivirel.notepad.paint.ShadowGLDevice;
import com.brivirel.notepad.paint.ShadowPrinter;
import com.brivirel.notepad.preferences.AppPreferences;
import com.brivirel.notepad.view.PageDirection;
import com.brivirel.notepad.view.paint.settings.ShareAction;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/** Page editor jobs, each through ActivityPaint under the licence dialog. */
@RunWith(RobolectricTestRunner.class)
public class PaintActivityTest {

    /**
     * Every editor controller a test builds is added here so closeEditors can finish it. The list
     * is static and shared by all tests, and it is emptied after each one.
     */
    static final java.util.List<ActivityController<ActivityPaint>> opened = new java.util.ArrayList<>();

    /** Each test's editors leave the shared event bus, so later tests' events reach only their own. */
    @After
    public void closeEditors() throws Exception {
        try {
            // Each controller is taken from its current lifecycle state to destroyed, using only
            // the steps it still needs. Pausing an activity that is not resumed, or destroying one
            // twice, would break the run.
            for (ActivityController<ActivityPaint> c : opened) {
                if (c.get().isFinishing()) {
                    continue; // its editor saved and let go of its undo manager as it left
                }
                if (c.get().isResumed()) {
                    c.pause();
                }
                // Activity has no public check for being stopped, so its private mStopped flag is
                // read instead.
                if (!(Boolean) field(c.get(), android.app.Activity.class, "mStopped")) {
                    c.stop();
                }
                if (!c.get().isDestroyed()) {
                    c.destroy();
                }
            }
        } finally {
            // Cleared in finally, so a failed teardown does not leave controllers for the next
            // test to tear down again.
            opened.clear();
        }
        Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Nulling EventBus's static defaultInstance makes the next getDefault create a new bus
        // with no subscribers left over from earlier activities.
        bus.set(null, null);
    }

    @After
    public void dropSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{AppPreferences.class, DeviceInfo.class, DataInitializer.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // ActivityPaint keeps lastPageSwitchTime as a static; resetting it to 0 stops a page
        // switch time recorded in one test from affecting the next.
        Field swipe = ActivityPaint.class.getDeclaredField("lastPageSwitchTime");
        swipe.setAccessible(true);
        swipe.set(null, 0L);
    }

    @After
    public void dropImageSingletons() throws Exception {
        // ImageItemStore keeps its singleton in a field named object, and RenderSettings keeps its
        // singleton in instance; both are nulled.
        for (String[] s : new String[][]{{"com.brivirel.notepad.imagelayer.ImageItemStore", "object"},
                {"com.brivirel.notepad.imagelayer.RenderSettings", "instance"}}) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        ((java.util.List<?>) field(null, com.brivirel.notepad.util.KeyboardHelper.class, "listeners")).clear();
    }

    static Notepad notepad(String name) {
        // Saved at once so the notepad has an id for the intent extra and for the repository
        // queries the tests make.
        Notepad notepad = new Notepad(name, TemplateRegistry.getDefaultTemplate());
        NotepadRepository.saveNotepad(notepad);
        return notepad;
    }

    static ActivityController<ActivityPaint> open(Notepad notepad) throws Exception {
        // The notepad goes in as a Serializable extra, and setup then runs create through resume.
        Intent intent = new Intent().putExtra("notepad_entity", (java.io.Serializable) notepad);
        ActivityController<ActivityPaint> c = Robolectric.buildActivity(ActivityPaint.class, intent).setup();
        opened.add(c);
        // on a loaded machine the layers may take longer than one settle to report loaded
        for (int i = 0; i < 10 && !(c.get().listReady && c.get().headerBar.isEnabled()); i++) {
            settle(c.get());
        }
        return c;
    }

    static EditorFragment editor(ActivityPaint paint) {
        return (EditorFragment) paint.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    /** Lets the main looper, the GL stand-in and the undo manager's threads finish their work. */
    static void settle(ActivityPaint paint) throws Exception {
        // Four rounds. Each one advances the main looper 1.5 s in virtual time, waits for the
        // paint layer's GL shadow to go idle, and sleeps 300 ms of real time for background
        // threads. A final idle then delivers whatever those threads posted.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            EditorFragment editor = editor(paint);
            // Before the fragment is attached, or before its paint layer exists, there is nothing
            // to wait on.
            if (editor != null && editor.getPaintLayer() != null) {
                ((ShadowGLDevice) Shadow.extract(editor.getPaintLayer())).awaitIdle();
            }
            Thread.sleep(300);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** A finger drag across the paint layer. */
    static void stroke(ActivityPaint paint, float y) throws Exception {
        DrawView view = editor(paint).getPaintLayer();
        // Down, two moves and up, 20 ms apart, with x stepping 40, 70, 100, 130. For y = 100, the
        // y values are 100, 110, 120, 130.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, actions[i], 40 + i * 30, y + i * 10, 0));
        }
        settle(paint);
    }

    static Object renderer(ActivityPaint paint, String field) throws Exception {
        // Two reflection hops: DrawView's private renderer, then the named field looked up on the
        // renderer's runtime class.
        Field r = DrawView.class.getDeclaredField("renderer");
        r.setAccessible(true);
        Object renderer = r.get(editor(paint).getPaintLayer());
        Field f = renderer.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(renderer);
    }

    /** A view in the topmost window that has it, popups included. */
    @SuppressWarnings("unchecked")
    static View windowView(int id) throws Exception {
        // WindowManagerGlobal's mViews holds the root view of every added window, the activity's
        // and each popup's.
        Object windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field f = windows.getClass().getDeclaredField("mViews");
        f.setAccessible(true);
        java.util.List<View> roots = (java.util.List<View>) f.get(windows);
        // The search runs from the last window added, so a view in a popup wins over one with the
        // same id in the activity window. It returns null when no window has the id.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = roots.get(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** The frame a device draws next; Robolectric draws none after the first, and popups show on it. */
    static void frame(ActivityPaint paint) throws Exception {
        // Calling dispatchOnPreDraw by hand runs the pre-draw listeners that would run on a
        // device's next frame; popups waiting on that frame then show.
        paint.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
        settle(paint);
    }

    /** The colour and size panel of the toolbar's tool popup. */
    static View toolPanel(ActivityPaint paint) throws Exception {
        // Goes from ToolHeaderBar's private toolPopup to its colorSizePanel, which is looked up on
        // the popup's own runtime class.
        Object popup = field(paint.headerBar, com.brivirel.notepad.view.toolbar.ToolHeaderBar.class, "toolPopup");
        return (View) field(popup, popup.getClass(), "colorSizePanel");
    }

    static void click(ActivityPaint paint, int id) throws Exception {
        // The view is looked up in the activity window only; popup views need windowView instead.
        paint.findViewById(id).performClick();
        settle(paint);
    }

    @Test
    public void opensTheActivePageAndSavesItOnBack() throws Exception {
        Notepad notepad = notepad("first");
        ActivityPaint paint = open(notepad).get();
        assertTrue(paint.headerBar.isEnabled());
        assertEquals(View.GONE, paint.findViewById(R.id.progress_spinner).getVisibility());
        assertTrue(paint.listReady);
        // all ten toolbar buttons lie inside the window of the default 320 dp screen
        android.view.ViewGroup tools = paint.headerBar.getCenterPanel();
        // A full toolbar has ten buttons, and each one's screen rect must lie between 0 and the
        // decor width.
        assertEquals(10, tools.getChildCount());
        for (int i = 0; i < tools.getChildCount(); i++) {
            android.graphics.Rect r = com.brivirel.notepad.util.ViewUtils.getScreenRect(tools.getChildAt(i));
            assertTrue(r.left >= 0 && r.right <= paint.getWindow().getDecorView().getWidth());
        }

        stroke(paint, 100);
        // A stroke marks the page as needing a save. Back then saves it and finishes, giving the
        // active page a snapshot name and a thumbnail file in its page directory.
        assertTrue(editor(paint).isSaveNeeded());
        paint.onBackPressed();
        settle(paint);
        assertTrue(paint.isFinishing());
        NotepadPage page = NotepadRepository.getActivePage(notepad.getId());
        assertNotNull(page.getSnapshotName());
        assertTrue(new File(Notepad.getPageDirectory(page.getNotepadId(), page.getId()), page.getThumbnailName()).exists());
    }

    @Test
    public void drawsWithEachToolColourAndSizeAndStepsThroughUndoRedo() throws Exception {
        ActivityPaint paint = open(notepad("tools")).get();
        View undo = paint.findViewById(R.id.tool_undo);
        View redo = paint.findViewById(R.id.tool_redo);
        // A new page has nothing to undo until the first stroke.
        assertFalse(undo.isEnabled());

        click(paint, R.id.tool_marker);
        // Tapping a tool button switches the renderer's tool before the next stroke draws.
        assertEquals(ToolType.MARKER, renderer(paint, "tool"));
        stroke(paint, 100);
        click(paint, R.id.tool_eraser);
        assertEquals(ToolType.ERASER, renderer(paint, "tool"));
        stroke(paint, 100);
        click(paint, R.id.tool_pen);
        assertEquals(ToolType.PEN, renderer(paint, "tool"));
        stroke(paint, 200);
        assertTrue(undo.isEnabled());

        // the current pen tapped again opens its colours and sizes
        float[] before = ((float[]) renderer(paint, "brushColor")).clone();
        // The toolbar ignores taps closer together than 150 ms by the wall clock, so the earlier
        // pen tap would otherwise swallow this one.
        Thread.sleep(200);
        click(paint, R.id.tool_pen);
        frame(paint);
        // The second swatch in the first row of colorsToolBar. Its tag holds the colour as an int.
        View colour = ((android.view.ViewGroup) ((android.view.ViewGroup) field(toolPanel(paint),
                com.brivirel.notepad.view.toolbar.ColorSizePanel.class, "colorsToolBar")).getChildAt(0)).getChildAt(1);
        colour.performClick();
        ((android.view.ViewGroup) windowView(R.id.size_panel)).getChildAt(6).performClick();
        settle(paint);
        stroke(paint, 300);
        assertEquals(6, renderer(paint, "brushIndex"));
        int tag = (Integer) colour.getTag();
        float[] brush = (float[]) renderer(paint, "brushColor");
        // brushColor stores channels as floats from 0 to 1, with red at index 0 and blue at index
        // 2. A tag red of 255 gives 1.0, and the check allows 0.01.
        assertEquals(android.graphics.Color.red(tag) / 255f, brush[0], 0.01f);
        assertEquals(android.graphics.Color.blue(tag) / 255f, brush[2], 0.01f);
        assertFalse(java.util.Arrays.equals(before, brush));

        // One undo makes redo possible. Redoing returns to the newest step, so redo is off again
        // and undo is still on.
        click(paint, R.id.tool_undo);
        assertTrue(redo.isEnabled());
        click(paint, R.id.tool_redo);
        assertFalse(redo.isEnabled());
        assertTrue(undo.isEnabled());
    }

    @Test
    public void clearsThePageUndoably() throws Exception {
        ActivityPaint paint = open(notepad("clear")).get();
        click(paint, R.id.tool_eraser);
        // A second tap on the current eraser opens its panel, just as the second pen tap does, and
        // that panel holds the clear button.
        click(paint, R.id.tool_eraser);
        toolPanel(paint).findViewById(R.id.btn_clear_screen).performClick();
        settle(paint);
        // Clearing is one undo step and marks the page as needing a save.
        assertTrue(paint.findViewById(R.id.tool_undo).isEnabled());
        assertTrue(editor(paint).isSaveNeeded());
        click(paint, R.id.tool_undo);
        assertTrue(paint.findViewById(R.id.tool_redo).isEnabled());
    }

    static Object field(Object owner, Class<?> type, String name) throws Exception {
        // The field is looked up on the class given, not on the owner's runtime class, so private
        // fields declared in a superclass can be read. Pass null as owner for a static field.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Idles the main looper until the editor's SnapshotTask has finished (it clears saveTask itself). */
    static void awaitSave(ActivityPaint paint) throws Exception {
        EditorFragment editor = editor(paint);
        // Polls up to 500 times, idling the looper and sleeping 10 ms each time, about 5 s of real
        // time. The assert then fails here if the save never finished, and a last idle delivers
        // what the task posted as it ended.
        for (int i = 0; i < 500 && field(editor, EditorFragment.class, "saveTask") != null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(null, field(editor, EditorFragment.class, "saveTask"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A quick finger drag on a view (or on one of its handles) by dx, dy from its middle. */
    static void drag(View view, float dx, float dy) {
        // Coordinates are local to the view, starting at its middle. Three moves cover a third of
        // the offset each, so dx = 30 puts them at x + 10, x + 20 and x + 30.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 3; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, x + dx * i / 3, y + dy * i / 3, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 4, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Only 100 ms of virtual time, not a full settle, so the layers that do not need it finish
        // without the settle's real sleeps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static View handle(View item, String name) throws Exception {
        // Handles such as resizeHandle, rotateHandle, settingsButton and closeButton are private
        // fields declared in RotatableView, looked up by name.
        return (View) field(item, com.brivirel.notepad.view.RotatableView.class, name);
    }

    /** Taps a button of the cut tool's panel as the panel shows it. */
    static void cutAction(ActivityPaint paint, int button, int label) throws Exception {
        // The panel is a popup, so a frame is needed before it shows. The same slot changes
        // action, left being cut at first and paste once a clip is placed, so the label is checked
        // before the tap.
        frame(paint);
        android.widget.Button view = (android.widget.Button) windowView(button);
        assertEquals(paint.getString(label), view.getText().toString());
        view.performClick();
        settle(paint);
    }

    /** A tap on the page where the clipboard is to go. */
    static void tapPage(ActivityPaint paint) throws Exception {
        View scroll = (View) field(editor(paint), EditorFragment.class, "scrollView");
        // A tap at (150, 300) on the scroll view sets where the clip is to go.
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 300, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 150, 300, 0));
        settle(paint);
        // the tool that opens there holds what was cut or copied
        assertNotNull(cutTool(paint).getContent());
    }

    static com.brivirel.notepad.cut.CutToolView cutTool(ActivityPaint paint) throws Exception {
        // Two reflection hops: the editor's cutLayer, then that layer's cutTool.
        return (com.brivirel.notepad.cut.CutToolView) field(field(editor(paint), EditorFragment.class, "cutLayer"), com.brivirel.notepad.cut.CutLayer.class, "cutTool");
    }

    /** Paste draws the clipboard at its own size where the page was tapped (the rect counts rows bottom up). */
    static void paste(ActivityPaint paint) throws Exception {
        android.graphics.Bitmap clip = cutTool(paint).getContent();
        cutAction(paint, R.id.btn_left, R.string.action_paste);
        // snapshotRect is where the renderer drew the pasted clip.
        android.graphics.Rect drawn = (android.graphics.Rect) renderer(paint, "snapshotRect");
        assertEquals(clip.getWidth() + "x" + clip.getHeight(), drawn.width() + "x" + drawn.height());
        // The rect's y counts up from the bottom. If viewHeight were 480, the tap at y = 300 would
        // be row 180.
        assertTrue(drawn.contains(150, (Integer) field(editor(paint).getPaintLayer(), DrawView.class, "viewHeight") - 300));
    }

    @Test
    public void cutsCopiesPastesAndDeletesASelectedRegion() throws Exception {
        ActivityPaint paint = open(notepad("cut")).get();
        stroke(paint, 100);
        click(paint, R.id.tool_cut);
        click(paint, R.id.tool_cut);
        // Two taps on the cut tool open its selection; the resize drag then makes it 10 px wider
        // and 70 px shorter.
        drag(handle(cutTool(paint), "resizeHandle"), 10, -70); // 148x148 to 158x78
        cutAction(paint, R.id.btn_left, R.string.action_cut);
        tapPage(paint);
        paste(paint);

        Thread.sleep(200); // the toolbar ignores taps closer than 150 ms by the wall clock
        click(paint, R.id.tool_cut);
        cutAction(paint, R.id.btn_center, R.string.action_copy);
        tapPage(paint);
        paste(paint);

        Thread.sleep(200);
        click(paint, R.id.tool_cut);
        cutAction(paint, R.id.btn_right, R.string.action_delete);
        // the stroke, the cut, both pastes and the delete, each one undo step
        int undos = 0;
        // Capped at ten tries so an undo that never turns off cannot loop forever. Each tap waits
        // 200 ms because of the toolbar's tap gap.
        for (; paint.findViewById(R.id.tool_undo).isEnabled() && undos < 10; undos++) {
            Thread.sleep(200);
            click(paint, R.id.tool_undo);
        }
        assertEquals(5, undos);
    }

    @Test
    public void tappingAPageInTheDrawerOpensIt() throws Exception {
        Notepad notepad = notepad("drawer");
        // Adds a second page before the editor opens, so the drawer lists two pages.
        long second = NotepadRepository.insertEmptyPage(notepad.getId());
        ActivityPaint paint = open(notepad).get();
        // The click carries the second page's id. Picking a page makes it active and starts a new
        // ActivityPaint for it.
        paint.pagesPreviewList.performItemClick(null, 2, second);
        settle(paint);
        assertEquals(second, NotepadRepository.getActivePage(notepad.getId()).getId());
        assertEquals(ActivityPaint.class.getName(), shadowOf(paint).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nextPageAddsOneAfterAWrittenPageOnlyAndPreviousGoesBack() throws Exception {
        Notepad notepad = notepad("pages");
        ActivityPaint paint = open(notepad).get();
        // On an empty page, next shows a toast and adds no page.
        paint.onPageSwipe(PageDirection.PD_NEXT);
        settle(paint);
        assertEquals(paint.getString(R.string.can_not_skip_empty_page), ShadowToast.getTextOfLatestToast());
        assertEquals(1, NotepadRepository.countPages(notepad.getId()));

        long first = editor(paint).getPage().getId();
        stroke(paint, 100);
        // After a stroke, next adds a page, starts a new editor for it and finishes this one.
        paint.onPageSwipe(PageDirection.PD_NEXT);
        settle(paint);
        assertEquals(2, NotepadRepository.countPages(notepad.getId()));
        Intent next = shadowOf(paint).getNextStartedActivity();
        assertEquals(ActivityPaint.class.getName(), next.getComponent().getClassName());
        assertTrue(paint.isFinishing());

        // Built from the intent the first editor started, just as the system would launch it.
        ActivityController<ActivityPaint> second = Robolectric.buildActivity(ActivityPaint.class, next).setup();
        opened.add(second);
        settle(second.get());
        // currentPageIndex counts from 1 here, so the second page is 2.
        assertEquals(2, second.get().currentPageIndex);
        second.get().onPageSwipe(PageDirection.PD_PREVIOUS);
        settle(second.get());
        // Previous makes the first page active again and starts another editor.
        assertEquals(first, NotepadRepository.getActivePage(notepad.getId()).getId());
        assertEquals(ActivityPaint.class.getName(), shadowOf(second.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Picks the pages in dialog 100 that the page-settings menu opens for the action. */
    static void share(ActivityPaint paint, ShareAction action) throws Exception {
        // Robolectric prepares a managed dialog only when it creates it, so removing dialog 100
        // first makes each share build and prepare it again.
        paint.removeDialog(100); // Robolectric prepares a managed dialog only when it creates it
        new PaintSettingsListener(paint).onActionSelected(action);
        settle(paint);
        // Pressing done in the page picker without changes shares whatever pages it selects by
        // default.
        ShadowDialog.getLatestDialog().findViewById(R.id.picker_done).performClick();
        settle(paint);
    }

    @Test
    public void sharesChosenPagesByMailToTheGalleryToPrintAndToOtherApps() throws Exception {
        ActivityPaint paint = open(notepad("share")).get();
        share(paint, ShareAction.SHARE_MORE_APPS);
        // Other apps get a chooser around a send intent that carries the page as a stream URI.
        Intent chooser = shadowOf(paint).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);

        share(paint, ShareAction.SHARE_MAIL);
        Intent mail = shadowOf(paint).getNextStartedActivity();
        // The mail chooser's title is the share_to string, a space and the mail string, and the
        // wrapped intent has type message/rfc822.
        assertEquals(paint.getText(R.string.share_to) + " " + paint.getText(R.string.mail), mail.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        assertEquals("message/rfc822", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        share(paint, ShareAction.SHARE_PHOTOS);
        // Photos are handed to GallerySnapshotProvider as a started service, not an activity.
        Intent gallery = shadowOf(paint).getNextStartedService();
        assertEquals(com.brivirel.notepad.data.provider.GallerySnapshotProvider.class.getName(), gallery.getComponent().getClassName());
        assertTrue(gallery.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);

        // Jobs is a static list on ShadowPrinter, so it is cleared before the print share adds its
        // one job, named after the app.
        ShadowPrinter.jobs.clear();
        share(paint, ShareAction.SHARE_PRINTS);
        assertEquals(java.util.Collections.singletonList(paint.getString(R.string.app_name)), ShadowPrinter.jobs);

        // The welcome guide needs no page picker, so it starts ActivityGuide at once.
        new PaintSettingsListener(paint).onActionSelected(ShareAction.WELCOME_GUIDE);
        assertEquals(ActivityGuide.class.getName(), shadowOf(paint).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void autosavesOnTheTimerAndOnPause() throws Exception {
        Notepad notepad = notepad("autosave");
        ActivityController<ActivityPaint> c = open(notepad);
        stroke(c.get(), 100);
        // Seven minutes of virtual time pass the autosave timer without any real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(7));
        awaitSave(c.get());
        assertFalse(editor(c.get()).isSaveNeeded());
        String timed = NotepadRepository.getActivePage(notepad.getId()).getSnapshotName();
        assertNotNull(timed);

        // A second stroke followed by a pause saves again, so the snapshot name changes.
        stroke(c.get(), 200);
        c.pause();
        settle(c.get());
        assertFalse(editor(c.get()).isSaveNeeded());
        assertFalse(timed.equals(NotepadRepository.getActivePage(notepad.getId()).getSnapshotName()));
    }

    @Test
    public void aSaveThatRunsOutOfMemoryLeavesThePageToSave() throws Exception {
        ActivityPaint paint = open(notepad("large")).get();
        stroke(paint, 100);
        // a page larger than the memory left
        editor(paint).getNotepad().setWidth(46000);
        editor(paint).getNotepad().setHeight(46000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(7));
        awaitSave(paint);
        assertTrue(editor(paint).isSaveNeeded());
    }

    @Test
    public void aTouchAfterAGestureCancelledOnAShapeReachesThePictureToo() throws Exception {
        ActivityPaint paint = open(notepad("cancel")).get();
        EditorFragment editor = editor(paint);
        View content = (View) field(editor, EditorFragment.class, "mContent");
        // Places a square through the smart tool's popup, so the image layer has a shape for the
        // touch to land on.
        click(paint, R.id.tool_type_smart);
        frame(paint);
        windowView(R.id.popup_button_square).performClick();
        settle(paint);
        android.graphics.Rect shape = com.brivirel.notepad.util.ViewUtils.getScreenRect(
                ((android.view.ViewGroup) field(editor, EditorFragment.class, "imageLayer")).getChildAt(0));
        // a gesture on the shape that the system cancels; the pen then sets the shape down
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, shape.centerX(), shape.centerY(), 0));
        content.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_CANCEL, shape.centerX(), shape.centerY(), 0));
        Thread.sleep(200);
        click(paint, R.id.tool_pen);
        Thread.sleep(200);
        click(paint, R.id.tool_type_smart);
        Thread.sleep(200);
        click(paint, R.id.tool_type_smart);
        frame(paint);
        // The picture must still be selectable after the cancelled gesture, showing that later
        // touches still reach it.
        pickPicture(paint);
        com.brivirel.notepad.imagelayer.ImageItemStore pictures = com.brivirel.notepad.imagelayer.ImageItemStore.getInstance();
        assertNotNull(pictures.getSelectedItem());
        // a tap beside the picture lets it go
        content.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, 5, 5, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 5, 5, 0));
        settle(paint);
        assertEquals(null, pictures.getSelectedItem());
    }

    @Test
    public void aPinchZoomsAndTwoFingersPanEveryLayer() throws Exception {
        ActivityPaint paint = open(notepad("zoom")).get();
        EditorFragment editor = editor(paint);
        View scroll = (View) field(editor, EditorFragment.class, "scrollView");
        // Puts pointer index 1 into the action bits, so the event counts as a second finger going
        // down.
        int pointer = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        scroll.dispatchTouchEvent(com.brivirel.notepad.view.ScrollContainerLayoutTest.event(MotionEvent.ACTION_DOWN, 100, 200));
        scroll.dispatchTouchEvent(com.brivirel.notepad.view.ScrollContainerLayoutTest.event(MotionEvent.ACTION_POINTER_DOWN | pointer, 100, 200, 200, 200));
        // The fingers move apart from 100 px to 300 px between them, ending at x = 0 and x = 300.
        for (int d = 10; d <= 100; d += 10) {
            scroll.dispatchTouchEvent(com.brivirel.notepad.view.ScrollContainerLayoutTest.event(MotionEvent.ACTION_MOVE, 100 - d, 200, 200 + d, 200));
        }
        settle(paint);
        float scale = editor.getTextLayer().getScale();
        assertTrue(scale > 1.5f);
        Object zoom = renderer(paint, "zoomTransform");
        // The text layer and the renderer's zoomTransform must report the same scale, to within
        // 0.001.
        assertEquals(scale, (Float) field(zoom, com.brivirel.notepad.view.ZoomTransform.class, "scale"), 0.001f);
        float top = (Float) field(zoom, com.brivirel.notepad.view.ZoomTransform.class, "paddingTop");
        // Both fingers then move 100 px up together, a pan that must change the renderer's
        // paddingTop.
        for (int d = 10; d <= 100; d += 10) {
            scroll.dispatchTouchEvent(com.brivirel.notepad.view.ScrollContainerLayoutTest.event(MotionEvent.ACTION_MOVE, 0, 200 - d, 300, 200 - d));
        }
        settle(paint);
        assertTrue(top != (Float) field(zoom, com.brivirel.notepad.view.ZoomTransform.class, "paddingTop"));
    }

    /** The input method shows over the lower half of the window, or goes: what stays visible of the window. */
    static void keyboard(ActivityPaint paint, boolean shown) throws Exception {
        View root = paint.getWindow().getDecorView();
        org.robolectric.shadows.ShadowDisplay display = shadowOf(org.robolectric.shadows.ShadowDisplay.getDefaultDisplay());
        // Halving the display height stands for an input method covering the lower half of the
        // window. Dispatching global layout lets the activity's listener measure what is still
        // visible.
        display.setHeight(shown ? root.getHeight() / 2 : root.getHeight());
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        settle(paint);
    }

    @Test
    public void theKeyboardHidesThePageNavigationAndShrinksTheContent() throws Exception {
        ActivityPaint paint = open(notepad("keyboard")).get();
        View content = ((android.view.ViewGroup) paint.findViewById(android.R.id.content)).getChildAt(0);
        int height = content.getHeight();
        keyboard(paint, true);
        // With the keyboard up, the page navigation panel is gone, the content is shorter and the
        // scroll view records the keyboard; hiding it restores both.
        assertEquals(View.GONE, paint.pageNavigationPanel.getVisibility());
        assertTrue(content.getHeight() < height);
        assertTrue((Boolean) field(field(editor(paint), EditorFragment.class, "scrollView"), com.brivirel.notepad.view.ScrollContainerLayout.class, "keyboardShown"));

        keyboard(paint, false);
        assertEquals(View.VISIBLE, paint.pageNavigationPanel.getVisibility());
        assertEquals(height, content.getHeight());
    }

    @Test
    public void newPageModeOpensANewPageAfterAWrittenOne() throws Exception {
        Notepad notepad = notepad("widget");
        ActivityController<ActivityPaint> c = open(notepad);
        stroke(c.get(), 100);
        // The first editor is closed through destroy after a stroke, so the page it leaves has
        // writing on it.
        c.pause().stop().destroy();
        settle(c.get());
        // With MODE set to NEW_PAGE, opening adds a page after the written one and starts a new
        // editor on it as page 2.
        Intent intent = new Intent().putExtra("notepad_entity", (java.io.Serializable) notepad).putExtra("MODE", "NEW_PAGE");
        ActivityController<ActivityPaint> widget = Robolectric.buildActivity(ActivityPaint.class, intent).setup();
        opened.add(widget);
        ActivityPaint paint = widget.get();
        settle(paint);
        assertEquals(2, NotepadRepository.countPages(notepad.getId()));
        assertEquals(2, paint.currentPageIndex);
        assertEquals(ActivityPaint.class.getName(), shadowOf(paint).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void textBoxIsStyledMovedResizedAndSavedWithThePage() throws Exception {
        Notepad notepad = notepad("text");
        ActivityPaint paint = open(notepad).get();
        long pageId = editor(paint).getPage().getId();
        click(paint, R.id.tool_type_text);
        com.brivirel.notepad.editor2.NoteEditorView layer = editor(paint).getTextLayer();
        // Choosing the text tool places one empty text box on the text layer.
        assertEquals(1, layer.getChildCount());
        com.brivirel.notepad.editor2.NoteItemView box = (com.brivirel.notepad.editor2.NoteItemView) layer.getChildAt(0);
        box.setText("Hello");
        // The text settings panel is used only while the keyboard is shown.
        keyboard(paint, true);
        View panel = paint.findViewById(R.id.text_settings_panel);
        float size = box.getTextItemData().getAttributes().getTextSize();
        panel.findViewById(R.id.text_size_inc).performClick();
        ((com.brivirel.notepad.view.textsettings.TextSettingsFontPanel) panel.findViewById(R.id.panel_font))
                .setFontItem(com.brivirel.notepad.view.textsettings.FontLoader.getFont(com.brivirel.notepad.view.textsettings.Font.ID_SERIF));
        ((com.brivirel.notepad.view.textsettings.TextSettingsColorPanel) panel.findViewById(R.id.panel_color)).setTextColor(android.graphics.Color.RED);
        panel.findViewById(R.id.text_algnment_h_right).performClick();
        panel.findViewById(R.id.text_alignment_v_bottom).performClick();
        int top = box.getTextItemData().getTop();
        int width = box.getTextItemData().getWidth();
        drag(box, 40, 60);
        drag(handle(box, "resizeHandle"), 50, 0);
        click(paint, R.id.tool_pen);
        // The undo manager's saver thread is captured before back, so the test can join it after
        // the snapshot save; the saved text items are read once it ends, or after 10 s.
        Thread saver = (Thread) field(field(editor(paint), EditorFragment.class, "memento"), UndoManager.class, "saver");
        paint.onBackPressed();
        awaitSave(paint);
        saver.join(10000);

        java.util.List<com.brivirel.notepad.data.entity.TextItem> saved = NotepadRepository.getTextItems(pageId);
        assertEquals(1, saved.size());
        com.brivirel.notepad.data.entity.TextItem item = saved.get(0);
        assertEquals("Hello", item.getText());
        // Every setting, the text and the box's new position and width must reach the repository.
        // Reopening then shows the same text and gravity.
        assertTrue(item.getAttributes().getTextSize() > size);
        assertEquals(com.brivirel.notepad.view.textsettings.Font.ID_SERIF, item.getAttributes().getFont().getId());
        assertEquals(android.graphics.Color.RED, item.getAttributes().getColor());
        assertEquals(android.view.Gravity.BOTTOM, item.getAttributes().getGravity());
        assertTrue(item.getTop() > top);
        assertTrue(item.getWidth() > width);

        ActivityPaint reopened = open(notepad).get();
        com.brivirel.notepad.editor2.NoteItemView back = (com.brivirel.notepad.editor2.NoteItemView) editor(reopened).getTextLayer().getChildAt(0);
        assertEquals("Hello", back.getTextItemData().getText());
        assertEquals(item.getAttributes().getGravity(), back.getTextItemData().getAttributes().getGravity());
    }

    @Test
    public void shapesAreTransformedRestyledAndStoredAsImageItems() throws Exception {
        Notepad notepad = notepad("shapes");
        ActivityPaint paint = open(notepad).get();
        long pageId = editor(paint).getPage().getId();
        // Each pass opens the smart popup, shows it with a frame and places one of five shape
        // kinds.
        for (int kind : new int[]{R.id.popup_button_square, R.id.popup_button_triangle, R.id.popup_button_arrow,
                R.id.popup_button_line, R.id.popup_button_circle}) {
            Thread.sleep(200); // the toolbar and the popup ignore taps closer than 150 ms by the wall clock
            click(paint, R.id.tool_type_smart);
            frame(paint);
            windowView(kind).performClick();
            settle(paint);
        }
        com.brivirel.notepad.smart.ImageLayer layer = (com.brivirel.notepad.smart.ImageLayer) field(editor(paint), EditorFragment.class, "imageLayer");
        java.util.List<com.brivirel.notepad.data.entity.ImageItem> placed = NotepadRepository.getEntries(pageId);
        // Only four are stored, because placing a shape commits the one before it while the fifth
        // stays open on the layer.
        assertEquals(4, placed.size());
        View shape = layer.getChildAt(0);
        float x = shape.getX();
        // a shape committed undragged is stored where it was shown, as this one is shown now
        assertEquals(x + shape.getWidth() / 2f, placed.get(0).getCenterLeft(), 1);
        assertEquals(shape.getY() + shape.getHeight() / 2f, placed.get(0).getCenterTop(), 1);
        drag(shape, 60, 40);
        assertTrue(shape.getX() > x);
        com.brivirel.notepad.smart.ImageImportParams params = ((com.brivirel.notepad.items.smart.shapes.SmartObjectView) shape).getSmartItem();
        int w = params.getWidth();
        drag(handle(shape, "resizeHandle"), 50, 50);
        assertTrue(params.getWidth() > w);
        drag(handle(shape, "rotateHandle"), 0, 80);
        assertTrue(((com.brivirel.notepad.view.RotatableView) shape).getRotationAngle() != 0);
        com.brivirel.notepad.items.smart.shapes.SmartObjectView smart = (com.brivirel.notepad.items.smart.shapes.SmartObjectView) shape;
        int line = smart.getCurrentLineWidth();
        // The settings button opens a dialog. Its second fill swatch, red, starts out different
        // from the current fill, and the third line size makes the line wider.
        handle(shape, "settingsButton").performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        com.brivirel.notepad.view.ColorButton red = (com.brivirel.notepad.view.ColorButton)
                ((android.view.ViewGroup) dialog.findViewById(R.id.container_shape_fill_color)).getChildAt(1);
        assertTrue(red.getColor() != smart.getCurrentFillColor());
        red.performClick();
        ((android.view.ViewGroup) dialog.findViewById(R.id.picker_line_size)).getChildAt(2).performClick();
        assertEquals(red.getColor(), smart.getCurrentFillColor());
        assertTrue(smart.getCurrentLineWidth() > line);
        android.graphics.Rect r = com.brivirel.notepad.util.ViewUtils.getScreenRect(shape);
        // A touch well beyond the shape's bottom-right corner commits it, leaving the layer empty,
        // storing the fifth item and writing its file.
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.right + 80, r.bottom + 80, 0));
        settle(paint);
        assertEquals(0, layer.getChildCount());
        java.util.List<com.brivirel.notepad.data.entity.ImageItem> items = NotepadRepository.getEntries(pageId);
        assertEquals(5, items.size());
        assertTrue(new File(items.get(4).getFileName()).exists());
    }

    /** Taps the image button of the open smart-object popup and answers its chooser with a picked PNG. */
    static void pickPicture(ActivityPaint paint) throws Exception {
        windowView(R.id.popup_image).performClick();
        settle(paint);
        // The image button starts a chooser for a result, which the test answers itself.
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(paint).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        File png = new File(paint.getCacheDir(), "picked.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            // A blank 120 by 80 PNG written to the cache directory is given back as the picked
            // file's URI with RESULT_OK.
            android.graphics.Bitmap.createBitmap(120, 80, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(paint).receiveResult(chooser.intent, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        settle(paint);
    }

    @Test
    public void pickedImageIsPlacedMovedResizedDeletedAndStored() throws Exception {
        Notepad notepad = notepad("image");
        ActivityPaint paint = open(notepad).get();
        long pageId = editor(paint).getPage().getId();
        click(paint, R.id.tool_type_smart);
        pickPicture(paint);
        java.util.List<com.brivirel.notepad.data.entity.ImageItem> items = NotepadRepository.getEntries(pageId);
        // A picked picture is stored at once as one image item.
        assertEquals(1, items.size());
        float left = items.get(0).getCenterLeft();
        float width = items.get(0).getWidth();

        View frame = (View) field(field(editor(paint), EditorFragment.class, "smartLayer"),
                com.brivirel.notepad.imagelayer.ImageLayer.class, "contentView");
        drag(frame, 60, 0);
        drag(handle(frame, "resizeHandle"), 60, 60);
        // Moves and resizes are stored when the pen tool is chosen.
        click(paint, R.id.tool_pen);
        com.brivirel.notepad.data.entity.ImageItem moved = NotepadRepository.getEntries(pageId).get(0);
        assertTrue(moved.getCenterLeft() > left);
        assertTrue(moved.getWidth() > width);

        click(paint, R.id.tool_type_smart);
        ((View) field(editor(paint), EditorFragment.class, "smartLayer")).dispatchTouchEvent(MotionEvent.obtain(0, 0,
                MotionEvent.ACTION_DOWN, moved.getCenterLeft(), moved.getCenterTop(), 0));
        settle(paint);
        handle(frame, "closeButton").performClick();
        settle(paint);
        assertEquals(0, NotepadRepository.getEntries(pageId).size());
    }


    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the device's own decoding
    public void aLinkedImageThatCannotBeDecodedFailsAsUndecodable() throws Exception {
        File bad = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "bad.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(bad)) {
            out.write("not an image".getBytes());
        }
        FailReason[] failed = new FailReason[1];
        ImageLoader.getInstance().loadImage(Uri.fromFile(bad).toString(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String uri, View view, FailReason reason) {
                failed[0] = reason;
            }
        });
        // Polls up to 100 times, idling the looper and sleeping 50 ms, until the listener reports
        // a failure.
        for (int i = 0; i < 100 && failed[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(FailReason.FailType.DECODING_ERROR, failed[0].getType());
    }

    @Test
    public void undoManagerKeepsTheSavePoint() throws Exception {
        // Starts at the save point, and a push moves off it. After suspend it reports the save
        // point again, and after restore it does not. Undo and then a push after a suspend leave
        // it off the save point. Release ends its use, as the editors do when they leave.
        UndoManager memento = new UndoManager(new NotepadPage());
        assertTrue(memento.isAtSavedPosition());
        memento.pushUndo(new PaintMementoItem(), true);
        assertFalse(memento.isAtSavedPosition());
        memento.suspend();
        assertTrue(memento.isAtSavedPosition());
        memento.restore();
        assertFalse(memento.isAtSavedPosition());
        memento.suspend();
        memento.undo();
        memento.pushUndo(new PaintMementoItem(), true);
        assertFalse(memento.isAtSavedPosition());
        memento.release();
    }
}
