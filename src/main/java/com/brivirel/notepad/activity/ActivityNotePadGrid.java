/*
 * Shows the user's notepads in a sticky-header grid fed by a cursor loader with id 0. Each load
 * replaces the adapter's cursor and shows or hides the Edit button. A tap on the first cell opens
 * the create or upgrade dialog. Other taps open a notepad in ActivityPaint (request 114), going
 * through ActivityPasscode first (request 111) when a PIN is set. onActivityResult handles the
 * delete, lock and picked-image results, and launch intents with a MODE extra or shared images are
 * routed into note opening or creation. Each public lifecycle callback runs this activity's
 * private step first and then the matching Kiwi hook.
 */
package com.brivirel.notepad.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;
import com.brivirel.appmessages.AppMessagesManager;
import com.brivirel.notepad.NotepadApplication;
import com.brivirel.notepad.R;
import com.brivirel.notepad.activity.billing.AppMessages;
import com.brivirel.notepad.activity.billing.BaseSnapshotActivity;
import com.brivirel.notepad.activity.billing.ImportTask;
import com.brivirel.notepad.activity.billing.NotepadActionListener;
import com.brivirel.notepad.activity.billing.NotepadGridAdapter;
import com.brivirel.notepad.activity.billing.PremiumChangedEvent;
import com.brivirel.notepad.activity.billing.PremiumPurchaser;
import com.brivirel.notepad.activity.billing.UpgradeDialogFactory;
import com.brivirel.notepad.data.Template;
import com.brivirel.notepad.data.database.NotepadRepository;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.data.entity.NotepadPage;
import com.brivirel.notepad.data.ref.EntityRef;
import com.brivirel.notepad.data.ref.NotepadRef;
import com.brivirel.notepad.device.BuildConfig;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.device.RobotoTypefaces;
import com.brivirel.notepad.device.Vendor;
import com.brivirel.notepad.analytics.FlurryLogger;
import com.brivirel.notepad.hero.service.AmazonWidgetUpdateService;
import com.brivirel.notepad.preferences.AppPreferences;
import com.brivirel.notepad.sort.SortType;
import com.brivirel.notepad.util.DialogUtils;
import com.brivirel.notepad.util.FileUtils;
import com.brivirel.notepad.util.Stubs;
import com.brivirel.notepad.util.ViewUtils;
import com.brivirel.notepad.view.NotepadCreateCallback;
import com.brivirel.notepad.view.SortOrderPanel;
import com.brivirel.notepad.view.SortTypeListener;
import com.brivirel.notepad.view.WristProtectLayout;
import com.brivirel.notepad.view.notecreatedialog.NoteCreateDialog;
import com.brivirel.notepad.view.toolbar.HeaderBar;
import com.brivirel.notepad.view.utils.OutsideTouchListener;
import com.brivirel.notepad.view.utils.TouchOutsiderLayout;
import com.brivirel.notepad.xternal.AdAdapterCallback;
import com.brivirel.notepad.xternal.eventtrack.EventTrackExtensionManager;
import com.brivirel.notepad.xternal.eventtrack.EventTrackExtensionModule;
import com.brivirel.notepad.xternal.freevariant.FreeVariantExtensionManager;
import com.brivirel.notepad.xternal.freevariant.FreeVariantExtensionModule;
import com.brivirel.notepad.xternal.inter.InterstitialAdManager;
import com.brivirel.notepad.xternal.inter.InterstitialAdManager.EventToShowInterstitial;
import com.brivirel.notepad.xternal.inter.SessionUtil;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Acts as its own loader callback, grid click handler, notepad action and sort listener,
 * outside-touch listener and ad view receiver, so the adapter, sort panel and touch layout all
 * call back into this one instance.
 */
