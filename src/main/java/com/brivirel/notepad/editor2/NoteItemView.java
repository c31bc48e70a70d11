/*
 * A movable, resizable text box: a CustomEditText inside a RotatableView, backed by a TextItem
 * model that every edit, style change, move and resize writes into. Each such change calls
 * notifyTextChanged, which sends UPDATE to the TextChangeCallback when one is set, and clearing
 * the selection sends DELETE. Style setters also save the attributes to AppPreferences, which
 * supply the defaults for items with empty text. SelectionState moves from NOT_SELECTED through
 * SELECTED_NO_FOCUS to SELECTED_FOCUSED, and the editor attaches and detaches the settings panel.
 */
package com.brivirel.notepad.editor2;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Point;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.brivirel.notepad.R;
import com.brivirel.notepad.data.entity.TextAttributes;
import com.brivirel.notepad.data.entity.TextItem;
import com.brivirel.notepad.data.memento.ItemChangeType;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.preferences.AppPreferences;
import com.brivirel.notepad.util.ViewUtils;
import com.brivirel.notepad.view.RotatableView;
import com.brivirel.notepad.view.textsettings.Font;
import com.brivirel.notepad.view.textsettings.TextSettingsListener;
import com.brivirel.notepad.view.textsettings.TextSettingsPanelMain;

import org.xmlpull.v1.XmlPullParser;

public class NoteItemView extends RotatableView {

    /**
     * The box's model. setTextItem replaces it, and getTextItemData returns this same object.
     */
    TextItem textItem = new TextItem();

    /**
     * Editor scale. It is used when a stored width of -1 is turned into a width that spans the
     * screen.
     */
    private float zoom = 1;
    InputMethodManager inputMethodManager;

    /**
     * Starts at SELECTED_FOCUSED, so a new item selected once goes straight to focused editing.
     */
    SelectionState selectionState = SelectionState.SELECTED_FOCUSED;

    private TextChangeCallback textChangeCallback;
    /**
     * CustomEditText reads selectionState to decide whether to accept touches.
     */
    EditText editText;

    private TextSettingsPanelMain settingsPanel;

    public NoteItemView(Context context) {
        super(context);
        init();
    }

    /*
     *  [INIT]
     */

    private TextWatcher textWatcher = new TextChangeWatcher(this);
    private TextSettingsListener settingsListener = new NoteItemSettingsListener(this);

