/*
 * Collects a four-digit PIN from the keypad and uses it to set a new PIN, check the current one,
 * or remove it, depending on whether the notepad already has a PIN and whether it is being opened.
 * onCreate reads the notepad from the intent extras, picks a PasscodeMode and starts in
 * PS_DEFAULT. Each key press goes through onClick to enterDigit or eraseLastDigit. When the fourth
 * digit lands, enterDigit composes the number and asks NotepadRepository about it, then either
 * finishes or records a new state. In the second case it posts a PasscodeClearTask that empties
 * the slots 250 ms later, and redraws through refreshDisplay.
 */
package com.brivirel.notepad.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.amazon.android.Kiwi;
import com.brivirel.notepad.R;
import com.brivirel.notepad.activity.billing.BillingActivity;
import com.brivirel.notepad.data.database.NotepadRepository;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.device.RobotoTypefaces;
import com.brivirel.notepad.view.passcode.PasscodePin;

import java.util.Locale;

public class ActivityPasscode
        extends BillingActivity
        implements View.OnClickListener {

    /**
     * Keypad buttons that onCreate wires to this activity; the array index is not the digit value,
     * since onClick maps each id to its digit itself, and erase_btn is listed so it gets the same
     * listener.
     */
    private final int[] digitButtonIds = new int[] {
            R.id.digit_0_btn,
            R.id.digit_1_btn,
            R.id.digit_2_btn,
            R.id.digit_3_btn,
            R.id.digit_4_btn,
            R.id.digit_5_btn,
            R.id.digit_6_btn,
            R.id.digit_7_btn,
            R.id.digit_8_btn,
            R.id.digit_9_btn,
            R.id.erase_btn,
    };
    /**
     * One id per PIN slot; its length (4) fixes how many digits a PIN has, and PasscodeClearTask
     * reads it together with pinViews, so both stay package-visible.
     */
    final int[] pinIds = new int[] {
            R.id.pin_1,
            R.id.pin_2,
            R.id.pin_3,
            R.id.pin_4,
    };
    final PasscodePin[] pinViews = new PasscodePin[pinIds.length];
    /**
     * Number of filled slots, from 0 to pinIds.length, which is also the index of the next slot to
     * fill; PasscodeClearTask sets it back to 0.
     */
    int digitCount = 0;
    private Notepad notepad;
    /**
     * Chosen once in onCreate from the notepad's PIN flag and the notepad_open extra, and not
     * changed afterwards.
     */
    private PasscodeMode passcodeMode;
    /**
     * Goes from PS_DEFAULT to PS_REPEAT after the first entry of a new PIN, and to PS_WRONG on a
     * mismatch or a rejected PIN; refreshDisplay turns PS_WRONG back into PS_DEFAULT after showing
     * the message.
     */
    private PasscodeState passcodeState;
    private TextView promptText;
    private ViewFlipper messageFlipper;
    private TextView messageView;
    /**
     * First entry of a new PIN, held until the repeat is compared; -1 before that.
     */
    private int firstPin = -1;

    /**
     * Body of onCreate; the NewApi suppression covers setFinishOnTouchOutside, which runs only
     * behind the SDK check below.
     */
    @SuppressLint("NewApi")
    private void onCreateActivityPasscode(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode);
        RobotoTypefaces fonts = RobotoTypefaces.getInstance();
        promptText = (TextView) findViewById(R.id.passcode_prompt);
        promptText.setTypeface(fonts.roboto);

        Intent intent = getIntent();
        // Without extras there is no notepad to act on, so the screen closes before any view
        // wiring.
        if (intent == null || intent.getExtras() == null) {
            finish();
            return;
        }
        notepad = (Notepad) intent.getExtras().getSerializable("notepad_entity");
        // A notepad with a PIN is checked when notepad_open is true, and has its PIN removed when
        // the flag is false or absent; a notepad without a PIN gets a new one.
        if (notepad.isPinEnabled()) {
            if (!intent.getExtras().getBoolean("notepad_open", false)) {
                passcodeMode = PasscodeMode.PS_REMOVE_PIN;
            } else {
                passcodeMode = PasscodeMode.PS_CHECK_PIN;
            }
        } else {
            passcodeMode = PasscodeMode.PS_NEW_PIN;
        }
        passcodeState = PasscodeState.PS_DEFAULT;

        for (int i = 0; i < digitButtonIds.length; i++) {
            findViewById(digitButtonIds[i]).setOnClickListener(this);
        }
        Button cancelButton = (Button) findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
        cancelButton.setTypeface(fonts.roboto);

        for (int i = 0; i < pinIds.length; i++) {
            pinViews[i] = (PasscodePin) findViewById(pinIds[i]);
        }

        messageFlipper = (ViewFlipper) findViewById(R.id.passcode_messages_container);
        messageView = (TextView) messageFlipper.findViewById(R.id.message1);
        messageView.setTypeface(fonts.roboto);

        refreshDisplay();

        // Lets a tap outside the window close the screen, on API levels that have this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(true);
        }
        // Default result, so cancel, back or an outside tap report RESULT_CANCELED; only a set or
        // checked PIN overwrites it.
        setResult(RESULT_CANCELED);
    }

    /** Reset display according to passcodeMode and passcodeState */
    private void refreshDisplay() {
        // The prompt depends only on the mode, plus the repeat step while a new PIN is being set.
        switch (passcodeMode) {
        case PS_NEW_PIN:
            if (passcodeState == PasscodeState.PS_REPEAT) {
                promptText.setText(R.string.repeat_passcode);
            } else {
                promptText.setText(R.string.assing_passcode);
            }
            break;
        case PS_CHECK_PIN:
        case PS_REMOVE_PIN:
            promptText.setText(R.string.enter_passcode);
            break;
        }

        // The message line shows only in the error state.
        if (passcodeState == PasscodeState.PS_DEFAULT
                || passcodeState == PasscodeState.PS_REPEAT) {
            messageView.setVisibility(View.GONE);
        } else {
            // show error message
            messageView.setVisibility(View.VISIBLE);
            messageFlipper.setDisplayedChild(0);
        }

        if (passcodeState == PasscodeState.PS_WRONG) {
            // show for a while in clear layout before clearing will happen
            passcodeState = PasscodeState.PS_DEFAULT;
        }
    }

    @Override
    public void onClick(View v) {
        // Each digit id is mapped to its value here rather than through the order of
        // digitButtonIds.
        switch (v.getId()) {
        case R.id.erase_btn:
            eraseLastDigit();
            break;

        case R.id.cancel_btn:
            finish();
            break;

        case R.id.digit_0_btn:
            enterDigit(0);
            break;
        case R.id.digit_1_btn:
            enterDigit(1);
            break;
        case R.id.digit_2_btn:
            enterDigit(2);
            break;
        case R.id.digit_3_btn:
            enterDigit(3);
            break;
        case R.id.digit_4_btn:
            enterDigit(4);
            break;
        case R.id.digit_5_btn:
            enterDigit(5);
            break;
        case R.id.digit_6_btn:
            enterDigit(6);
            break;
        case R.id.digit_7_btn:
            enterDigit(7);
            break;
        case R.id.digit_8_btn:
            enterDigit(8);
            break;
        case R.id.digit_9_btn:
            enterDigit(9);
            break;
        }
    }

    private void schedulePinClear() {
        // The clear runs 250 ms later on the UI thread through promptText's handler, so the fourth
        // filled slot stays visible briefly before the slots empty.
        promptText.postDelayed(new PasscodeClearTask(ActivityPasscode.this), 250);
    }

    private void enterDigit(int digit) {
        // Taps are ignored once all slots are full, until the scheduled clear resets digitCount.
        if (digitCount == pinIds.length) {
            return;
        }
        pinViews[digitCount++].setDigit(digit);
        // Nothing is decided until the last slot is filled.
        if (digitCount != pinIds.length) {
            return;
        }

        // all digits entered, compose the pin
        int pin = 0;
        for (int i = 0; i < pinIds.length; i++) {
            // Place values run from 10^3 for the first slot down to 10^0, so slots 0,4,2,7 give
            // 427; the leading zero is lost in the int.
            pin += pinViews[i].getDigit() * (int) Math.pow(10, pinIds.length - i - 1);
        }

        switch (passcodeMode) {
        case PS_NEW_PIN:
            // The first pass of a new PIN only stores it and asks for a repeat.
            if (passcodeState == PasscodeState.PS_DEFAULT) {
                firstPin = pin;
                passcodeState = PasscodeState.PS_REPEAT;
            } else {
                if (firstPin != pin) {
                    // refreshDisplay turns this back into PS_DEFAULT, so the next four digits
                    // begin a fresh first entry.
                    passcodeState = PasscodeState.PS_WRONG;
                } else { // new pin entered twice
                    // The repository gets String.valueOf(pin), e.g. "427" for slots 0,4,2,7, while
                    // the result extra below is zero-padded to four digits, "0427".
                    NotepadRepository.setPasscode(notepad.getId(), String.valueOf(pin));

                    String passcode = String.format(Locale.ENGLISH, "%04d", pin);
                    // The same intent, now carrying notepad_passcode, goes back to the caller with
                    // RESULT_OK.
                    setResult(RESULT_OK, getIntent().putExtra("notepad_passcode", passcode));
                    finish();
                    return;
                }
            }
            break;
        case PS_CHECK_PIN:
            if (NotepadRepository.checkPasscode(notepad.getId(), String.valueOf(pin))) {
                setResult(RESULT_OK, getIntent());
                finish();
                return;
            } else {
                passcodeState = PasscodeState.PS_WRONG;
            }
            break;
        case PS_REMOVE_PIN:
            // On success the screen closes without setting a result, so the caller still sees
            // RESULT_CANCELED.
            if (NotepadRepository.removePasscode(notepad.getId(), String.valueOf(pin))) {
                finish();
                return;
            } else {
                passcodeState = PasscodeState.PS_WRONG;
            }
            break;
        }
        // Reached after a first entry, a mismatched repeat or a rejected PIN: the slots clear
        // later and the prompt and message update now.
        schedulePinClear();
        refreshDisplay();
    }
    private void eraseLastDigit() {
        // Nothing to erase when no slot is filled; otherwise digitCount drops first so that it
        // indexes the last filled slot.
        if (digitCount == 0) {
            return;
        }
        pinViews[--digitCount].clearDigit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Kiwi gets the result first, and the base class sees it only when Kiwi does not handle
        // it.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity's own setup, including super.onCreate, runs before Kiwi.onCreate.
        onCreateActivityPasscode(savedInstanceState);
        Kiwi.onCreate(this, true);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Kiwi may supply a dialog for the id; otherwise the base class builds it.
        Dialog result = Kiwi.onCreateDialog(this, id);
        return result != null ? result : super.onCreateDialog(id);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        Dialog result = Kiwi.onCreateDialog(this, id);
        // The args bundle is passed only to the base class, not to Kiwi.
        return result != null ? result : super.onCreateDialog(id, args);
    }

    @Override
    public void onDestroy() {
        // Each remaining lifecycle callback calls the base class first and then forwards to Kiwi.
        super.onDestroy();
        Kiwi.onDestroy(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Kiwi.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Kiwi.onResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Kiwi.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Kiwi.onStop(this);
    }
}
