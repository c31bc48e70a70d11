/*
 * Builds the create-notepad dialog in onCreate: a name field, then one titled row of template
 * cells per category. templates and cells are parallel lists whose shared index is stored as each
 * cell's tag. refresh resets the name and selects a default template. A cell tap changes the
 * selection; OK dismisses the dialog and passes the name and the selected template to the
 * callback, and Cancel only dismisses it.
 */
package com.brivirel.notepad.view.notecreatedialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.brivirel.notepad.R;
import com.brivirel.notepad.data.ItemGroup;
import com.brivirel.notepad.data.Template;
import com.brivirel.notepad.data.TemplateRegistry;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.device.RobotoTypefaces;
import com.brivirel.notepad.view.NotepadCreateCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the name and the template of a new notepad: the templates of TemplateRegistry by
 * category, then the custom template, which takes an image as paper. An empty name takes the
 * default title.
 */
public class NoteCreateDialog extends Dialog implements View.OnClickListener {
    private final NotepadCreateCallback callback;
    /**
     * templates.get(i) is the template shown by cells.get(i), and i is also that cell's tag.
     */
    private final List<Template> templates = new ArrayList<>();
    private final List<View> cells = new ArrayList<>();
    private EditText nameInput;
    /**
     * Set by select; refresh gives it a value before the dialog is first shown.
     */
    private Template selected;

    public NoteCreateDialog(Activity activity, NotepadCreateCallback callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_note_create);
        nameInput = (EditText) findViewById(R.id.note_name);
        // The hint uses the same string that an empty name is replaced with on OK.
        nameInput.setHint(R.string.note_default_title);
        nameInput.setTypeface(RobotoTypefaces.getInstance().roboto);

        ViewGroup categories = (ViewGroup) findViewById(R.id.template_categories);
        // Categories and their templates are added in registry order, which is also their index
        // order.
        for (ItemGroup group : TemplateRegistry.getCategories()) {
            addCategory(categories, group.getTitle(), group.getItems());
        }
        // Kindle Fire tablets take no custom template (see ActivityNotePadGrid.handleSharedContent).
        if (!DeviceInfo.getInstance().isKindleFireTablet()) {
            List<Template> custom = new ArrayList<>();
            custom.add(new Template("template_custom", R.color.template_color_0, R.string.notepade_category_custom, true));
            addCategory(categories, getContext().getString(R.string.notepade_category_custom), custom);
        }
        findViewById(R.id.note_create_ok).setOnClickListener(this);
        findViewById(R.id.note_create_cancel).setOnClickListener(this);
        // Runs after every cell exists, so a default template can be found and marked.
        refresh();
    }

    private void addCategory(ViewGroup categories, String title, List<Template> items) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with attachToRoot false so the parent's layout params apply, then added by
        // hand.
        TextView titleView = (TextView) inflater.inflate(R.layout.item_template_category, categories, false);
        titleView.setText(title);
        titleView.setTypeface(RobotoTypefaces.getInstance().roboto);
        categories.addView(titleView);
        ViewGroup row = (ViewGroup) inflater.inflate(R.layout.item_template_row, categories, false);
        categories.addView(row);
        // Cells go into the inner template_row, not directly into the category list.
        ViewGroup rowItems = (ViewGroup) row.findViewById(R.id.template_row);
        for (Template template : items) {
            View cell = inflater.inflate(R.layout.item_template, rowItems, false);
            cell.findViewById(R.id.template_preview).setBackgroundResource(template.getColorVariant());
            TextView name = (TextView) cell.findViewById(R.id.template_name);
            name.setText(template.getPreview());
            name.setTypeface(RobotoTypefaces.getInstance().roboto);
            // The tag is the index the template gets on the next line: the third template overall
            // gets tag 2.
            cell.setTag(templates.size());
            cell.setOnClickListener(this);
            rowItems.addView(cell);
            templates.add(template);
            cells.add(cell);
        }
    }

    /**
     * Clears the name and selects the first default template, for a new showing.
     */
    public void refresh() {
        // Before onCreate the views and lists are empty, so the call does nothing.
        if (nameInput == null) {
            return;
        }
        nameInput.setText("");
        Template first = null;
        // The first template marked default, in display order, wins. Without one, templates.get(0)
        // is used, which needs at least one template.
        for (Template template : templates) {
            if (template.isDefault()) {
                first = template;
                break;
            }
        }
        select(first != null ? first : templates.get(0));
    }

    private void select(Template template) {
        selected = template;
        for (int i = 0; i < cells.size(); i++) {
            // Cells are marked by identity, so exactly the chosen template's cell is selected.
            cells.get(i).setSelected(templates.get(i) == template);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.note_create_ok) {
            // A name of only spaces trims to empty and takes the default title.
            String name = nameInput.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                name = getContext().getString(R.string.note_default_title);
            }
            // The dialog is dismissed before the callback runs.
            dismiss();
            callback.onNotepadChosen(name, selected);
        } else if (v.getId() == R.id.note_create_cancel) {
            dismiss();
        } else {
            // Any other clicked view is a template cell, and its tag is the index into templates.
            select(templates.get((Integer) v.getTag()));
        }
    }
}
