/*
 * Compound view with "-" and "+" buttons around a numeric text field, laid out in a row, or in a
 * column with "+" on top when the LinearLayout orientation is vertical. The buttons step value
 * between 1 and 10 through increment and decrement, which refresh the field and notify the
 * ValueChangeListener. setValue sets the value directly without notifying. Both step methods call
 * the listener directly, so setOnValueChangeListener must be called before the first step.
 */
package com.brivirel.notepad.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivirel.notepad.R;

public class CustomNumberPicker extends LinearLayout {

	Button incrementButton;
	Button decrementButton;
	public TextView valueField;
	/**
	 * Starts at 0 from createValueField, which is below minValue; the buttons only move it within
	 * 1 to 10, while setValue can still store 0.
	 */
	public Integer value;
	
	private ValueChangeListener valueChangeListener;
	
	final long longPressDelay = 50;
	private final int buttonStrokeWidth;
	private final int lineWidth; 
	private final int minValue = 1;
	private final int maxValue = 10;
	private final int textSize;
	private int textColor = Color.parseColor("#FF008EFE");
	
	Handler handler = new Handler();
	boolean incrementPressed = false;
	boolean decrementPressed = false;

	public CustomNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		buttonStrokeWidth = lineWidth = getResources().getDimensionPixelSize(R.dimen.smart_menu_color_line_stroke);
		textSize = (int)getResources().getDimension(R.dimen.smart_menu_color_line_stroke_text_size);
		
		setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

		// Both sizes come from the same dimension, so each button is square; the value field has
		// the same width but is 15 px taller.
		LayoutParams buttonParams = new LayoutParams(buttonStrokeWidth, lineWidth);
		buttonParams.setMargins(0, 0, 0, 0);
		buttonParams.gravity = Gravity.CENTER;
		LayoutParams valueParams = new LayoutParams(buttonStrokeWidth, lineWidth + 15);
		
		// All three views are created before either branch adds them in orientation order.
		// getOrientation already holds the XML value here because super(context, attrs) has
		// applied it.
		createDecrementButton(context);
		createValueField(context);
		createIncrementButton(context);

		// When vertical, "+" goes on top and "-" at the bottom.
		if (getOrientation() == VERTICAL) {
			addView(incrementButton, buttonParams);
			addView(valueField, valueParams);
			addView(decrementButton, buttonParams);
		} else {
			addView(decrementButton, buttonParams);
			addView(valueField, valueParams);
			addView(incrementButton, buttonParams);
		}

	}

	private void createIncrementButton(Context context) {
		incrementButton = new Button(context);
		incrementButton.setPadding(0,0, 0, 0);
		incrementButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		incrementButton.setText("+");
		incrementButton.setTextColor(textColor);
		incrementButton.setBackgroundColor(Color.TRANSPARENT);
		incrementButton.setOnClickListener(new IncrementClickListener(this));
		incrementButton.setOnLongClickListener(new IncrementLongClickListener(this));
		incrementButton.setOnTouchListener(new IncrementTouchListener(this));
			
	}

	private void createValueField(Context context) {
		// Reset here so the field shows 0 right after construction.
		value = 0;
		valueField = new EditText(context);
		valueField.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		valueField.setTextColor(textColor);
		valueField.setBackgroundColor(Color.TRANSPARENT);
		valueField.setSelected(false);
		// Not focusable, so the field cannot take focus by default and mainly displays the number
		// the buttons set.
		valueField.setFocusable(false);
		valueField.setOnKeyListener(new ValueKeyListener(this));
		valueField.setOnFocusChangeListener(new ValueFocusListener(this));
		valueField.setGravity(Gravity.CENTER);
		valueField.setText(value.toString());
		valueField.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	private void createDecrementButton(Context context) {
		decrementButton = new Button(context);
		decrementButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		decrementButton.setText("-");
		decrementButton.setTextColor(textColor);
		decrementButton.setBackgroundColor(Color.TRANSPARENT);
		decrementButton.setOnClickListener(new DecrementClickListener(this));
		decrementButton.setOnLongClickListener(new DecrementLongClickListener(this));
		decrementButton.setOnTouchListener(new DecrementTouchListener(this));
	}

	/**
	 * At 10 the call does nothing and the listener is not notified; for example, 9 becomes 10 with
	 * one callback, and the next press has no effect.
	 */
	final void increment(){
		if (value < maxValue){
			value++;
			valueField.setText(value.toString());
			valueChangeListener.onValueChanged(value);
		}	
	}
	
	/**
	 * Stops at 1, not 0: from 2 it goes to 1, and from 1, or from 0 after construction, it does
	 * nothing.
	 */
	final void decrement(){
		if (value > minValue){
			value--;
			valueField.setText(value.toString());
			valueChangeListener.onValueChanged(value);
		}
	}
	
	public int getValue() {
		return value;
	}

	/**
	 * Values above 10 are clamped to 10, negative values are ignored, and 0 is accepted; for
	 * example, 15 stores 10 and -3 leaves the value unchanged. Unlike the buttons, this never
	 * calls the listener.
	 */
	public void setValue(int value) {
		if (value > maxValue){
			value = maxValue;
		}
		if (value>=0){
			this.value = value;
			valueField.setText(this.value.toString());
		}
	}

	public void setOnValueChangeListener(ValueChangeListener valueChangeListener) {
		this.valueChangeListener = valueChangeListener;
	}

}
