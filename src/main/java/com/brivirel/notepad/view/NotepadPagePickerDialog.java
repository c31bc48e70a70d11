/*
 * Dialog where the user ticks pages of one notepad and receives their snapshot URIs through a
 * SelectionCallback. A PageSelectionAdapter holds the checked state, and setPageSelection wraps it
 * in a pager adapter, which resets the selection and reapplies the current choose mode. Item taps,
 * the select-all box and Done route through small listener objects back into this class. Each
 * change made by a tap, the select-all box or setItemChecked ends in syncCheckBox, which keeps the
 * select-all box and Done button in step with the selection. setSelectedPositions must come after
 * setPageSelection, because restoreSelection does nothing while no selection is set.
 */
package com.brivirel.notepad.view;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.CompoundButton;

import com.brivirel.notepad.activity.billing.PageSelectionAdapter;
import com.brivirel.notepad.activity.billing.ShareTarget;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.data.entity.NotepadPage;
import com.brivirel.notepad.view.notecreatedialog.PageListPagerAdapter;

import java.util.ArrayList;

public class NotepadPagePickerDialog extends BaseDialog {

	private PageListPagerAdapter pageListAdapter;

	PageSelectionAdapter pageSelection;

	private SelectionCallback callback;

	private ShareTarget notepad;

	/**
	 * Positions to check again on restoreSelection; a null array throws there, while an empty one
	 * only clears the selection.
	 */
	private int[] selectedPositions;
	private ChooseMode chooseMode = ChooseMode.MULTIPLE_CHOOSE;

	/**
	 * When false, show() skips displaying the dialog and submits the current selection at once;
	 * resetSelection sets it back to true.
	 */
	private boolean showAllowed = true;

	private it.sephiroth.android.library.widget.AdapterView.OnItemClickListener itemClickListener = new PageItemClickListener(this);
	private CompoundButton.OnCheckedChangeListener checkChangeListener = new CheckChangeListener(this);
	private View.OnClickListener doneClickListener = new DoneClickListener(this);

	public NotepadPagePickerDialog(Activity context, SelectionCallback aCallback) {
		super(context);
		callback = aCallback;
		setupViews();
	}

	final void syncCheckBox() {
		// The listener is detached while the box is set in code; otherwise CheckChangeListener
		// would fire and check or uncheck every page.
		selectAllCheckBox.setOnCheckedChangeListener(null);
		selectAllCheckBox.setChecked(pageSelection.isAllChecked());
		selectAllCheckBox.setOnCheckedChangeListener(checkChangeListener);
		// Done is enabled only while at least one page is checked.
		boolean isEnabled = pageSelection.getCheckedCount() > 0;
		doneButton.setEnabled(isEnabled);
	}

	@Override
	public void show() {
		if (showAllowed) {
			super.show();
		} else {
			// The selection is submitted without the user seeing the dialog.
			submitSelection();
			dismiss();
		}
	}

	public void setAllSelected(boolean checked) {
		if (pageSelection != null) {
			pageSelection.setAllChecked(checked);
		}
	}

	private void setupViews() {

		cancelButton.setVisibility(View.GONE);
		doneButton.setVisibility(View.VISIBLE);

		doneButton.setOnClickListener(doneClickListener);
		selectAllCheckBox.setOnCheckedChangeListener(checkChangeListener);
		// No selection exists yet during construction, so this only records the mode and updates
		// the views.
		setChooseMode(ChooseMode.MULTIPLE_CHOOSE);
	}

	public void setNotepad(ShareTarget aNotepad) {
		notepad = aNotepad;
		updateTitle();
	}

	public void setPageSelection(PageSelectionAdapter selection) {

		pageSelection = selection;
		// A new pager adapter is built for each selection, and item taps are wired to it.
		pageListAdapter = new PageListPagerAdapter(getContext(), pageSelection);
		pageListAdapter.setOnItemClickListener(itemClickListener);
		// The overridden setPagerAdapter also resets the selection, which sets showAllowed back to
		// true.
		setPagerAdapter(pageListAdapter);
	}

	/**
	 * Collects URIs in adapter order and sends an empty list when nothing is checked;
	 * pageSelection must already be set whenever a callback exists.
	 */
	protected void submitSelection() {
		if (callback != null) {
			ArrayList<Uri> notepadPageSnapshot = new ArrayList<Uri>();
			for (int i = 0; i < pageSelection.getCount(); i++) {
				if (pageSelection.isChecked(i)) {
					NotepadPage page = pageSelection.getPage(i);
					notepadPageSnapshot.add(Notepad.createSnapshotUri(page.getNotepadId(), page.getId()));
				}
			}
			callback.onSelectionSubmitted(notepad, notepadPageSnapshot);
		}

	}

	private void updateTitle() {
		if (notepad != null) {
			titleView.setText(notepad.getLabel());
		}
	}

	@Override
	public void resetSelection() {
		if (pageSelection != null) {
			pageSelection.reset();
		}
		// The listener is still attached here, so a box that was checked also fires
		// setAllSelected(false) and syncCheckBox.
		selectAllCheckBox.setChecked(false);
		setShowAllowed(true);
		super.resetSelection();
	}

	@Override
	public void setPagerAdapter(PagerAdapter adapter) {
		super.setPagerAdapter(adapter);
		// Resetting comes before setChooseMode so that the new selection receives the current
		// mode.
		resetSelection();
		setChooseMode(chooseMode);
	}

	public void setItemChecked(int position, boolean enable) {
		pageSelection.setChecked(position, enable);
		syncCheckBox();
	}

	public void setShowAllowed(boolean allowed) {
		showAllowed = allowed;
	}

	public void setChooseMode(ChooseMode mode) {
		if (pageSelection != null) {
			pageSelection.setChoiceMode(mode);
		}
		// The mode is stored even without a selection, so setPagerAdapter can apply it later.
		chooseMode = mode;
		updateChooseModeViews();
	}

	private void updateChooseModeViews() {
		switch (chooseMode) {
			case MULTIPLE_CHOOSE:
				selectAllCheckBox.setVisibility(View.VISIBLE);
				singleChooseView.setVisibility(View.GONE);
				break;
			case SINGLE_CHOOSE:
				selectAllCheckBox.setVisibility(View.GONE);
				singleChooseView.setVisibility(View.VISIBLE);
				break;
		}
	}

	public void setSelectedPositions(int[] aSelectedPositions) {
		selectedPositions = aSelectedPositions;
		restoreSelection();
	}

	private void restoreSelection() {
		if (pageSelection != null) {
			// Clears every page first, so stored positions replace the selection instead of adding
			// to it.
			setAllSelected(false);
			for (int i = 0; i < selectedPositions.length; i++) {
				// For example, {3, 5} checks pages 3 and 5, calling syncCheckBox after each.
				setItemChecked(selectedPositions[i], true);
			}
			if (selectedPositions.length > 0) {
				// Passes the first stored position, here 3, to showPage together with the
				// adapter's page 0.
				showPage(pageListAdapter.getPage(0), selectedPositions[0]);
			}
		}
	}
}