    /**
     * setupEditText must run first so that setContentView has a view to show.
     */
    private void init() {
        setupEditText();
        setContentView(editText);

        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void setupEditText() {
        editText = inflateEditText(getContext());
        // Multi-line text with sentence capitals. IME_FLAG_NO_FULLSCREEN keeps the keyboard from
        // using its full-screen extract mode.
        editText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editText.setSingleLine(false);
        editText.addTextChangedListener(textWatcher);
        editText.setTextColor(getResources().getColor(android.R.color.black));
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setGravity(Gravity.TOP);
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
    }

    @Override
    public int getContentWidth() {
        return textItem.getWidth();
    }

    @Override
    public int getContentHeight() {
        return textItem.getHeight();
    }

    /**
     * Looks up the edit_text_custom_cursor layout by name and pulls events until the first
     * EditText start tag, whose attributes configure the CustomEditText. If no such tag is found,
     * attrs stays null.
     */
    private EditText inflateEditText(Context context) {

        AttributeSet attrs = null;

        int resId = getResources().getIdentifier("edit_text_custom_cursor", "layout", getContext().getPackageName());

        XmlResourceParser parser = getResources().getXml(resId);

        int state = 0;
        // Scan the layout for the EditText tag to take its attributes
        while (true) {
            try {
                state = parser.next();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (state == XmlPullParser.START_TAG && "EditText".equals(parser.getName())) {
                attrs = Xml.asAttributeSet(parser);
                break;
            } else if (state == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        // The parser backs the AttributeSet, so it is closed only after the constructor has read
        // it.
        EditText editText = new CustomEditText(this, getContext(), attrs);
        parser.close();
        return editText;

    }

    @Override
    public void onClosed() {
        // A closed item is disabled and unhooked from any settings panel.
        setEnabled(false);

        if (settingsPanel != null) {
            settingsPanel.removeListener(settingsListener);
        }
        releaseSettings();

    }

    public void releaseSettings() {
        detachSettingsPanel();
    }


    /**
     * Updates both the EditText and the model, then reports UPDATE. TextChangeWatcher also reports
     * the EditText change.
     */
    public void setText(String text) {

        editText.setText(text);
        textItem.setText(text);

        notifyTextChanged();
    }

    public void requestEditFocus() {
        editText.requestFocus();
    }

    /**
     * Posted to the EditText's message queue, so the request runs after the current work.
     */
    public void showKeyboard() {
        editText.post(new ShowKeyboardRunnable(this));
    }

    @Override
    public void setItemSelected(boolean isSelected) {
        super.setItemSelected(isSelected);

        updateSelectionState(isSelected);

        switch (selectionState) {
            case NOT_SELECTED:
                if (textItem.getText().trim().isEmpty()) {
                    closeButton.performClick();
                }
            case SELECTED_NO_FOCUS:
                editText.dispatchTouchEvent(ViewUtils.makeCancelEvent());
                editText.clearFocus();
                break;
        }
    }

    /**
     * Deselecting always gives NOT_SELECTED. Selecting moves NOT_SELECTED to SELECTED_NO_FOCUS and
     * any other state to SELECTED_FOCUSED, so a deselected item needs two setItemSelected(true)
     * calls before it can be edited.
     */
    private void updateSelectionState(boolean isSelected) {
        if (!isSelected) {
            selectionState = SelectionState.NOT_SELECTED;
        } else {
            switch (selectionState) {
                case NOT_SELECTED:
                    selectionState = SelectionState.SELECTED_NO_FOCUS;
                    break;
                default:
                    selectionState = SelectionState.SELECTED_FOCUSED;
            }
        }
    }

    /**
     * Style setters share one pattern. Each applies the value to the EditText, writes it to the
     * model's attributes, saves all attributes as app defaults, and notifies only when the value
     * changed.
     */
    public void setTextColor(int color) {
        int oldColor = textItem.getAttributes().getColor();
        editText.setTextColor(color);
        textItem.getAttributes().setColor(color);

        saveTextAttributes();

        if (oldColor != color)
            notifyTextChanged();
    }


    public void setTextSize(float size) {
        float oldSize = textItem.getAttributes().getTextSize();
        // Size is given in dip units.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        textItem.getAttributes().setTextSize(size);

        saveTextAttributes();

        if (oldSize != size)
            notifyTextChanged();
    }

    public void setFontType(Font font) {
        Font oldFont = textItem.getAttributes().getFont();
        textItem.getAttributes().setFont(font);
        editText.setTypeface(font.getTypeface());

        saveTextAttributes();

        if (!oldFont.equals(font))
            notifyTextChanged();
    }

    public void setId(long id) {
        textItem.setId(id);

        if (id != id)
            notifyTextChanged();
    }

    public void setPageId(long pageId) {
        textItem.setPageId(pageId);

        if (pageId != pageId)
            notifyTextChanged();
    }

    private void saveTextAttributes() {
        AppPreferences.getInstance().setTextAttributes(textItem.getAttributes());
    }

    /**
     * After super moves the view, its position is copied into the model, with a notify only if x
     * or y changed.
     */
    @Override
    public void setPositionFrom(MotionEvent event) {
        super.setPositionFrom(event);

        Point position = getPosition();
        int oldLeft = textItem.getLeft();
        int oldTop = textItem.getTop();
        textItem.setPosition(position.x, position.y);

        if (oldLeft != position.x || oldTop != position.y)
            notifyTextChanged();
    }

    /*
    * [CALLBACKS]
     */
    final void notifyTextChanged() {
        if (textChangeCallback != null) {
            textChangeCallback.onTextItemChanged(ItemChangeType.UPDATE, textItem);
        }
    }

    public SelectionState getSelectionState() {
        return selectionState;
    }

    @Override
    protected void onSelectionCleared() {
        if (textChangeCallback != null) {
            textChangeCallback.onTextItemChanged(ItemChangeType.DELETE, textItem);
        }
    }

    public TextItem getTextItemData() {
        return textItem;
    }

    @Override
    protected void onDragStart() {
        editText.setEnabled(false);
        editText.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

        Logger.debug(this, "onDragBegin");
    }

    @Override
    protected void onPositionChanged(float left, float top) {

        Logger.debug(this, "onDragFinish");
        editText.setEnabled(true);

        textItem.setPosition((int) left, (int) top);

        notifyTextChanged();
    }

    @Override
    protected void onDragEnd() {
        super.onDragEnd();

        editText.setEnabled(false);
        editText.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    protected void onLayoutChanged(int w, int h) {

        editText.setEnabled(true);

        textItem.setSize(w, h);

        notifyTextChanged();
    }

    public void setTextItemChangeListener(TextChangeCallback callback) {
        this.textChangeCallback = callback;
    }

    /**
     * Replaces the model, pushes all its fields into the view, then syncs the attached panel, if
     * any.
     */
    public void setTextItem(TextItem newTextItem) {
        this.textItem = newTextItem;
        loadFromTextItem();

        applyToSettings();
    }

    /**
     * With blank text the panel shows the saved default attributes; otherwise it shows the item's
     * own.
     */
    private void applyToSettings() {
        if (settingsPanel != null &&
                textItem != null) {

            if (TextUtils.isEmpty(textItem.getText())) {
                settingsPanel.applyTextAttributes(AppPreferences.getInstance().getTextAttributes());
            } else {
                settingsPanel.applyTextItem(textItem);
            }
        }
    }

    /**
     * The setters used here notify and save preferences along the way. Their notifications are
     * dropped while no callback has been set yet.
     */
    private void loadFromTextItem() {
        setId(textItem.getId());
        setPageId(textItem.getPageId());

        setText(textItem.getText());

        float left = textItem.getLeft();
        float top = textItem.getTop();
        int width = textItem.getWidth();

        // No stored width: span the screen width and center horizontally
        if (width == -1) {
            // Example with screen width 1080, zoom 1 and decor width 40: width becomes 1040 and
            // left (1080 - 1040) / 2 - 40 = -20. At zoom 2, width is 500 and left is 250. The
            // halving is integer division done before the rounding.
            width = Math.round((DeviceInfo.getInstance().getSize().x) / zoom) - getDecorWidth();
            left = Math.round(((DeviceInfo.getInstance().getSize().x) - width) / 2 - getDecorWidth());
        }

        setClampedPosition(this, left, top);

        int height = textItem.getHeight();

        // If either size is not positive, the box gets the screen width minus decor and the
        // default height dimension.
        if (width > 0 && height > 0) {
            setSize(width, height);
        } else {
            Resources res = getResources();
            setSize(
                    DeviceInfo.getInstance().getSize().x - getDecorWidth(),
                    (int) res.getDimension(R.dimen.text_item_default_height));
        }


        TextAttributes attributes;
        // Blank text takes the saved defaults and stores them on the model. Otherwise the model's
        // attributes are applied as they are.
        if (TextUtils.isEmpty(textItem.getText())) {
            attributes = AppPreferences.getInstance().getTextAttributes();
            textItem.setAttributes(attributes);
        } else {
            attributes = textItem.getAttributes();
        }

        // Each setter re-saves all attributes to AppPreferences, so loading an item with text also
        // makes its style the default for new items.
        setTextColor(attributes.getColor());
        setTextSize(attributes.getTextSize());
        setFontType(attributes.getFont());
        applyLayout(attributes.getLineSpacing(), attributes.getGravity());
    }


    /**
     * The EditText receives lineSpacing OR gravity as its gravity bits, while the model keeps the
     * two values apart. A notify happens only if either one changed.
     */
    public void applyLayout(int lineSpacing, int gravity) {
        editText.setGravity(lineSpacing | gravity);
        boolean hasFocus = editText.hasFocus();
        editText.clearFocus();
        if (hasFocus) {
            editText.requestFocus();
        }

        TextAttributes attributes = textItem.getAttributes();

        int oldLineSpacing = attributes.getLineSpacing();
        int oldGravity = attributes.getGravity();

        attributes.setLineSpacing(lineSpacing);
        attributes.setGravity(gravity);

        saveTextAttributes();

        if (oldLineSpacing != lineSpacing || oldGravity != gravity)
            notifyTextChanged();
    }

    /**
     * Registers this item's listener on the panel and fills the panel from the item.
     */
    public void attachSettingsPanel(TextSettingsPanelMain panel) {
        settingsPanel = panel;

        settingsPanel.addListener(settingsListener);

        applyToSettings();
    }

    /**
     * Does nothing when no panel is attached.
     */
    public void detachSettingsPanel() {
        if (settingsPanel != null) {
            settingsPanel.removeListener(settingsListener);
            settingsPanel = null;
        }
    }

    /**
     * Scales the handles and the close button with the editor, then lays out the content again.
     */
    public void setZoom(float zoom) {
        this.zoom = zoom;
        resizeHandle.setScale(zoom);
        anchorHandle.setScale(zoom);
        closeButton.setScale(zoom);

        updateContentLayout();
    }

}
