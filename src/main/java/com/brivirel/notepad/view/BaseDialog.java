/*
 * Sets up a title-less dialog from the page-picker layout and keeps the title, select-all box,
 * single-choice view and buttons for subclasses to configure. The pager is private: subclasses
 * reach it only through setPagerAdapter and resetSelection, and use showPage to scroll an
 * HListView page.
 */
package com.brivirel.notepad.view;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brivirel.notepad.R;

import it.sephiroth.android.library.widget.HListView;

/**
 * Dialog with a title, a select-all box, a single-choice hint, a pager of pages and
 * cancel/done buttons.
 */
public abstract class BaseDialog extends Dialog {

    protected TextView titleView;
    protected CheckBox selectAllCheckBox;
    protected View singleChooseView;
    protected Button cancelButton;
    protected Button doneButton;
    private ViewPager pager;

    public BaseDialog(Activity context) {
        super(context);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_page_picker);
        titleView = (TextView) findViewById(R.id.picker_title);
        selectAllCheckBox = (CheckBox) findViewById(R.id.picker_select_all);
        singleChooseView = findViewById(R.id.picker_single_choose);
        cancelButton = (Button) findViewById(R.id.picker_cancel);
        doneButton = (Button) findViewById(R.id.picker_done);
        // All views come from dialog_page_picker, so that layout must define every one of these
        // ids.
        pager = (ViewPager) findViewById(R.id.picker_pager);
    }

    public void setPagerAdapter(PagerAdapter adapter) {
        pager.setAdapter(adapter);
    }

    /**
     * Goes back to the first pager page.
     */
    public void resetSelection() {
        // Page 0 is the first page of whatever adapter is set.
        pager.setCurrentItem(0);
    }

    protected void showPage(HListView page, int position) {
        // Scrolls the given list so that the item at that position is shown.
        page.setSelection(position);
    }
}
