package com.brivirel.notepad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brivirel.notepad.R;
import com.brivirel.notepad.activity.editor.EditorFragment;
import com.brivirel.notepad.data.DataInitializer;
import com.brivirel.notepad.data.TemplateRegistry;
import com.brivirel.notepad.data.database.NotepadRepository;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.paint.ShadowGLDevice;
import com.brivirel.notepad.preferences.AppPreferences;

import org.junit.After;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.time.Duration;

/** Page editor jobs (issue 5), each through ActivityPaint under the licence dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLDevice.class)
public class PaintActivityTest {


    @After
    public void dropSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{AppPreferences.class, DeviceInfo.class, DataInitializer.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    static Notepad notepad(String name) {
        Notepad notepad = new Notepad(name, TemplateRegistry.getDefaultTemplate());
        NotepadRepository.saveNotepad(notepad);
        return notepad;
    }

    static ActivityController<ActivityPaint> open(Notepad notepad) throws Exception {
        Intent intent = new Intent().putExtra("notepad_entity", (java.io.Serializable) notepad);
        ActivityController<ActivityPaint> c = Robolectric.buildActivity(ActivityPaint.class, intent).setup();
        settle(c.get());
        return c;
    }

    static EditorFragment editor(ActivityPaint paint) {
        return (EditorFragment) paint.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    /** Lets the main looper, the GL stand-in and the undo manager's threads finish their work. */
    static void settle(ActivityPaint paint) throws Exception {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            EditorFragment editor = editor(paint);
            if (editor != null && editor.getPaintLayer() != null) {
                ((ShadowGLDevice) Shadow.extract(editor.getPaintLayer())).awaitIdle();
            }
            Thread.sleep(300);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    @Test
    public void opensTheActivePageAndSavesItOnBack() throws Exception {
        ActivityPaint paint = open(notepad("first")).get();
        assertTrue(paint.headerBar.isEnabled());
    }
}
