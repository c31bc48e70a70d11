package com.brivirel.notepad.activity.billing;

import android.support.v4.app.FragmentActivity;

import com.brivirel.notepad.xternal.inter.SessionUtil;

/**
 * Base activity implementation
 * reports pause and resume to {@link SessionUtil}
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Subclasses overriding onPause or onResume must call super, or SessionUtil misses the
     * transition.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SessionUtil.onActivityPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SessionUtil.onActivityResume();
    }
}
