// Stand-in for DiscreteSeekBar (org.adw.library:discrete-seekbar): a SeekBar over dsb_min..dsb_max with the members the app calls.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class DiscreteSeekBar extends SeekBar {

    /** Turns a progress value into the number shown for it. */
    public static abstract class NumericTransformer {
        public abstract int transform(int value);
    }

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);
    }

    private final int min;
    private NumericTransformer transformer;
    private OnProgressChangeListener listener;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        min = readAppAttr(attrs, "dsb_min", 0);
        // The inherited getMax and getProgress count from dsb_min: for 5..20, getMax gives 15 and
        // value 12 reads 7, where the library's return the values themselves.
        setMax(readAppAttr(attrs, "dsb_max", 100) - min);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateDescription();
                if (listener != null) {
                    listener.onProgressChanged(DiscreteSeekBar.this, progress + min, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Matches by name in any namespace and ignores styles, which the library would resolve.
     */
    private static int readAppAttr(AttributeSet attrs, String name, int defValue) {
        if (attrs == null) {
            return defValue;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) {
                return attrs.getAttributeIntValue(i, defValue);
            }
        }
        return defValue;
    }

    /** Value in dsb_min..dsb_max. */
    @Override
    public synchronized void setProgress(int value) {
        super.setProgress(value - min);
    }

    public void setNumericTransformer(NumericTransformer transformer) {
        this.transformer = transformer;
        updateDescription();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    /** The shown number: the transformed value, as the bubble of the original shows it. */
    private void updateDescription() {
        int value = getProgress() + min;
        setContentDescription(String.valueOf(transformer != null ? transformer.transform(value) : value));
    }
}
