package com.brivirel.notepad.cut;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.brivirel.notepad.R;
import com.brivirel.notepad.data.memento.UndoManager;
import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.editor.ElementType;
import com.brivirel.notepad.editor.Releasable;
import com.brivirel.notepad.editor.UndoableEditor;
import com.brivirel.notepad.util.ViewUtils;
import com.brivirel.notepad.view.ScalableFrameLayout;

/**
 * Hosts a single CutToolView. Each touch-down or show(true) replaces it with a fresh one, so no
 * tool state but the clipboard lasts from one selection to the next.
 */
public class CutLayer extends ScalableFrameLayout implements UndoableEditor {

    private CutToolView cutTool;

    public CutLayer(Context context, Releasable releasable) {
        super(context);

        setWillNotDraw(false);

        Logger.error(CutLayer.class, "CutLayer");
        initCutTool();

        // The release happens only after the first tool exists.
        releasable.release();
    }

    /**
     * Only one tool is ever attached. The old one is hidden and removed, and its listener and
     * clipboard content are moved to the new one so an earlier setOnCutToolActionListener still
     * applies and a cut or copy can be pasted, at its own size, where the next touch lands.
     */
    private void initCutTool() {
        Logger.error(CutLayer.class, "reInitCutToolView");
        CutToolActionListener listener = null;
        Bitmap clipboard = null;
        if (cutTool != null) {
            cutTool.hide();
            listener = cutTool.listener;
            clipboard = cutTool.getContent();
            ViewUtils.removeFromParent(cutTool);
        }

        cutTool = new CutToolView(getContext());
        cutTool.setRestrictRect(ViewUtils.getScreenRect(this), scale);
        cutTool.setOnCutToolActionListener(listener);
        cutTool.setContent(clipboard);
        if (clipboard != null) {
            // The content view sits inside the border, so it comes out at the clipboard's size.
            int border = 2 * (int) cutTool.getBorderWidth();
            cutTool.setContentSize(clipboard.getWidth() + border, clipboard.getHeight() + border);
        }
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        Logger.error(CutLayer.class, "onConfigurationChanged");
        if (cutTool != null) {
            // A drag in progress is cancelled before the configuration change is handled.
            cutTool.dispatchTouchEvent(ViewUtils.makeCancelEvent());
        }
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.error(CutLayer.class, "onTouchEvent");
        // A touch-down starts a new selection at the touch point. Returning true claims the
        // gesture; other actions go to the superclass.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            initCutTool();
            cutTool.setStartPositionFrom(event);

            cutTool.setZoom(getScale());
            addView(cutTool);
            cutTool.show();
            cutTool.setItemSelected(true);
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void save() {
        Logger.error(CutLayer.class, "resume()");
        if (cutTool != null) {
            cutTool.hide();
        }
    }

    @Override
    public void restore() {
    }

    /**
     * cutTool is never null here, because the constructor always creates it.
     */
    public void onLayerLeave() {
        Logger.debug(CutLayer.class, "onLayerLeave");
        cutTool.hide();
        setVisibility(GONE);
    }

    public Bitmap getSnapshot() {
        return null;
    }

    @Override
    public void setMemento(UndoManager undoManager) {
        //nothing
    }

    /**
     * clearBuffer runs even when placeTool is false. It resets clipboard mode to 0, clears content
     * and hides the tool.
     */
    public void show(boolean placeTool) {
        cutTool.clearBuffer();
        if (placeTool) {

            final Resources res = getResources();
            initCutTool();
            cutTool.setZoom(getScale());

            // Places the new tool inside the layer's current visible rect and scale at the initial
            // cut size.
            int size = (int) res.getDimension(R.dimen.cut_tool_initial);
            cutTool.setContentSize(size, size);
            cutTool.calcCenteredOffset(rect, scale, size);
            cutTool.refreshPanel();

            addView(cutTool);
            cutTool.show();
            cutTool.setItemSelected(true);
        }
    }

    /**
     * Only the current tool gets the listener; initCutTool passes it on to later replacements.
     */
    public void setOnCutToolActionListener(CutToolActionListener listener) {
        cutTool.setOnCutToolActionListener(listener);
    }

    public void onLayerEnter(ElementType oldType) {
        setVisibility(VISIBLE);
    }

    /**
     * Once the superclass has stored the new scale and rect, the panel is repositioned and the
     * handles follow the zoom.
     */
    @Override
    public void setScaleAndRect(float newScale, Rect visibleFrame) {
        super.setScaleAndRect(newScale, visibleFrame);
        cutTool.refreshPanel();
        cutTool.setZoom(newScale);
    }
}
