/*
 * Two-button panel for choosing whether to sort by date or by name. A click changes the sort type,
 * marks the matching button selected and notifies the single SortTypeListener. setSortType changes
 * the type and buttons without notifying. After a configuration change the panel lays itself out
 * at once and again one second later through RelayoutTask.
 */
package com.brivirel.notepad.view;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brivirel.notepad.R;
import com.brivirel.notepad.device.RobotoTypefaces;
import com.brivirel.notepad.sort.SortType;

public class SortOrderPanel extends LinearLayout implements View.OnClickListener {

    /**
     * Defaults to date, but neither button is marked selected until setSortType or a click.
     */
    private SortType sortType = SortType.ST_DATE;

    private SortTypeListener sortTypeListener;
    private Button dateButton;
    private Button nameButton;

    public SortOrderPanel(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        RobotoTypefaces fonts = RobotoTypefaces.getInstance();

        inflate(getContext(), R.layout.sort_order_panel, this);
        dateButton = (Button) findViewById(R.id.sort_order_date);
        dateButton.setOnClickListener(this);
        dateButton.setTypeface(fonts.roboto);
        nameButton = (Button) findViewById(R.id.sort_order_name);
        nameButton.setOnClickListener(this);
        nameButton.setTypeface(fonts.roboto);

        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Only the two listed types update the buttons; any other value leaves them as they are.
     */
    private void updateSelection() {
        switch (sortType) {
            case ST_DATE:
                dateButton.setSelected(true);
                nameButton.setSelected(false);
                break;
            case ST_NAME:
                dateButton.setSelected(false);
                nameButton.setSelected(true);
                break;
        }
    }

    /**
     * Does not notify the listener, unlike a click.
     */
    public void setSortType(SortType type) {
        sortType = type;
        updateSelection();
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    private void notifySortTypeChanged() {
        if (sortTypeListener != null) {
            sortTypeListener.onSortTypeChanged(sortType);
        }
    }

    public SortType getSortType() {
        return sortType;
    }

    /**
     * Holds one listener, replacing any earlier one; null stops notifications.
     */
    public void setOnSortTypeChangeListener(SortTypeListener listener) {
        this.sortTypeListener = listener;
    }

    @Override
    public void onClick(View v) {
        SortType type;

        switch (v.getId()) {
            case R.id.sort_order_name:
                type = SortType.ST_NAME;
                break;
            case R.id.sort_order_date:
                type = SortType.ST_DATE;
                break;
            default:
                // An unknown view id falls back to sorting by date.
                type = SortType.ST_DATE;
        }

        // Clicking the type that is already active changes nothing and sends no notification.
        if (sortType != type) {
            sortType = type;
            updateSelection();
            notifySortTypeChanged();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        requestLayout();
        invalidate();
        // A second layout pass one second later, run by RelayoutTask.
        postDelayed(new RelayoutTask(this), 1000);
    }
}
