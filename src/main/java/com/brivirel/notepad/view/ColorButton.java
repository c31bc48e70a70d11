/*
 * Draws a round menu button in one of three ButtonStyle looks. The constructor reads fixed pixel
 * sizes from dimension resources, sets defaults and then builds the paints once for its style.
 * onDraw reuses those paints and changes their colors on each pass. Color style fills a circle
 * with the color from setColor and adds a ring when selected. Percent and Nope draw a dark gray
 * ring with text, plus a highlight ring when selected. Only setSelection asks for a redraw;
 * setColor and setText show on the next draw.
 */
package com.brivirel.notepad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.brivirel.notepad.R;
import com.brivirel.notepad.device.RobotoTypefaces;

//класс кнопок меню.
//ButtonStyle - стиль кнопки. Типов всего 3
public class ColorButton extends View {

    /**
     * The constructor always overwrites this default, so initPaints and onDraw see the style
     * passed in.
     */
    private ButtonStyle type = ButtonStyle.Color;

    private int color;
    private int opacity;
    private String text;
    private boolean selected;

    private Paint paint;
    private Paint selectionPaint;

    /**
     * Read once in the constructor from resources, already in pixels, and used as fixed circle and
     * text positions in onDraw.
     */
    private final int centerCoord;
    private final int centerRadius;
    private final int selectedRadius;
    private final int textSize;
    private final int strokeWidth;
    private final int textX;
    private final int textY;

    public ColorButton(Context context, ButtonStyle type) {
        super(context);
        this.type = type;

        centerCoord = getResources().getDimensionPixelSize(R.dimen.smart_menu_color_button_center_coord);
        centerRadius = getResources().getDimensionPixelSize(R.dimen.smart_menu_color_button_center_rad);
        selectedRadius = getResources().getDimensionPixelSize(R.dimen.smart_menu_color_button_center_rad_selected);
        textSize = getResources().getDimensionPixelSize(R.dimen.smart_menu_color_button_center_text_size);
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.smart_menu_color_button_center_text_stroke_width);
        textX = getResources().getDimensionPixelSize(R.dimen.smart_menu_color_button_center_text_x);
        textY = getResources().getDimensionPixelSize(R.dimen.smart_menu_color_button_center_text_y);

        // Percent and Nope draw this text until setText replaces it.
        this.text = "None";
        this.opacity = 0;
        this.selected = false;

        initPaints();
    }


    /**
     * Depends on type, so it must run after the constructor assigns type; a later style change
     * would not rebuild the paints.
     */
    private void initPaints() {     //Инициализация перьев
        paint = new Paint();    //основное перо
        selectionPaint = new Paint();   //перо для рисования обводки(использовать только в режиме цвета)

        switch (type) {
            case Color:
                paint.setColor(Color.BLUE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setAntiAlias(true);

                // selectionPaint is drawn only in the Color branch of onDraw; its stroke width of
                // 3 is in pixels and is not read from resources.
                selectionPaint.setColor(Color.parseColor("#FF00A2FF"));
                selectionPaint.setStrokeWidth(3);
                selectionPaint.setStrokeCap(Paint.Cap.ROUND);
                selectionPaint.setStrokeJoin(Paint.Join.ROUND);
                selectionPaint.setStyle(Paint.Style.STROKE);
                selectionPaint.setAntiAlias(true);
                break;
            case Percent:
                paint.setColor(Color.GRAY);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeWidth(strokeWidth);
                paint.setStyle(Paint.Style.STROKE);
                paint.setTextSize(textSize);
                paint.setAntiAlias(true);
                // без break: далее применяются настройки Nope
            case Nope:
                // Whatever color is set here is replaced in onDraw, which sets the paint color
                // before each circle.
                paint.setColor(Color.LTGRAY);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeWidth(strokeWidth);
                paint.setStyle(Paint.Style.STROKE);
                paint.setTextSize(textSize);
                paint.setTypeface(RobotoTypefaces.getInstance().roboto);
                paint.setAntiAlias(true);
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        switch (type) {
            case Color:
                // The shared paint holds whatever color was set last, so it is reset to the chosen
                // color on every draw.
                paint.setColor(color);
                canvas.drawCircle(centerCoord, centerCoord, centerRadius, paint);
                if (selected) canvas.drawCircle(centerCoord, centerCoord, selectedRadius, selectionPaint);
                break;
            case Percent:
            case Nope:
                // Reset on each draw because the selected branch below leaves the paint in the
                // highlight color.
                paint.setColor(Color.DKGRAY);
                canvas.drawCircle(centerCoord, centerCoord, centerRadius, paint);
                // The text is drawn with the same STROKE-style paint as the ring.
                canvas.drawText(text, textX, textY, paint);
                if (selected) {
                    paint.setColor(Color.parseColor("#FF00A2FF"));
                    // The highlight ring reuses the main paint's stroke width, at selectedRadius
                    // instead of centerRadius.
                    canvas.drawCircle(centerCoord, centerCoord, selectedRadius, paint);
                }
                break;
        }
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getColor() {
        return this.color;
    }

    public int getOpacity() {
        return this.opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public boolean isChosen() {
        return this.selected;
    }

    /**
     * Stores the flag that onDraw reads, and invalidate schedules a redraw so the ring shows or
     * clears at once.
     */
    public void setSelection(boolean chosen) {
        super.setSelected(isSelected());
        this.selected = chosen;
        invalidate();
    }
}
