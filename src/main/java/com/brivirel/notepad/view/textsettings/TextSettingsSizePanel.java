/*
 * Lets the user step a text size up or down by 2 between 12 and 58, shows it as a whole number and
 * informs every SizeListener. Both buttons share one click listener that calls increase or
 * decrease. Those go through setTextSize just as outside callers do, so clamping and notification
 * happen in one place.
 */
package com.brivirel.notepad.view.textsettings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivirel.notepad.R;
import com.brivirel.notepad.device.RobotoTypefaces;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TextSettingsSizePanel extends FrameLayout {
    private List<SizeListener> listeners = new ArrayList<SizeListener>();

    private OnClickListener clickListener = new SizePanelClickListener(this);

    /**
     * The pattern "#" prints no decimals, and DecimalFormat rounds half-even, so 20.5 shows as
     * "20" while textSize keeps 20.5.
     */
    private DecimalFormat formatter = new DecimalFormat("#");
    private Button decButton;
    private TextView valueText;
    private Button incButton;


    private float textSize;

    public TextSettingsSizePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPanel();
    }

    public TextSettingsSizePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPanel();
    }

    public TextSettingsSizePanel(Context context) {
        super(context);
        initPanel();
    }

    protected void initPanel() {
        inflate(getContext(), R.layout.panel_text_size, this);
        decButton = (Button) findViewById(R.id.text_size_dec);
        valueText = (TextView) findViewById(R.id.text_size_value);
        valueText.setTypeface(RobotoTypefaces.getInstance().roboto);
        incButton = (Button) findViewById(R.id.text_size_inc);

        decButton.setOnClickListener(clickListener);
        incButton.setOnClickListener(clickListener);

        // This runs before any listener can be added, so the starting size of 20 reaches no one.
        setTextSize(20);
    }
    
    public void setTextSize(float size) {
        // Clamps to the range 12 to 58: 70 becomes 58 and 5 becomes 12. Listeners are still called
        // when clamping leaves the size unchanged, as with increase at 58.
        size = Math.min(size, 58);
        size = Math.max(size, 12);

        textSize = size;
        valueText.setText(formatter.format(size));
        notifyListeners();
    }

    private void notifyListeners() {
        for (SizeListener listener : listeners) {
            listener.onSizeChanged(textSize);
        }
    }

    /**
     * One step up from 57 gives 59, which is clamped to 58.
     */
    final void increase() {
        setTextSize(textSize + getStep());
    }

    /**
     * One step down from 13 gives 11, which is clamped to 12.
     */
    final void decrease() {
        setTextSize(textSize - getStep());
    }

    private float getStep() {
        return 2;
    }

    /**
     * No duplicate check is made, so a listener added twice receives each size twice.
     */
    public void addListener(SizeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SizeListener listener) {
        listeners.remove(listener);
    }

}
