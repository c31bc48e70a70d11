/*
 * Robolectric tests that drive the passcode screen through its digit buttons and check its prompt,
 * its wrong-code message, the result it returns and the pin state stored in NotepadRepository. The
 * screen's mode follows from the notepad it gets and the "notepad_open" extra. With no pin it
 * assigns a new code and asks for it twice. With a pin and the extra, as the grid sends it, it
 * checks the code. With a pin and no extra, it removes the pin. The notepad() and open() helpers
 * set each mode up, type() feeds digits and advances the main looper, and dropSingletons() resets
 * shared static state after every test.
 */
package com.brivirel.notepad.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brivirel.notepad.R;
import com.brivirel.notepad.data.DataInitializer;
import com.brivirel.notepad.data.TemplateRegistry;
import com.brivirel.notepad.data.database.NotepadRepository;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.preferences.AppPreferences;
import com.brivirel.notepad.view.passcode.PasscodePin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.Serializable;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PasscodeActivityTest {

    /**
     * Indexed by digit value, so DIGITS[7] is the button for 7; type() depends on this order.
     */
    private static final int[] DIGITS = {R.id.digit_0_btn, R.id.digit_1_btn, R.id.digit_2_btn, R.id.digit_3_btn,
            R.id.digit_4_btn, R.id.digit_5_btn, R.id.digit_6_btn, R.id.digit_7_btn, R.id.digit_8_btn, R.id.digit_9_btn};

    @After
    public void dropSingletons() {
        // Nulls the static "instance" field of each class, so the next test does not inherit a
        // singleton built during this one.
        for (Class<?> c : new Class<?>[]{AppPreferences.class, DeviceInfo.class, DataInitializer.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
    }

    /**
     * Saves a fresh notepad and sets a passcode only for a non-null pin. It then re-reads the
     * notepad, so the returned copy carries the stored pin state rather than the state of the
     * unsaved object.
     */
    private static Notepad notepad(String pin) {
        Notepad notepad = new Notepad("diary", TemplateRegistry.getDefaultTemplate());
        NotepadRepository.saveNotepad(notepad);
        if (pin != null) {
            NotepadRepository.setPasscode(notepad.getId(), pin);
        }
        return NotepadRepository.getNotepad(notepad.getId());
    }

    /** The screen as the grid opens it; the licence dialog stays over it. */
    private static ActivityPasscode open(Notepad notepad, boolean opening) {
        // The Serializable cast selects the putExtra overload that stores the notepad as a
        // serializable extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPasscode.class)
                .putExtra("notepad_entity", (Serializable) notepad);
        // Leaving "notepad_open" out puts the screen in assign mode (no pin) or remove mode (pin
        // set) instead of check mode.
        if (opening) {
            intent.putExtra("notepad_open", true);
        }
        // setup() takes the activity through create, start and resume, so its views exist and
        // accept clicks.
        return Robolectric.buildActivity(ActivityPasscode.class, intent).setup().get();
    }

    private static void type(Activity screen, int... digits) {
        for (int digit : digits) {
            screen.findViewById(DIGITS[digit]).performClick();
        }
        // Advances fake time by 250 ms after the last digit, so work the screen posts with a delay
        // (switching prompts, clearing pins) runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    private static String prompt(Activity screen) {
        return ((TextView) screen.findViewById(R.id.passcode_prompt)).getText().toString();
    }

    private static boolean wrongShown(Activity screen) {
        // message1 being visible is how these tests detect the wrong-code state.
        return screen.findViewById(R.id.message1).getVisibility() == View.VISIBLE;
    }

    @Test
    public void newPasscodeIsConfirmedAndAMismatchStartsAgain() {
        Notepad notepad = notepad(null);
        ActivityPasscode screen = open(notepad, false);
        assertEquals(screen.getString(R.string.assing_passcode), prompt(screen));
        type(screen, 1, 2, 3, 4);
        assertEquals(screen.getString(R.string.repeat_passcode), prompt(screen));
        // A second entry that differs from the first counts as wrong and returns the screen to the
        // first prompt, so the whole code must be entered twice again.
        type(screen, 4, 3, 2, 1);
        assertTrue(wrongShown(screen));
        assertEquals(screen.getString(R.string.assing_passcode), prompt(screen));
        assertFalse(screen.isFinishing());

        type(screen, 0, 4, 2, 7);
        assertFalse(wrongShown(screen));
        type(screen, 0, 4, 2, 7);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result carries the code exactly as typed, with its leading zero.
        assertEquals("0427", shadowOf(screen).getResultIntent().getStringExtra("notepad_passcode"));
        assertTrue(NotepadRepository.getNotepad(notepad.getId()).isPinEnabled());
        // The stored check accepts "427" for a typed 0427, so the leading zero plays no part in
        // what the repository compares.
        assertTrue(NotepadRepository.checkPasscode(notepad.getId(), "427"));
    }

    @Test
    public void checkClearsAWrongCodeAndTheRightOneOpensTheNotepad() {
        ActivityNotePadGrid grid = Robolectric.buildActivity(ActivityNotePadGrid.class).setup().get();
        // Drops anything the grid started during its own setup, so the next started activity is
        // the passcode request.
        shadowOf(grid).clearNextStartedActivities();
        grid.openNotepad(notepad("1234"), null);
        Intent request = shadowOf(grid).getNextStartedActivity();
        // The screen is built from the grid's own request intent, so it receives exactly the
        // extras that openNotepad sends.
        ActivityPasscode screen = Robolectric.buildActivity(ActivityPasscode.class, request).setup().get();
        assertEquals(screen.getString(R.string.enter_passcode), prompt(screen));
        PasscodePin first = (PasscodePin) screen.findViewById(R.id.pin_1);
        screen.findViewById(R.id.digit_5_btn).performClick();
        assertEquals(5, first.getDigit());
        screen.findViewById(R.id.erase_btn).performClick();
        // -1 is how a PasscodePin reports an empty slot, so the erase button emptied the slot that
        // the 5 had filled.
        assertEquals(-1, first.getDigit());

        type(screen, 4, 3, 2, 1);
        assertTrue(wrongShown(screen));
        assertFalse(screen.isFinishing());
        // After a wrong code the last slot is empty again, so the pins were cleared for a new
        // attempt.
        assertEquals(-1, ((PasscodePin) screen.findViewById(R.id.pin_4)).getDigit());

        type(screen, 1, 2, 3, 4);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Hands the screen's result back to the grid as if the screen had returned, and the grid
        // reacts by starting the paint screen.
        shadowOf(grid).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals(ActivityPaint.class.getName(),
                shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removeTakesThePinOffAfterTheRightCode() {
        Notepad notepad = notepad("1234");
        ActivityPasscode screen = open(notepad, false);
        type(screen, 1, 2, 3, 5);
        assertTrue(wrongShown(screen));
        assertTrue(NotepadRepository.getNotepad(notepad.getId()).isPinEnabled());

        type(screen, 1, 2, 3, 4);
        assertTrue(screen.isFinishing());
        // A correct code in remove mode finishes with RESULT_CANCELED, not RESULT_OK, yet the pin
        // is still taken off.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertFalse(NotepadRepository.getNotepad(notepad.getId()).isPinEnabled());
    }
}
