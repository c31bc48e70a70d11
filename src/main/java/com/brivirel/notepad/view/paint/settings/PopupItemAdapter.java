/*
 * Binds PopupItem objects to rows of the settings popup layout. getView inflates a row only when
 * no recycled view is given and caches its child views in a ViewHolder stored as the view's tag.
 * On every call it then applies the item's type, background, title and checked state.
 */
package com.brivirel.notepad.view.paint.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivirel.notepad.R;
import com.brivirel.notepad.device.RobotoTypefaces;

import java.util.List;

public class PopupItemAdapter<T extends PopupItem> extends ArrayAdapter<T> {
	
	private LayoutInflater layoutInflater;

	public PopupItemAdapter(Context context, int resource, List<T> items) {
		super(context, resource, items);
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
	    // Child lookups and the typeface are set up only for new rows, and recycled rows reuse the
	    // holder from their tag.
	    if (convertView == null) {
	    	convertView = layoutInflater.inflate(R.layout.settings_popup_row, null);
	    	
	    	ViewGroup	root 		= (ViewGroup)	convertView.findViewById(R.id.root);	    	
	    	ImageView	iv 			= (ImageView)	convertView.findViewById(R.id.icon);
	    	View 		view 		= 				convertView.findViewById(R.id.margin_view);
	    	TextView 	tv 			= (TextView) 	convertView.findViewById(R.id.title);
	    	tv.setTypeface(RobotoTypefaces.getInstance().roboto);
	    	CheckBox 	checkBox 	= (CheckBox) 	convertView.findViewById(R.id.checkbox);
	    	holder = new ViewHolder(this, root, view, iv, tv, checkBox);
	    	convertView.setTag(holder);
	    } else {
	    	holder = (ViewHolder) convertView.getTag();
	    }

	    PopupItem item = getItem(position);
	    // HEADER rows hide the icon and show the margin view in its place, while SETTING rows do
	    // the reverse. Both branches set both views, so a recycled row that showed the other type
	    // is fully reset.
	    switch (item.getType()) {
		case HEADER:
			holder.icon.setVisibility(View.GONE);
			holder.marginView.setVisibility(View.VISIBLE);
			break;
		case SETTING:
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageDrawable(item.getIcon());
			holder.marginView.setVisibility(View.GONE);
			break;
		}
	    holder.root.setBackgroundResource(item.getBackgroundRes());
	    holder.title.setText(item.getTitle());
	    holder.checkBox.setVisibility(View.GONE);
	    // The listener is replaced before setChecked runs. Otherwise the old listener, still bound
	    // to the item this view showed before, would receive the new item's state.
	    holder.checkBox.setOnCheckedChangeListener(new CheckChangeListener(this, item));
	    holder.checkBox.setChecked(item.isChecked());
	    
	    return convertView;
	}
}
