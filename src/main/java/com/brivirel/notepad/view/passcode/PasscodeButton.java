/*
 * Builds a keypad button from XML attributes alone. The style attribute picks one of two layouts
 * to inflate into this frame: a title and subtitle pair set in the Roboto face, or a single image.
 * The remaining attributes then fill in that layout's views. All of this happens once, inside the
 * constructor, so the content is fixed from then on.
 */
package com.brivirel.notepad.view.passcode;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivirel.notepad.R;
import com.brivirel.notepad.device.RobotoTypefaces;

public class PasscodeButton extends FrameLayout {
    /**
     * Set once from the style attribute in applyStyle and not changed afterwards; it decides which
     * child views exist.
     */
    private PasscodeButtonStyle style;

    public PasscodeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyle(attrs);
    }

    public PasscodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(attrs);
    }

    private TextView titleText;
    private TextView subtitleText;

    private void applyStyle(AttributeSet attrs) {
        // Both constructors come through here, so a button created without XML attributes fails at
        // construction instead of showing as an empty frame.
        if (attrs == null)
            throw new RuntimeException("missed style attr");

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PasscodeButton);

        // A missing or unrecognised style string falls back to the text layout, so in that case
        // the title and subtitle views are looked up and filled.
        style = PasscodeButtonStyle.fromString(a.getString(R.styleable.PasscodeButton_pb1Style));
        switch (style){
            case PBS_TEXT:
                LayoutInflater.from(getContext()).inflate(R.layout.passcode_btn_text, this);

                titleText = (TextView) findViewById(R.id.title_text);
                subtitleText = (TextView) findViewById(R.id.subtitle_text);

                String title = a.getString(R.styleable.PasscodeButton_pb2Title);
                String subtitle = a.getString(R.styleable.PasscodeButton_pb3Subtitle);
                titleText.setText(title);
                subtitleText.setText(subtitle);

                RobotoTypefaces t = RobotoTypefaces.getInstance();
                titleText.setTypeface(t.roboto);
                subtitleText.setTypeface(t.roboto);
                break;
            case PBS_IMAGE:
                LayoutInflater.from(getContext()).inflate(R.layout.passcode_btn_image, this);

                ImageView imageView = (ImageView) findViewById(R.id.image);
                Drawable image = a.getDrawable(R.styleable.PasscodeButton_pb4Image);
                imageView.setImageDrawable(image);

                break;
        }
        // The TypedArray is recycled only after whichever branch ran has finished reading from it.
        a.recycle();
    }


}
