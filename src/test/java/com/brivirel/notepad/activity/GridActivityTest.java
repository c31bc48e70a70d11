/*
 * Exercises ActivityNotePadGrid end to end: sort order and tile rendering, the "+" tile's create
 * dialog with built-in and custom templates, notepads made from viewed or shared images,
 * passcode-gated opening and deletion, a notepad still saving, selection mode, rename, the
 * first-start guide, widget modes, and a one-time import from the free edition's provider. Each
 * test seeds NotepadRepository directly, then opens the grid through start. start calls setup and
 * then settle. The test reads the screens the grid launched through next, which skips the guide.
 * AsyncTasks are forced to run inline before each test, and singletons are cleared after it.
 * Nested ContentProviders answer the media and free-edition queries the grid makes.
 */
package com.brivirel.notepad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivirel.notepad.NotepadApplication;
import com.brivirel.notepad.R;
import com.brivirel.notepad.data.DataInitializer;
import com.brivirel.notepad.data.TemplateRegistry;
import com.brivirel.notepad.data.database.NotepadRepository;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.data.entity.NotepadPage;
import com.brivirel.notepad.device.BuildConfig;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.hero.service.AmazonWidgetUpdateService;
import com.brivirel.notepad.preferences.AppPreferences;
import com.brivirel.notepad.sort.SortType;
import com.brivirel.notepad.view.notecreatedialog.NoteCreateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

/** Grid jobs, each through ActivityNotePadGrid under the licence dialog. */
@RunWith(RobolectricTestRunner.class)
public class GridActivityTest {

