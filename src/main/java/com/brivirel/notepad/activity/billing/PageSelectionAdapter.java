package com.brivirel.notepad.activity.billing;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivirel.notepad.R;
import com.brivirel.notepad.data.Template;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.device.RobotoTypefaces;
import com.brivirel.notepad.view.ChooseMode;

import java.util.Arrays;

/**
 * Adapters, that shows thumbnails of the notepad, where they can be marked, as checked
 */
public class PageSelectionAdapter extends PageCursorAdapter {

    private int checkedCount;

    /**
     * One flag per cursor row, indexed by cursor position; checkedCount must equal the number of
     * true entries.
     */
    private boolean[] checkedItems;

    private ChooseMode choiceMode = ChooseMode.MULTIPLE_CHOOSE;

	public PageSelectionAdapter(Context context, Cursor c, int width, Template template, Notepad notepad) {
        super(context, c, width, template, notepad);
        // Starts empty so reset can compare lengths even when the cursor is null.
        checkedItems = new boolean[0];
        reset();
    }

    /**
     * Flags are not resized here. Call reset after a row-count change, or bindView can index past
     * the array.
     */
    @Override
    public Cursor swapCursor(Cursor newCursor) {
        return super.swapCursor(newCursor);
    }

    /**
     * Clears all checked items
     */
    public void reset() {
        // Reallocates only when the row count differs. With a null cursor the old array is kept
        // and cleared.
        Cursor c = getCursor();
        if ((c != null) && (checkedItems.length != c.getCount())) {
            checkedItems = new boolean[c.getCount()];
        }
        Arrays.fill(checkedItems, false);
        checkedCount = 0;
    }


	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = super.newView(context, cursor, parent);
		PageViewHolder holder = (PageViewHolder) v.getTag();
        // Replaces the tag. Base bindView still works because SelectionViewHolder extends
        // PageViewHolder.
        SelectionViewHolder vh = new SelectionViewHolder(holder);
		v.setTag(vh);
        vh.pageIndicator = (TextView) v.findViewById(R.id.share_page_indicator);
        vh.selectedIndicator = (ImageView) v.findViewById(R.id.share_selected_indicator);
        vh.indexLabel.setVisibility(View.GONE);
		vh.selectedIndicator.setVisibility(View.VISIBLE);
		vh.pageIndicator.setVisibility(View.VISIBLE);
		vh.pageIndicator.setTypeface(RobotoTypefaces.getInstance().roboto);
		return v;
	}

    /**
     * Toggles the checked state of item at position
     *
     * @param position position of item
     * @return true if all items are checked
     */
    public boolean toggle(int position) {
        // Throws for positions outside the array, unlike setChecked, which ignores them.
        return setChecked(position, !checkedItems[position]);
    }

    @Override
	public void bindView(View view, Context context, Cursor cursor) {
        super.bindView( view, context, cursor );
        int position = cursor.getPosition();
        SelectionViewHolder holder = (SelectionViewHolder)view.getTag();
        String indexNumberString = String.format(mContext.getString(R.string.page_index), position +1, cursor.getCount());
		holder.pageIndicator.setText(indexNumberString);
		holder.selectedIndicator.setSelected(checkedItems[position]);

        switch (choiceMode) {
            case MULTIPLE_CHOOSE:
                holder.selectedIndicator.setImageResource(R.drawable.selector_btn_selected_multiple);
                break;
            case SINGLE_CHOOSE:
                holder.selectedIndicator.setImageResource(R.drawable.selector_btn_selected_single);
                break;
            default:
                break;
        }
	}

    /**
     * Set checked state for all items
     * @param value desired checked state
     */
    public void setAllChecked(boolean value) {
        // Ignores choice mode, so in SINGLE_CHOOSE passing true still checks every item.
        Arrays.fill(checkedItems, value);
        if (value) {
            checkedCount = checkedItems.length;
        } else {
            checkedCount = 0;
        }
        notifyDataSetChanged();
    }

    /**
     * Check whether the item at position is selected
     *
     * @param position position of the item to check
     * @return true if item at position is selected
     */
    public boolean isChecked(int position) {
        return checkedItems[position];
    }

    /**
     * Set the item to the desired checked state
     * If adapter is in SINGLE_CHOOSE mode, then unchecking the only checked item checks it again
	 * 
     * @param position position of the item
     * @param value desired value
     * @return true if all items are marked as checked
     */
    public boolean setChecked(int position, boolean value) {
    	// Out-of-range positions change nothing and only report the current all-checked state.
    	if (position < 0 || position >= checkedItems.length) {
    		return isAllChecked();
    	}
    	
    	// In single choice, checking first clears every item, this one included, so the comparison
    	// below counts it again. Example: 0 checked, check 2 gives count 0, then 1.
    	clearOthers(position, value);
    	
        if (checkedItems[position] != value) {

            if (value) {
                checkedCount++;
            } else {
                checkedCount--;
            }

            checkedItems[position] = value;
            notifyDataSetChanged();
        }
    	    	
        applySingleChoice(position, value);
        return isAllChecked();
    }

    /**
     * If the adapter is in SINGLE_CHOOSE mode and all items have been deselected,
     * then the passed item will be selected
     * @param position position of the item
     * @param value desired value
     */
    private void applySingleChoice(int position, boolean value) {

        switch (choiceMode) {
            case SINGLE_CHOOSE:
                // The nested call passes true, so it leaves count at 1 and does not recurse again.
                if (checkedCount == 0) {
                    setChecked(position, true);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * If the adapter is in SINGLE_CHOOSE mode, and the value at position specified is set as checked, 
     * then all other values should be set as unchecked
     * @param position position of the item
     * @param value desired value
     */
    private void clearOthers(int position, boolean value) {
    	switch (choiceMode) {
	        case SINGLE_CHOOSE:
	        	if (value) {
	        	    setAllChecked(false);
	        	}
		        break;
		        
	        default:    	
	        	break;
    	}
    }

    /**
     * Checks whether all items are checked
     * @return true if all items are checked
     */
    public boolean isAllChecked() {
        // An empty adapter is never all checked, although count 0 equals length 0.
        return (checkedCount > 0) && (checkedCount == checkedItems.length);
    }

    /**
     * Get the number of checked items
     * @return a checked items count
     */
    public int getCheckedCount() {
        return checkedCount;
    }

    public void setChoiceMode(ChooseMode choiceMode) {
        this.choiceMode = choiceMode;
        enforceSingleChoice();
    }

    private void enforceSingleChoice() {
        if (choiceMode == ChooseMode.SINGLE_CHOOSE) {
            // Unchecks from the last row upward while more than one is checked, so the lowest
            // checked position survives. Example: 1, 4 and 7 checked leaves only 1.
            int indx = getCount() -1;
            while (indx >= 0 && checkedCount > 1) {
                setChecked(indx--, false);
            }
        }
    }

}
