package com.brivirel.notepad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.brivirel.notepad.R;
import com.brivirel.notepad.data.DataInitializer;
import com.brivirel.notepad.data.database.NotepadRepository;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.preferences.AppPreferences;
import com.brivirel.notepad.sort.SortType;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** Grid jobs (issue 6), each through ActivityNotePadGrid under the licence dialog. */
@RunWith(RobolectricTestRunner.class)
public class GridActivityTest {

    @BeforeClass
    @After
    public static void dropSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{AppPreferences.class, DeviceInfo.class, DataInitializer.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private static Notepad notepad(String name) {
        Notepad notepad = new Notepad(name, 0);
        NotepadRepository.saveNotepad(notepad);
        return notepad;
    }

    private static ActivityController<ActivityNotePadGrid> open(Intent intent) {
        ActivityController<ActivityNotePadGrid> c = Robolectric.buildActivity(ActivityNotePadGrid.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static ActivityNotePadGrid open() {
        return open(null).get();
    }

    private static String nameAt(ActivityNotePadGrid grid, int position) {
        return ((Notepad) grid.adapter.getItem(position)).getName();
    }

    @Test
    public void listsNotepadsInTheChosenOrderAndKeepsIt() {
        AppPreferences.getInstance().setSortType(SortType.ST_DATE);
        notepad("beta");
        notepad("alpha");
        ActivityNotePadGrid grid = open();
        assertEquals(3, grid.adapter.getCount());
        assertNull(grid.adapter.getItem(0));
        grid.findViewById(R.id.sort_order_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SortType.ST_NAME, AppPreferences.getInstance().getSortType());
        assertEquals("alpha", nameAt(grid, 1));
        assertEquals("beta", nameAt(grid, 2));
    }
}