    /**
     * HeroWidgetUtil is not reset here; only these three instances are cleared.
     */
    @BeforeClass
    public static void dropSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{AppPreferences.class, DeviceInfo.class, DataInitializer.class}) {
            // Each class must declare a static field named instance, or getDeclaredField throws
            // and the tests fail.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Before
    public void runTasksInPlace() {
        // With an inline executor, an executed AsyncTask's background work runs on the calling
        // thread, so its result is ready once the looper delivers the post-execute step.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() throws Exception {
        // Clears the singletons after each test, so the next test's application gets fresh
        // instances.
        dropSingletons();
    }

    private static Notepad notepad(String name) {
        Notepad notepad = new Notepad(name, TemplateRegistry.getDefaultTemplate());
        NotepadRepository.saveNotepad(notepad);
        // Reloads the notepad after saving, so the returned object carries the id and fields as
        // the repository stored them.
        return NotepadRepository.getNotepad(notepad.getId());
    }

    /** Lets the loader's thread deliver and the window lay out. */
    private static void settle() {
        // Twenty rounds of 50 ms looper time plus 10 ms of real sleep: the sleeps let background
        // threads post their results, and the idling delivers them and runs layout.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted sleep is turned into a test failure rather than being ignored.
                throw new AssertionError(e);
            }
        }
    }

    private static ActivityController<ActivityNotePadGrid> start(Intent intent) {
        // Builds, creates, starts and resumes the activity, then settles so loaders have delivered
        // before the test reads views.
        ActivityController<ActivityNotePadGrid> c = Robolectric.buildActivity(ActivityNotePadGrid.class, intent).setup();
        settle();
        return c;
    }

    private static ActivityNotePadGrid open() {
        // A null intent gives the plain grid with no widget mode or shared image.
        return start(null).get();
    }

    /** The next screen the grid started, past the first-start guide. */
    private static ShadowActivity.IntentForResult next(Activity grid) {
        ShadowActivity.IntentForResult next;
        do {
            // Consumes entries from the started-for-result queue, dropping any guide launch.
            // Returns null once the queue is empty.
            next = shadowOf(grid).getNextStartedActivityForResult();
        } while (next != null && next.intent.getComponent() != null
                && next.intent.getComponent().getClassName().equals(ActivityGuide.class.getName()));
        return next;
    }

    private static void assertOpens(Activity grid, Class<?> screen, int request, Notepad notepad) {
        ShadowActivity.IntentForResult next = next(grid);
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        assertEquals(request, next.requestCode);
        // Checks the request code and that the serialized notepad extra carries the expected id.
        assertEquals(notepad.getId(), ((Notepad) next.intent.getSerializableExtra("notepad_entity")).getId());
    }

    private static GridView gridView(Activity grid) {
        return (GridView) grid.findViewById(R.id.gridview);
    }

    private static View tile(Activity grid, Notepad notepad) {
        GridView gv = gridView(grid);
        for (int i = 0; i < gv.getChildCount(); i++) {
            // Children exist only for visible cells, so the child index is offset by the first
            // visible position to get the adapter position.
            Object item = gv.getAdapter().getItem(gv.getFirstVisiblePosition() + i);
            if (item instanceof Notepad && ((Notepad) item).getId() == notepad.getId()) {
                return gv.getChildAt(i);
            }
        }
        // Fails loudly when the notepad is not on screen, for example after it was deleted.
        throw new AssertionError("no tile for " + notepad.getName());
    }

    private static void tap(Activity grid, View tile) {
        GridView gv = gridView(grid);
        int position = gv.getPositionForView(tile);
        // performItemClick calls the GridView's OnItemClickListener with the tile's own position
        // and id, as a real tap would.
        gv.performItemClick(tile, position, gv.getItemIdAtPosition(position));
        settle();
    }

    /** The "+" tile: the first cell after the header row. */
    private static void tapPlus(Activity grid) {
        GridView gv = gridView(grid);
        // Adapter position 0 is a null header slot, so child index numColumns − firstVisible is
        // the first cell of the second row. For example, with 3 columns and nothing scrolled, that
        // is child 3.
        tap(grid, gv.getChildAt(gv.getNumColumns() - gv.getFirstVisiblePosition()));
    }

    private static NoteCreateDialog createDialog() {
        // Returns the first create dialog that is still showing, or null when the grid has not
        // opened one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof NoteCreateDialog && dialog.isShowing()) {
                return (NoteCreateDialog) dialog;
            }
        }
        return null;
    }

    private static View templateCell(Dialog dialog, int nameRes) {
        ArrayList<View> found = new ArrayList<>();
        // Text matching can hit more than one view, so the loop keeps only the label with the
        // template_name id and returns its parent, which is the clickable cell.
        dialog.getWindow().getDecorView().findViewsWithText(found, dialog.getContext().getString(nameRes),
                View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.getId() == R.id.template_name) {
                return (View) view.getParent();
            }
        }
        throw new AssertionError("no template cell");
    }

    private static void create(Activity grid, String name, int templateRes) {
        // Expects the create dialog to be showing already; otherwise dialog is null and the next
        // line throws.
        NoteCreateDialog dialog = createDialog();
        ((EditText) dialog.findViewById(R.id.note_name)).setText(name);
        templateCell(dialog, templateRes).performClick();
        dialog.findViewById(R.id.note_create_ok).performClick();
        // Settles after OK so that creating the notepad and starting the next screen both finish
        // before the test asserts.
        settle();
    }

    private static void press(AlertDialog dialog, int button) {
        // getButton is valid here only because the dialog is already shown; the settle lets the
        // click's effects land.
        dialog.getButton(button).performClick();
        settle();
    }

    private static File image(String name) throws Exception {
        // Writes a small real 40x60 PNG into the app cache, so the code under test decodes an
        // actual image.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Notepad newest() {
        // Takes the first notepad in date order with a limit of 1, which these tests treat as the
        // one just created.
        return NotepadRepository.getNotepads(SortType.ST_DATE, 1).get(0);
    }

    @Test
    public void listsNotepadsInTheChosenOrderAndKeepsIt() {
        // Starts under date sort, so the later tap on the name sort is an actual change.
        AppPreferences.getInstance().setSortType(SortType.ST_DATE);
        Notepad beta = notepad("beta");
        Notepad alpha = notepad("alpha");
        // Locks beta, so its tile draws the locked cover as a background.
        NotepadRepository.setPasscode(beta.getId(), "1234");
        ActivityNotePadGrid grid = open();
        // Three items: the null header at position 0 plus the two notepads.
        assertEquals(3, grid.adapter.getCount());
        assertNull(grid.adapter.getItem(0));
        View tile = tile(grid, beta);
        assertEquals("beta", ((TextView) tile.findViewById(R.id.note_title)).getText().toString());
        assertFalse(((TextView) tile.findViewById(R.id.note_creation_date)).getText().toString().isEmpty());
        // the "+" tile, drawn in a cell that showed the locked cover, shows no cover
        ImageView thumbnail = (ImageView) tile.findViewById(R.id.thumbnail);
        assertNotNull(thumbnail.getBackground());
        // Rebinds beta's cell as position 0, the null "+" slot. The convertView reuse must clear
        // the cover left by the locked tile.
        grid.adapter.getView(0, tile, gridView(grid));
        assertNull(thumbnail.getBackground());

        // Tapping the name sort must both reorder the adapter and save the choice in
        // AppPreferences.
        grid.findViewById(R.id.sort_order_name).performClick();
        settle();
        assertEquals(SortType.ST_NAME, AppPreferences.getInstance().getSortType());
        assertEquals("alpha", ((Notepad) grid.adapter.getItem(1)).getName());
        // A new grid instance must read the saved sort: the name button is selected, alpha is at
        // position 1 and beta at position 2.
        ActivityNotePadGrid again = open();
        assertTrue(again.findViewById(R.id.sort_order_name).isSelected());
        assertEquals("beta", ((Notepad) again.adapter.getItem(2)).getName());
        assertEquals(alpha.getId(), ((Notepad) again.adapter.getItem(1)).getId());
    }

    @Test
    public void plusTileCreatesTheNotepadAndOpensIt() {
        ActivityNotePadGrid grid = open();
        tapPlus(grid);
        // A name of only spaces falls back to the default title. The template chosen by the
        // template_name_8 label is stored as template9.
        create(grid, "  ", R.string.template_name_8);
        Notepad created = newest();
        assertEquals(grid.getString(R.string.note_default_title), created.getName());
        assertEquals("template9", created.getTemplate());
        // 114 is the request code the grid uses whenever it opens ActivityPaint.
        assertOpens(grid, ActivityPaint.class, 114, created);

        tapPlus(grid);
        // Surrounding spaces are trimmed, so " Plans " is stored as Plans.
        create(grid, " Plans ", R.string.template_name_0);
        assertEquals("Plans", NotepadRepository.getNotepads(SortType.ST_NAME, 5).get(1).getName());
    }

    /** Serves a picked image's file path, as the media store does. */
    public static class Images extends ContentProvider {
        /**
         * Static so that the test can set the path before the grid queries; it is shared by all
         * instances and subclasses.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Always returns one row with a single _data column holding path, whatever the URI,
            // projection or selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void customTemplateTakesThePickedImageAsPaper() throws Exception {
        // Registers Images under the authority test.images, which the picked content URI below
        // names.
        Robolectric.setupContentProvider(Images.class, "test.images");
        Images.path = image("paper.png").getPath();
        ActivityNotePadGrid grid = open();
        tapPlus(grid);
        // Choosing the custom category does not create the notepad yet; it first launches an image
        // picker.
        create(grid, "", R.string.notepade_category_custom);
        ShadowActivity.IntentForResult picker = next(grid);
        // 116 is the picker's request code. The actual image request is wrapped in EXTRA_INTENT of
        // the intent that was started.
        assertEquals(116, picker.requestCode);
        Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", pick.getType());

        // Answers the picker with a content URI on test.images, so the grid resolves it through
        // Images to the PNG's file path.
        shadowOf(grid).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.images/1")));
        settle();
        Notepad created = newest();
        // A notepad built from a picked image is locked, and the image is copied to the notepad's
        // custom template file.
        assertTrue(created.isLocked());
        assertTrue(new File(Notepad.getNoteDirectory(created.getId()) + Notepad.getCustomTemplateName(created.getId())).exists());
        assertOpens(grid, ActivityPaint.class, 114, created);
    }

    @Test
    public void aViewedImageBecomesANotepadAndAMissingOneNothing() throws Exception {
        File paper = image("viewed.png");
        // A file URI viewed as image/png must create a notepad with the default title and open it
        // in ActivityPaint.
        ActivityNotePadGrid grid = start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(paper), "image/png")).get();
        Notepad created = newest();
        assertTrue(created.isLocked());
        assertEquals(grid.getString(R.string.note_default_title), created.getName());
        assertOpens(grid, ActivityPaint.class, 114, created);

        int before = NotepadRepository.getNotepads(SortType.ST_DATE, 10).size();
        // Viewing a file that does not exist must create nothing; the count stays as it was.
        start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(paper.getParent(), "gone.png")), "image/png"));
        assertEquals(before, NotepadRepository.getNotepads(SortType.ST_DATE, 10).size());
    }

    /** The media store's images table, queried as the media store queries it. */
    public static class Media extends Images {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // An in-memory database with an empty images table, so every query returns no rows.
            // Projection, selection and order are passed through unchanged, so the grid's actual
            // column names and arguments are exercised.
            SQLiteDatabase db = SQLiteDatabase.create(null);
            db.execSQL("create table images (_id integer primary key, _data text)");
            return db.query("images", projection, selection, args, null, null, order);
        }
    }

    @Test
    public void anImageSharedFromDownloadsByItsNumberCreatesNothingAndSaysSo() {
        // Registers a provider for the downloads documents authority with the documents-provider
        // intent filter, so the package manager reports a documents provider for it.
        ProviderInfo downloads = new ProviderInfo();
        downloads.authority = "com.android.providers.downloads.documents";
        downloads.packageName = "com.android.providers.downloads";
        downloads.name = "DownloadStorageProvider";
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addOrUpdateProvider(downloads);
        pm.addIntentFilterForProvider(new ComponentName(downloads.packageName, downloads.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        // Registers Media under the media authority; its empty table means the shared document
        // cannot be mapped to a file path.
        Robolectric.setupContentProvider(Media.class, "media");

        // A document URI whose id is just the number 12.
        Uri shared = DocumentsContract.buildDocumentUri(downloads.authority, "12");
        ActivityNotePadGrid grid = start(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, shared)).get();
        // When no path can be found, the grid must show the failure toast and save no notepad.
        assertEquals(grid.getString(R.string.creating_template_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(NotepadRepository.getNotepads(SortType.ST_DATE, 10).isEmpty());
    }

    @Test
    public void aLockedNotepadOpensOnlyAfterTheRightPasscode() {
        Notepad plain = notepad("plain");
        Notepad locked = notepad("locked");
        NotepadRepository.setPasscode(locked.getId(), "1234");
        ActivityNotePadGrid grid = open();
        tap(grid, tile(grid, plain));
        // An unlocked notepad opens straight into ActivityPaint.
        assertOpens(grid, ActivityPaint.class, 114, plain);

        tap(grid, tile(grid, locked));
        ShadowActivity.IntentForResult asked = next(grid);
        assertEquals(ActivityPasscode.class.getName(), asked.intent.getComponent().getClassName());
        // A locked notepad first asks for the passcode with request code 111.
        assertEquals(111, asked.requestCode);
        shadowOf(grid).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        // A cancelled passcode screen must open nothing.
        assertNull(next(grid));
        // Copying the request intent echoes its extras back, so the result carries the same
        // notepad the request carried.
        shadowOf(grid).receiveResult(asked.intent, Activity.RESULT_OK, new Intent(asked.intent));
        assertOpens(grid, ActivityPaint.class, 114, locked);
    }

    @Test
    public void aNotepadStillSavingOpensWhenItsSaveIsReported() {
        Notepad notepad = notepad("saving");
        NotepadPage page = NotepadRepository.getActivePage(notepad.getId());
        // Registers the page as still being saved, which holds back opening its notepad.
        NotepadApplication.getInstance().addNoteId(page.getId());
        ActivityNotePadGrid grid = open();
        tap(grid, tile(grid, notepad));
        // The tap opens nothing while the page is registered.
        assertNull(next(grid));
        // The save-done broadcast names the page through note_id. Once it is delivered, the
        // held-back open goes ahead.
        grid.sendBroadcast(new Intent("com.brivirel.notepad:snapshot_action").putExtra("note_id", page.getId()));
        settle();
        assertOpens(grid, ActivityPaint.class, 114, notepad);
    }

    private static void touch(ViewGroup root, View at) {
        int[] location = new int[2];
        // Touches 2 px inside the view's top-left corner, in screen coordinates.
        at.getLocationOnScreen(location);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, location[0] + 2, location[1] + 2, 0);
        root.dispatchTouchEvent(down);
        // ACTION_CANCEL ends the gesture, so only the grid's down-touch handling is exercised and
        // no click fires.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, location[0] + 2, location[1] + 2, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measures: the Lock word fits its button
    public void editTogglesSelectionAndATapOutsideTheTilesLeavesIt() {
        Notepad notepad = notepad("one");
        ActivityNotePadGrid grid = open();
        // The edit button is visible even with only one notepad.
        assertEquals(View.VISIBLE, grid.editButton.getVisibility());
        grid.editButton.performClick();
        settle();
        assertTrue(grid.adapter.isSelectionMode());
        assertEquals(grid.getString(R.string.done), grid.editButton.getText().toString());
        assertEquals(View.VISIBLE, tile(grid, notepad).findViewById(R.id.delete_btn).getVisibility());
        // Real text measurement checks that the lock button's label fits on one line.
        assertEquals(1, ((TextView) tile(grid, notepad).findViewById(R.id.lock_btn)).getLineCount());

        ViewGroup root = (ViewGroup) grid.findViewById(R.id.touch_outsider);
        // A touch on a tile's text area counts as inside the tiles, so selection mode stays on.
        touch(root, tile(grid, notepad).findViewById(R.id.text_container));
        assertTrue(grid.adapter.isSelectionMode());
        // A touch on the sort bar is outside the tiles and leaves selection mode; the button reads
        // edit again.
        touch(root, grid.findViewById(R.id.sort_order_date));
        assertFalse(grid.adapter.isSelectionMode());
        assertEquals(grid.getString(R.string.edit), grid.editButton.getText().toString());

        grid.editButton.performClick();
        // Two taps toggle on and then off, ending outside selection mode.
        grid.editButton.performClick();
        assertFalse(grid.adapter.isSelectionMode());
    }

    @Test
    public void deleteAsksThenRemovesTheNotepadItsFilesAndRefreshesTheWidget() throws Exception {
        Notepad locked = notepad("locked");
        NotepadRepository.setPasscode(locked.getId(), "1234");
        Notepad plain = notepad("plain");
        // Creates a page folder on disk, so that deleting the notepad can be checked against real
        // files.
        File dir = new File(Notepad.getNoteDirectory(plain.getId()).toString(), "page_1");
        assertTrue(dir.mkdirs());
        ActivityNotePadGrid grid = open();
        grid.editButton.performClick();
        settle();

        tile(grid, locked).findViewById(R.id.delete_btn).performClick();
        // Deleting a locked notepad asks for confirmation first, then for the passcode with
        // request code 112.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult asked = next(grid);
        assertEquals(ActivityPasscode.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(112, asked.requestCode);
        // A passcode result of OK removes the locked notepad immediately.
        shadowOf(grid).receiveResult(asked.intent, Activity.RESULT_OK, new Intent(asked.intent));
        assertNull(NotepadRepository.getNotepad(locked.getId()));
        settle();

        // Drains the started-services queue, so the final service check sees only what the second
        // delete started.
        while (shadowOf(grid.getApplication()).getNextStartedService() != null) {
        }
        tile(grid, plain).findViewById(R.id.delete_btn).performClick();
        // Declining the confirmation keeps the notepad.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(NotepadRepository.getNotepad(plain.getId()));
        tile(grid, plain).findViewById(R.id.delete_btn).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(NotepadRepository.getNotepad(plain.getId()));
        // File removal runs off the main thread; this polls for up to 100 × 20 ms = 2 s.
        for (int i = 0; i < 100 && dir.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(dir.exists());
        // A completed delete must also start the widget update service.
        assertEquals(AmazonWidgetUpdateService.class.getName(),
                shadowOf(grid.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void settingAPasscodeOffersToMailItWithTheName() {
        Notepad notepad = notepad("diary");
        ActivityNotePadGrid grid = open();
        grid.editButton.performClick();
        settle();
        tile(grid, notepad).findViewById(R.id.lock_btn).performClick();
        ShadowActivity.IntentForResult asked = next(grid);
        assertEquals(ActivityPasscode.class.getName(), asked.intent.getComponent().getClassName());
        // Tapping lock in selection mode asks for a new passcode with request code 113, and
        // selection mode stays on.
        assertEquals(113, asked.requestCode);
        assertTrue(grid.adapter.isSelectionMode());

        // The result carries the notepad and its new passcode, 4321.
        shadowOf(grid).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("notepad_entity", (Serializable) notepad).putExtra("notepad_passcode", "4321"));
        // Accepting the follow-up dialog starts a chooser whose wrapped intent is an RFC 822 mail.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent mail = next(grid).intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The mail body must contain both the notepad's name and the passcode.
        assertTrue(text, text.contains("diary") && text.contains("4321"));
    }

    @Test
    public void renameStoresTheTrimmedNameAndCancelKeepsIt() {
        Notepad notepad = notepad("old");
        ActivityNotePadGrid grid = open();
        // Outside selection mode, a tap on a tile's text opens a rename dialog prefilled with the
        // current name.
        tile(grid, notepad).findViewById(R.id.text_container).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals("old", input.getText().toString());
        input.setText("  Trip  ");
        // OK stores the trimmed name, so "  Trip  " becomes Trip.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Trip", NotepadRepository.getNotepad(notepad.getId()).getName());

        tile(grid, notepad).findViewById(R.id.text_container).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Other");
        // Cancel discards the edit and keeps Trip.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Trip", NotepadRepository.getNotepad(notepad.getId()).getName());
    }

    @Test
    public void firstStartShowsTheGuideAndTheInfoIconOpensHelp() {
        ActivityNotePadGrid grid = open();
        // Reads the queue directly rather than through next, because here the guide is exactly
        // what must be seen.
        assertEquals(ActivityGuide.class.getName(), shadowOf(grid).getNextStartedActivityForResult().intent.getComponent().getClassName());
        ViewGroup panel = (ViewGroup) grid.editButton.getParent();
        // The info icon is the sibling placed right after the edit button in its parent panel.
        panel.getChildAt(panel.indexOfChild(grid.editButton) + 1).performClick();
        assertEquals(ActivityHelpMore.class.getName(), next(grid).intent.getComponent().getClassName());

        ActivityNotePadGrid later = open();
        // A second open starts neither the guide nor anything else.
        assertNull(next(later));
    }

    @Test
    public void widgetModesOpenTheDialogOrTheLastNotepad() {
        Notepad last = notepad("last");
        AppPreferences.getInstance().setLastNotepadId(last.getId());
        // NEW_NOTE shows the create dialog and opens no screen.
        ActivityNotePadGrid grid = start(new Intent().putExtra("MODE", "NEW_NOTE")).get();
        assertNotNull(createDialog());
        assertNull(next(grid));

        ActivityController<ActivityNotePadGrid> controller = start(new Intent().putExtra("MODE", "LATEST_NOTES"));
        ShadowActivity.IntentForResult opened = next(controller.get());
        assertEquals("LATEST_NOTES", opened.intent.getStringExtra("MODE"));
        // LATEST_NOTES opens the stored last notepad and passes the mode through.
        assertEquals(last.getId(), ((Notepad) opened.intent.getSerializableExtra("notepad_entity")).getId());
        // newIntent delivers NEW_PAGE to the same running grid, which opens ActivityPaint with
        // that mode.
        controller.newIntent(new Intent().putExtra("MODE", "NEW_PAGE"));
        opened = next(controller.get());
        assertEquals(ActivityPaint.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("NEW_PAGE", opened.intent.getStringExtra("MODE"));
    }

    /** The free edition's notes provider. */
    public static class FreeNotes extends Images {
        /**
         * Counts every query; it is static, so the test compares values before and after rather
         * than expecting a fixed number.
         */
        static int queries;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            queries++;
            // Answers by the URI's last path segment: a notepads table, a pages table, or
            // otherwise an empty text table.
            if (uri.getLastPathSegment().equals("notepads")) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "name", "style", "born_time", "update_time",
                        "template_id", "width", "height", "page_id", "thumbnail", "snapshot", "passcode_enabled",
                        "custom_template"});
                // One notepad with id 7 whose page is 70, matching the page folder the test
                // prepares.
                c.addRow(new Object[]{7, "From free", 0, 1000L, 2000L, "template9", 0, 0, 70, "thumb", "snap", 0, 0});
                return c;
            }
            if (uri.getLastPathSegment().equals("pages")) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "notepad_id", "active_page", "thumbnail",
                        "snapshot", "snapshot_paint"});
                // Page 70 belongs to notepad 7 and names the thumb, snap and paint files.
                c.addRow(new Object[]{70, 7, 1, "thumb", "snap", "paint"});
                return c;
            }
            // No text rows, so the import copies no text entries.
            return new MatrixCursor(new String[]{"_id", "notepad_page_id", "text"});
        }
    }

    @Test
    public void theFreeEditionsNotepadsAreImportedOnce() throws Exception {
        // Pins the build's content authority, so FreeNotes is registered exactly where the grid
        // will query.
        assertEquals("com.brivirel.notepad.free.provider.notesprovider", BuildConfig.contentUri.getAuthority());
        Robolectric.setupContentProvider(FreeNotes.class, BuildConfig.contentUri.getAuthority());
        PackageInfo free = new PackageInfo();
        free.packageName = "com.brivirel.notepad.free";
        // Installs a package under the free edition's name, so the grid sees the free edition as
        // present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(free);
        // Registers 100000 total, free and available blocks for external storage, so storage-space
        // queries there report room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        File pageDir = new File(Notepad.getFreePageDirectory(7, 70));
        assertTrue(pageDir.mkdirs());
        for (String name : new String[]{"thumb", "snap", "paint"}) {
            // Creates empty files for each name the page row lists, so the copy step has files to
            // read.
            new FileOutputStream(new File(pageDir, name)).close();
        }

        ActivityNotePadGrid grid = open();
        boolean progressShown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Any ProgressDialog shown during start counts as the import's progress indicator.
            progressShown |= dialog instanceof ProgressDialog;
        }
        assertTrue(progressShown);
        assertTrue(AppPreferences.getInstance().isImportDone());
        Notepad imported = NotepadRepository.getNotepads(SortType.ST_DATE, 10).get(0);
        assertEquals("From free", imported.getName());
        // The import must bring across one page, and the grid must show the header plus the
        // imported notepad.
        assertEquals(1, NotepadRepository.countPages(imported.getId()));
        assertEquals(2, grid.adapter.getCount());

        int queries = FreeNotes.queries;
        open();
        // A second open must not query the provider again; the import-done flag stops it, and
        // there is still one notepad.
        assertEquals(queries, FreeNotes.queries);
        assertEquals(1, NotepadRepository.getNotepads(SortType.ST_DATE, 10).size());
    }
}
