/*
 * Holds the fixed child views of one popup row together with the adapter that owns the row, so
 * code that reaches a row through its tag also reaches that adapter.
 */
package com.brivirel.notepad.view.paint.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The child views of one settings_popup_row, kept in the row's tag.
 */
class ViewHolder {

	final PopupItemAdapter<?> adapter;
	final ViewGroup root;
	final View marginView;
	final ImageView icon;
	final TextView title;
	final CheckBox checkBox;

	ViewHolder(PopupItemAdapter<?> adapter, ViewGroup root, View marginView, ImageView icon, TextView title, CheckBox checkBox) {
		this.adapter = adapter;
		this.root = root;
		this.marginView = marginView;
		this.icon = icon;
		this.title = title;
		this.checkBox = checkBox;
	}
}
