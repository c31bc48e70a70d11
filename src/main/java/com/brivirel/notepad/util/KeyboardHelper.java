/*
 * Detects the soft keyboard from layout changes and resizes the activity's content view to fit
 * above it. The constructor registers a global layout listener on the first child of
 * android.R.id.content. Each layout pass calls checkLayout, which compares the visible window
 * height with the root height and sets the content height to match. The visibility result is
 * posted back through dispatchKeyboardState, which notifies listeners only when the state changes.
 * The listener list and the input method manager are static, so every helper instance shares them.
 */
package com.brivirel.notepad.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class KeyboardHelper {

    private FrameLayout.LayoutParams contentLayoutParams;
    private View contentView;

    private int lastVisibleHeight;
    private int lastRootHeight;
    private int lastOrientation;

    /**
     * Holds the state last dispatched to listeners; checkLayout also reads it to keep a shown
     * keyboard across an orientation change.
     */
    private boolean keyboardVisible;

    /**
     * Static, so a listener added through one helper is also notified by any other helper;
     * addListener skips entries already present by equals.
     */
    private static List<KeyboardListener> listeners = new ArrayList<KeyboardListener>();
    private static InputMethodManager inputMethodManager;

    public KeyboardHelper(Activity activity) {
        // hideKeyboard reuses this manager, and fetches one itself if no helper was ever created.
        inputMethodManager = (InputMethodManager)activity.getSystemService( Context.INPUT_METHOD_SERVICE );

        FrameLayout parent = (FrameLayout)activity.findViewById(android.R.id.content);
        contentView = parent.getChildAt(0);
        lastOrientation = contentView.getResources().getConfiguration().orientation;
        ViewTreeObserver observer = contentView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener( new KeyboardLayoutListener( this ) );
        contentLayoutParams = (FrameLayout.LayoutParams)contentView.getLayoutParams();
    }

    final void checkLayout(){
        int currentVisibleHeight = getVisibleHeight();
        int currentRootHeight = contentView.getRootView().getHeight();

        // Acts only when a height changed since the last pass, so the layout requested below
        // triggers a pass that changes nothing.
        if (currentVisibleHeight != lastVisibleHeight || currentRootHeight != lastRootHeight){
            int heightDiff = currentRootHeight - currentVisibleHeight;
            int orientation = contentView.getResources().getConfiguration().orientation;

            boolean visible;
            // A gap larger than a fifth of the root height counts as a keyboard: root 1920 and
            // visible 1100 give a gap of 820, above 384. Right after an orientation change, a gap
            // counts only if the keyboard was already showing.
            if (heightDiff > currentRootHeight / 5 && (keyboardVisible || orientation == lastOrientation)){
                // This equals the visible height, for example 1920 - 820 = 1100.
                contentLayoutParams.height = currentRootHeight - heightDiff;
                visible = true;
            } else {
                contentLayoutParams.height = currentRootHeight;
                visible = false;
            }
            lastOrientation = orientation;
            contentView.invalidate();
            contentView.requestLayout();
            // Dispatch is posted rather than called directly, so listeners run after the current
            // layout pass.
            contentView.post(new KeyboardDispatchRunnable(this, visible));

            lastVisibleHeight = currentVisibleHeight;
            lastRootHeight = currentRootHeight;
        }
    }

    private int getVisibleHeight(){
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // The height of the window area left visible by system decorations and the keyboard.
        return r.bottom - r.top;
    }

    final void dispatchKeyboardState(boolean visible){
        // keyboardVisible is updated only after the listeners run, so it still holds the old state
        // during their callbacks.
        if (keyboardVisible != visible){
            for(KeyboardListener subscriber : listeners){
                subscriber.onKeyboardVisibilityChanged(visible);
            }
            keyboardVisible = visible;
        }
    }

    public void addListener(final KeyboardListener listener){
        if (!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    public void removeListener(KeyboardListener listener){
        listeners.remove(listener);
    }

    /**
     * Hides the keyboard for the window that contains v; it works even if no helper was created.
     */
    public static void hideKeyboard(final View v){
        if(inputMethodManager == null){
            inputMethodManager = (InputMethodManager)v.getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
        }

        inputMethodManager.hideSoftInputFromWindow( v.getWindowToken(), 0);
    }
}