public class ActivityNotePadGrid extends BaseSnapshotActivity implements LoaderManager.LoaderCallbacks<Cursor>
						, AdapterView.OnItemClickListener
						, AdapterView.OnItemLongClickListener
						, NotepadActionListener
						, SortTypeListener
						, OutsideTouchListener, AdAdapterCallback
{
	private StickyGridHeadersGridView gridView;
	NotepadGridAdapter adapter;
	
	private AppPreferences settings;
	private ImportTask importTask;
	/**
	 * Item width read from DeviceInfo once in onCreate and passed both to the grid and to every
	 * adapter that setupGridAdapter builds.
	 */
	private int columnWidth;
	/**
	 * Holds at most one import progress dialog, because showImportProgress dismisses any earlier
	 * one before opening another.
	 */
	private ProgressDialog importProgressDialog;
	private TouchOutsiderLayout touchOutsider;
	boolean moveSwallowed = false;
	TextView editButton;
	boolean swallowMoves = false;
	/**
	 * Set while the passcode screen started by onLock (request 113) is open. While true,
	 * exitEditMode leaves selection mode on, so pausing for that screen keeps the selection. Any
	 * result other than 114 clears it.
	 */
	private boolean passcodePending = false;
	PremiumPurchaser sortOptions = new PremiumPurchaser();
	private NotepadCreateCallback notepadCreateCallback = new GridNotepadChooser(this);
	private View.OnClickListener bannerClickListener = new GridAddClickListener(this);

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		// Delivered for loader 0 after each load, including the reloads triggered by
		// reloadNotepads.
		updateCursor(loader, data);
	}

	//-------------------------   BEGIN Activity things   -----------------------------------------------------------------
	private void onCreateActivityNotePadGrid(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The widget update service is started here and again on every pause.
		startService(new Intent(this, AmazonWidgetUpdateService.class));

		setContentView(R.layout.activity_notepad_grid);
		// The touch layout must be found before addHeaderButtons runs, since that method registers
		// the Edit button with it.
		touchOutsider = (TouchOutsiderLayout) findViewById(R.id.touch_outsider);
		touchOutsider.setOnTouchOutsideListener(this);
		
		settings = AppPreferences.getInstance();
        
		final HeaderBar bar = (HeaderBar) findViewById(R.id.header_bar);
		bar.removeSettingsIcon();
		bar.setBackEnabled(false);
		bar.setIcon(R.drawable.ic_launcher);
		addHeaderButtons(bar.getRightPanel());

		bar.setTitle(getString(R.string.app_name_full));

		gridView = (StickyGridHeadersGridView) findViewById(R.id.gridview);
		
		gridView.setAreHeadersSticky(false);
		
		
		columnWidth = DeviceInfo.getInstance().getItemWidth();
		gridView.setColumnWidth(columnWidth);

		gridView.setOnTouchListener(new GridTouchListener(this));
		
	    // setupGridAdapter reads settings, columnWidth, gridView and touchOutsider, so it can run
	    // only after all four are set. The launch intent is handled last, once the adapter exists.
	    setupGridAdapter();
	    handleLaunchIntent(getIntent());
	    handleSharedContent(getIntent());
	}
	
	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		// Kiwi gets the first chance to build any dialog id, and the activity's own handling runs
		// only when it returns null.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if (dialog != null) {
			return dialog;
		}
		return super.onCreateDialog(id, args);
	}
	
	@Override
	@Deprecated
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Dialogs made through onCreateDialog are created once and then reused, so the note create
		// dialog is refreshed here each time it is shown again.
		switch (id) {
			case 1:
				((NoteCreateDialog) dialog).refresh();
				break;
			default:
				super.onPrepareDialog(id, dialog);
		}
	}
	
	@Override
    public Dialog onCreateDialog(int id) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if (dialog != null) {
			return dialog;
		}
		return onCreateDialogActivityNotePadGrid(id);
	}

	@Deprecated
	private Dialog onCreateDialogActivityNotePadGrid(int id) {
		Dialog dialog;
		switch (id) {
			// Id 1 is the note create dialog wired to notepadCreateCallback, id 2 comes from the
			// upgrade dialog factory, and any other id falls through to the platform.
			case 1:
				dialog = new NoteCreateDialog(this, notepadCreateCallback);
				break;

			case 2:
				return UpgradeDialogFactory.getInstance().createDialog(this);

			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	private void onStartActivityNotePadGrid() {
		super.onStart();
        // Registered only while started, so a PremiumChangedEvent reaches onEventMainThread only
        // between onStart and onStop.
        EventBus.getDefault().register(this);
	}
    
    private void onStopActivityNotePadGrid() {
    	EventBus.getDefault().unregister(this);
		super.onStop();
	}
    
	void createNotepadFromSource(String title, Template template) {
		// The template's description is used as a file path, and that file's name becomes the
		// notepad's template name.
		File file = new File(template.getDescription());
		Notepad notepad = new Notepad(title, template);
		notepad.setTemplate(file.getName());
		// The notepad is saved locked before TemplateCreateTask is started with the file and the
		// saved notepad.
		notepad.setLocked(true);
		NotepadRepository.saveNotepad(notepad);
		new TemplateCreateTask(file, notepad, this).execute();
	}
	
	private void onPauseActivityNotePadGrid() {
		// Edit mode is closed before pausing, except while the passcode screen started by onLock
		// is pending.
		exitEditMode();
		startService(new Intent(this, AmazonWidgetUpdateService.class));
		
		// The interstitial manager is torn down on every pause and set up again in onResume.
		InterstitialAdManager.single().onDestroy();
		
		super.onPause();
	}
	
	private void onResumeActivityNotePadGrid() {
		super.onResume();

		// Reloads on every resume so that changes made in other screens show up in the grid.
		reloadNotepads();
		// the full edition imports the notes of an installed free edition once
		if (!BuildConfig.isFree && ViewUtils.isPackageInstalled("com.brivirel.notepad.free", this)
				&& !AppPreferences.getInstance().isImportDone()) {
			// The import starts at most once per activity instance, because importTask stays set
			// after the first start. showImportProgress(false) also shows the guide, which covers
			// this branch skipping it.
			if (importTask == null) {
				importTask = new ImportTask(this);
				importTask.execute();
			}
		} else {
			showGuideIfNeeded();
		}
		AppMessages.enableMessages();
		WristProtectLayout.resetTargetHeight();
		setupLayout();
		
		InterstitialAdManager.single().init(this);
		InterstitialAdManager.single().requestLoad();
		
		// isOnStartEventHappens is static, so the StartApp interstitial event is registered only
		// on the first resume that finds it false, not on every resume.
		if (!SessionUtil.isOnStartEventHappens) {
			SessionUtil.isOnStartEventHappens = true;
			Logger.debug("#Interstitial", "show onResume()");
			Stubs.doNothing("isOnStartEventHappens!");
			InterstitialAdManager.single().registerEvent(EventToShowInterstitial.StartApp);
		}
		SessionUtil.unlockSession();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Only the MODE extra is handled for a new intent; images shared to a running instance do
		// not pass through handleSharedContent here, and getIntent is not replaced.
		handleLaunchIntent(intent);
	}

	private void handleLaunchIntent(final Intent intent) {
		if (intent != null) {
			// NEW_NOTE shows dialog 1, while LATEST_NOTES and NEW_PAGE open the last used notepad
			// and forward the mode. If the stored id finds no notepad, openNotepad receives null
			// and does nothing.
			if ("NEW_NOTE".equals(intent.getStringExtra("MODE"))) {
				ViewUtils.showDialogSafely(this, 1);
			} else if ("LATEST_NOTES".equals(intent.getStringExtra("MODE"))) {
				openNotepad(NotepadRepository.getNotepad(settings.getLastNotepadId()), "LATEST_NOTES");
			} else if ("NEW_PAGE".equals(intent.getStringExtra("MODE"))) {
				openNotepad(NotepadRepository.getNotepad(settings.getLastNotepadId()), "NEW_PAGE");
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Position 0 is the create cell. Full builds and builds with ads always get the create
		// dialog, but a free build without ads gets it only while the repository returns at most
		// two notepads. For example, a free build without ads that gets three notepads back shows
		// upgrade dialog 2 instead.
		if (position == 0) {
			final ArrayList<Notepad> notepads = NotepadRepository.getNotepads(settings.getSortType(), 4);
			if (!BuildConfig.isFree || notepads.size() <= 2 || BuildConfig.showAds) {
				ViewUtils.showDialogSafely(this, 1);
			} else {
				ViewUtils.showDialogSafely(this, 2);
			}
		} else if (position >= 0 && position < adapter.getCount()) {
			Notepad notepad = (Notepad) adapter.getItem(position);
			NotepadPage page = NotepadRepository.getActivePage(notepad.getId());
			// If the application still holds the active page's id as an unsaved note, opening is
			// deferred through waitForSave, and onItemSaved opens the notepad once the matching
			// save finishes.
			if (page != null && NotepadApplication.getInstance().containsNoteId(page.getId())) {
				NotepadRef ref = new NotepadRef(page.getId(), notepad);
				waitForSave(ref);
			} else {
				openNotepad(notepad, null);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

		// Only free builds act on a long press, offering to export the notepad unless the full
		// edition is missing or the notepad's id is already in the exported list. True is returned
		// in every build, so the long press is always consumed.
		if (BuildConfig.isFree) {
			final Notepad exportNotepad = (Notepad) adapter.getItem(position);
			if (!ViewUtils.isPackageInstalled("com.brivirel.notepad", getApplicationContext())) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.no_app_to_export), Toast.LENGTH_SHORT)
						.show();
			} else if (AppPreferences.getInstance().getExportedAlbums()
					.contains(String.valueOf(exportNotepad.getId()))) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.note_already_exported), Toast.LENGTH_SHORT)
						.show();
			} else {
				new AlertDialog.Builder(this)
						.setMessage(getString(R.string.export_note))
						.setCancelable(true)
						.setPositiveButton(getString(R.string.export),
								new GridExportClickListener(this, position, exportNotepad)).show();
			}
		}
		return true;
	}
	
	void openNotepad(Notepad notepad, String mode) {
		if (notepad != null) {
			// Records the notepad as the last one opened, which the LATEST_NOTES, NEW_PAGE and
			// delete paths read back.
			settings.setLastNotepadId(notepad.getId());
			// PIN-protected notepads go to the passcode screen first with notepad_open set, and
			// onActivityResult turns its OK result into the paint screen. Other notepads go
			// straight to ActivityPaint, and in both cases MODE is forwarded only when it is
			// non-null.
			if (notepad.isPinEnabled()) {
				Intent intent = new Intent(this, ActivityPasscode.class);
				intent.putExtra("notepad_open", true);
				intent.putExtra("notepad_entity", (Serializable) notepad);
				if (mode != null) {
					intent.putExtra("MODE", mode);
				}
				startActivityForResult(intent, 111);
			} else {
				Intent intent = new Intent(this, ActivityPaint.class);
				intent.putExtra("notepad_entity", (Serializable) notepad);
				if (mode != null) {
					intent.putExtra("MODE", mode);
				}
				startActivityForResult(intent, 114);
			}
		}
	}

	private void onActivityResultActivityNotePadGrid(int requestCode, int resultCode, Intent data) {
		// The result of the paint screen is handled whatever its result code, and it does not
		// clear passcodePending.
		if (requestCode == 114) {
			AppMessagesManager.onAppEvent();
			
			// After returning from paint, the banner and ad views are removed only when the grid
			// still has one, ads are built in and the purchase flag is set.
			if (gridView.hasBannerOrAdView() && BuildConfig.showAds && AppPreferences.getInstance().isGpFreePurchased()) {
				unlockByAppTurbo();
			}
		} else {
			// Every result other than paint ends a pending passcode, so exitEditMode can leave
			// selection mode again.
			passcodePending = false;
			if (resultCode != Activity.RESULT_OK) {
				super.onActivityResult(requestCode, resultCode, data);
			} else if (requestCode == 111) {
				// The intent returned by the passcode screen is reused with all its extras and
				// retargeted to ActivityPaint.
				data.setClass(this, ActivityPaint.class);
				startActivityForResult(data, 114);
			} else if (requestCode == 112) {
				Notepad notepad = (Notepad) data.getExtras().getSerializable("notepad_entity");
				// If the deleted notepad was the last one opened, the stored id is reset to -1
				// before its files and row are removed.
				if (settings.getLastNotepadId() == notepad.getId()) {
					settings.setLastNotepadId(-1L);
				}
				// Files are deleted before the repository row, and an exception from either step
				// or from the reload is only logged.
				try {
					Notepad.deleteNoteFiles(notepad.getId());
					NotepadRepository.deleteNotepad(notepad);
					reloadNotepads();

					if(adapter.getCount() == 2){
						AppPreferences.getInstance().setLastNotepadId(0L);
						startService(new Intent(this, AmazonWidgetUpdateService.class));
					}
				} catch (Exception e) {
					Logger.warn(ActivityNotePadGrid.class, e);
				}
			} else if (requestCode == 113) {
				// Request 113 returns from onLock after a passcode was set, and its notepad and
				// passcode feed the mail dialog's yes button.
				FlurryLogger.logPasscode();
				Bundle bundle = data.getExtras();
				final Notepad notepad = (Notepad) bundle.getSerializable("notepad_entity");
				final String passcode = bundle.getString("notepad_passcode");

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.passcode_on);
				builder.setMessage(R.string.passcode_email_prompt)
						.setPositiveButton(R.string.action_yes,
								new GridSendMailClickListener(this, notepad, passcode))
						.setNegativeButton(R.string.action_no, new GridDismissClickListener(this));
				AlertDialog alert = builder.create();
				alert.show();
				((TextView) alert.findViewById(android.R.id.message)).setTypeface(RobotoTypefaces.getInstance().roboto);
			} else if (requestCode == 116) {
			    // Request 116 returns a picked URI, which is wrapped as ACTION_GET_CONTENT so that
			    // handleSharedContent falls back to reading it through getData.
			    Uri uri = data.getData();
			    handleSharedContent(new Intent(Intent.ACTION_GET_CONTENT, uri));
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onDelete(final Notepad notepad) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(String.format(getString(R.string.notepad_delete_confirmation), notepad.getName()))
				.setPositiveButton(R.string.action_yes,
						new GridDeleteConfirmListener(this, notepad))
				.setNegativeButton(R.string.action_no, new GridCloseClickListener(this));
		// The dialog is shown before its message view is looked up, since the alert builds that
		// view only when it is shown.
		AlertDialog alert = builder.create();
		alert.show();
		((TextView) alert.findViewById(android.R.id.message)).setTypeface(RobotoTypefaces.getInstance().roboto);
	}

	@Override
	public void onLock(Notepad notepad) {
		// Set before the passcode screen starts, so the onPause that follows keeps the selection.
		passcodePending = true;
		Intent intent = new Intent(this, ActivityPasscode.class);
		intent.putExtra("notepad_entity", (Serializable) notepad);
		startActivityForResult(intent, 113);
	}
	
	@Override
	public void onRename(Notepad notepad) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final EditText input = new EditText(this);
		// A single-line field prefilled with the current name and fully selected on focus, so
		// typing replaces it. GridRenameClickListener receives both the field and the notepad.
		input.setSingleLine(true);
		input.append(notepad.getName());
		input.setSelectAllOnFocus(true);
		alert.setView(input);
		alert.setPositiveButton(R.string.action_ok, new GridRenameClickListener(this, input, notepad));
		alert.setNegativeButton(R.string.action_cancel, new GridRenameCancelListener(this, input));
		alert.create().show();
	}

	@Override
	public void onSortTypeChanged(SortType sort) {
		// The new sort order is stored before the reload is requested.
		settings.setSortType(sort);
		reloadNotepads();
	}

	public void reloadNotepads() {
		// Notify the loader so that it reloads the notepads
		LoaderManager loaderManager = getSupportLoaderManager();
		// Nothing happens until loader 0 exists, which is only after setupGridAdapter has called
		// initLoader.
		if (loaderManager != null) {
			Loader<Cursor> loader = loaderManager.getLoader(0);
			if (loader != null)
				loader.onContentChanged();
		}
	}
	
	private void addHeaderButtons(ViewGroup panel) {
		editButton = new TextView(this);
		editButton.setText(R.string.edit);
		editButton.setTypeface(RobotoTypefaces.getInstance().roboto);
		editButton.setOnClickListener(new GridDoneClickListener(this));
		editButton.setTextColor(getResources().getColorStateList(R.color.sl_action_bar_btn_text_color));
		editButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.action_bar_btn_text_size));

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		int p = (int) getResources().getDimension(R.dimen.action_bar_btn_text_margin);
		editButton.setPadding(p, 0, p, 0);
		
		editButton.setLayoutParams(params);
		editButton.setIncludeFontPadding(false);
		editButton.setGravity(Gravity.CENTER);
		// The Edit button starts hidden, and updateCursor shows it only when the loaded cursor has
		// rows.
		editButton.setVisibility(View.GONE);
		panel.addView(editButton);
		touchOutsider.registerView(editButton);

		// This local named settings shadows the settings field inside this method; it is the help
		// button.
		ImageButton settings = new ImageButton(this);
		settings.setMinimumHeight(0);
		settings.setMinimumWidth(0);
		settings.setImageResource(R.drawable.sl_btn_info);
		settings.setOnClickListener(new GridHelpClickListener(this));
		settings.setBackgroundDrawable(null);
		settings.setLayoutParams(params);
		panel.addView(settings);
	}

	public static void hideKeyboard(Context context, View view) {
		// A null view, which getCurrentFocus can return, is ignored.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	@Override
	public void onTouchOutside() {
		exitEditMode();
	}
	
	private void exitEditMode() {
		// Runs on outside touches and on every pause, and has no effect when selection mode is off
		// or while a passcode is pending.
		if (adapter.isSelectionMode()) {
			if (!passcodePending) {
				adapter.toggleSelectionMode();
				editButton.setText(R.string.edit);
				hideKeyboard(this, getCurrentFocus());
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void showGuideIfNeeded() {
		// The guide starts only when consumeFirstStart(true) reports a first start. Free builds
		// for the Google store that are not debug builds also send a tracking event when a
		// tracking module is available.
		if (settings.consumeFirstStart(true)) {
			ActivityGuide.start(this, true);
			if (BuildConfig.isFree && BuildConfig.store == Vendor.GOOGLE) {
				if (!BuildConfig.isDebug) {
					EventTrackExtensionModule ett = EventTrackExtensionManager
							.getFacebookEventTrackModule();
					if (ett != null) {
						ett.trackEvent(this, null);
					}
				}
			}
		}
	}

	public void unlockByAppTurbo() {
		// Only builds with ads change anything: the banner and ad views are removed and the
		// adapter is rebuilt, which calls initLoader again for id 0.
		if (BuildConfig.showAds) {
			gridView.removeBannerView();
			gridView.removeAdView();
			setupGridAdapter();
		}
	}
	
	// Called by the event bus on the main thread when a PremiumChangedEvent is posted
	public void onEventMainThread(PremiumChangedEvent event){
		unlockByAppTurbo();
	}

    private void setupGridAdapter() {
        final View topView;
        // Free builds without ads show the upgrade banner, when a banner module exists, plus a
        // one-pixel blank top view. Every other build gets a sort panel preset to the saved order.
        if (BuildConfig.isFree && !BuildConfig.showAds) {
            FreeVariantExtensionModule freeModule = FreeVariantExtensionManager.getBannerModule();
            if (freeModule != null) {
                View upgradeBanner = freeModule.getUpgradeBanner(this, bannerClickListener);
				gridView.setBannerView(upgradeBanner);
            }
			topView = new View(this);
			topView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        } else {
            SortOrderPanel sortPanel = new SortOrderPanel(this);
            sortPanel.setOnSortTypeChangeListener(this);
            sortPanel.setSortType(settings.getSortType());
			topView = sortPanel;
        }
        // The adapter starts with no cursor, and rows arrive when loader 0 finishes and
        // updateCursor hands over its cursor.
        adapter = new NotepadGridAdapter(this, null, columnWidth, this, topView, gridView, touchOutsider);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);

        // Loader id 0 is the one reloadNotepads notifies, and on a repeated call initLoader reuses
        // the existing loader rather than creating another.
        getSupportLoaderManager().initLoader(0, null, this);
    }

	/**
	 * Creates a notepad with a custom template from an image sent or shared to this activity
	 * @param intent sent to this activity
	 */
	public void handleSharedContent(Intent intent) {
		if (intent != null) {
		    String action = intent.getAction();
		    if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_VIEW.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
		        // Tablets flagged by this DeviceInfo check refuse custom templates with a warning
		        // dialog.
		        if (DeviceInfo.getInstance().isKindleFireTablet()) {
		        	DialogUtils.createOkDialog(this, R.string.warning, R.string.no_custom_template_support).show();
		        } else {
		            String imagePath = null;
		            String intentType = intent.getType();
		            // ACTION_GET_CONTENT and image ACTION_SEND take the URI from EXTRA_STREAM,
		            // fall back to the data URI, and resolve it through FileUtils.
		            if (Intent.ACTION_GET_CONTENT.equals(action) || (Intent.ACTION_SEND.equals(action) && intentType != null && intentType.startsWith("image/"))) {
		                Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		                if (imageUri == null) {
		                    imageUri = intent.getData();
		                }
		                imagePath = imageUri != null ? FileUtils.getPathFromUri(this, imageUri) : null;
		            } else if (Intent.ACTION_VIEW.equals(action) && intentType != null && intentType.startsWith("image/")) {
		                Uri imageUri = intent.getData();
		                // For ACTION_VIEW, a file URI gives its path directly and a content URI is
		                // resolved, while any other scheme leaves the path null.
		                if (imageUri != null && "file".equalsIgnoreCase(imageUri.getScheme())) {
		                    imagePath = imageUri.getPath();
		                } else if (imageUri != null && "content".equalsIgnoreCase(imageUri.getScheme())) {
		                    imagePath = FileUtils.getPathFromUri(this, imageUri);
		                }
		            }
		            // A null or empty path, a path to a missing file, or an ACTION_SEND whose type
		            // is not an image all end in the failure toast.
		            if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
		                Toast.makeText(this, R.string.creating_template_fail, Toast.LENGTH_LONG).show();
		            } else {
			            Template template = new Template(imagePath, true, "template_custom");
			            // Uses the same callback as the create dialog, with the default note
			            // title.
			            notepadCreateCallback.onNotepadChosen(getString(R.string.note_default_title), template);
		            }
		        }
		    }
		}
	}
	
	private void onDestroyActivityNotePadGrid() {
		// Interstitial teardown runs on destroy as well as on pause.
		InterstitialAdManager.single().onDestroy();
		super.onDestroy();
	}

	// -------------------------   END Activity things   ---------------------------------------------------------------------

	// -------------------------   BEGIN LoaderCallbacks   ---------------------------------------------------------------------
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new NotepadCursorLoader2(this);
	}
	
	public void updateCursor(Loader<Cursor> cursorLoader, Cursor cursor) {
		// A null or empty cursor hides the Edit button, while any row shows it.
		if (cursor != null && cursor.getCount() != 0) {
			editButton.setVisibility(View.VISIBLE);
		} else {
			editButton.setVisibility(View.GONE);
		}
		adapter.changeCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {}
	// -------------------------   END LoaderCallbacks   ---------------------------------------------------------------------

	@Override
	public void updateAdView(View adView) {
		// An ad view that arrives before onCreate has found the grid is dropped.
		if (gridView != null) {
			gridView.setAdView(adView);
		}
	}

	// -------------------------   BEGIN BaseActivity   ---------------------------------------------------------------------
	@Override
	protected void onItemSaved(long noteId) {
		// Every save reloads the grid. If the saved id matches the reference that onItemClick
		// queued through waitForSave, the reference is cleared and that notepad is opened.
		reloadNotepads();
		EntityRef pendingItem = getPendingEntity();
		if (pendingItem != null && pendingItem.entityId == noteId) {
            clearPendingEntity();
            openNotepad(((NotepadRef) pendingItem).notepad, null);
        }
	}
	// -------------------------   END BaseActivity   ---------------------------------------------------------------------

	public void showImportProgress(boolean show) {
		if (show) {
			if (importProgressDialog != null) {
				importProgressDialog.dismiss();
			}
			// The progress dialog is indeterminate and cannot be cancelled.
			importProgressDialog = ProgressDialog.show(this, "",
					getString(R.string.importing_documents), true, false);
		} else {
			if (importProgressDialog != null) {
				importProgressDialog.dismiss();
				// Closing the progress dialog also shows the first-start guide, which onResume
				// skips while an import is due.
				showGuideIfNeeded();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi may consume a result, and only results it does not consume reach this activity's
		// handling.
		if (Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			return;
		}
		onActivityResultActivityNotePadGrid(requestCode, resultCode, data);
	}
	
	@Override
	public void onStop() {
		onStopActivityNotePadGrid();
		Kiwi.onStop(this);
	}
	
	@Override
	public void onDestroy() {
		onDestroyActivityNotePadGrid();
		Kiwi.onDestroy(this);
	}
	
	@Override
	public void onResume() {
		onResumeActivityNotePadGrid();
		Kiwi.onResume(this);
	}
	
	@Override
	public void onPause() {
		// Edit mode closes and ads are torn down before super.onPause, and the Kiwi hook runs
		// afterwards.
		onPauseActivityNotePadGrid();
		Kiwi.onPause(this);
	}
	
	@Override
	public void onStart() {
		onStartActivityNotePadGrid();
		Kiwi.onStart(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateActivityNotePadGrid(savedInstanceState);
		// Kiwi.onCreate runs only after the layout, adapter, loader and launch intent have been
		// set up.
		Kiwi.onCreate(this, true);
	}
	
}
