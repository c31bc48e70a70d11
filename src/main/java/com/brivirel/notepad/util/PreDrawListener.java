/*
 * One-shot pre-draw hook. On the next pre-draw pass it runs the action, logs any Exception instead
 * of letting it escape, and unregisters itself from the view's tree observer. It returns true so
 * the frame still draws.
 */
package com.brivirel.notepad.util;

import android.view.View;
import android.view.ViewTreeObserver;

import com.brivirel.notepad.device.Logger;

final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
    final Runnable action;
    final View view;

    PreDrawListener(Runnable runnable, View view)
    {
        this.action = runnable;
        this.view = view;
    }

    @Override
    public boolean onPreDraw()
    {
        try
        {
            action.run();
        }
        catch (Exception ex)
        {
            Logger.error(ViewUtils.class, ex);
        }
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
