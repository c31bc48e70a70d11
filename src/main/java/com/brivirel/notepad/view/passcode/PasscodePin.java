/*
 * Draws one passcode position as an image with a black dot over it while a digit is held, and an
 * empty image after clearDigit.
 */
package com.brivirel.notepad.view.passcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PasscodePin extends ImageView {
    private boolean filled;
    /**
     * -1 marks an empty pin. setDigit stores any int without checking its range.
     */
    private int digit;
    private Paint paint;

    public PasscodePin(Context context) {
        super(context);
        filled = false;
        digit = -1;
        initPaint();
    }

    public PasscodePin(Context context, AttributeSet attrs) {
        super(context, attrs);
        filled = false;
        digit = -1;
        initPaint();
    }

    public PasscodePin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        filled = false;
        digit = -1;
        initPaint();
    }

    private void initPaint(){
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
    }

    /**
     * Marks the pin filled and requests a redraw so the dot appears on the next draw pass.
     */
    public void setDigit(int digit){
        this.digit = digit;
        filled = true;
        invalidate();
    }

    public void clearDigit(){
        digit = -1;
        filled = false;
        invalidate();
    }

    public int getDigit(){
        return digit;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The dot is centred, with a radius of one seventh of the shorter side, using integer
        // division: a 70 by 100 view gives centre (35, 50) and radius 10.
        if (filled)
            canvas.drawCircle(getWidth()/2, getHeight()/2,
                    Math.min(getWidth(), getHeight())/7, paint);
    }
}
