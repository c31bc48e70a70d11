/*
 * Resizable selection box for cutting, with an action popup anchored to it. Clipboard state is
 * static, so every instance shares the paste mode and whether a cut or copy has happened. Moves,
 * resizes and attach or layout changes reposition the popup; show posts a runnable that opens it,
 * and hide dismisses it. Cleared content falls back to a 60 dp square.
 */
package com.brivirel.notepad.cut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.brivirel.notepad.R;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.util.ViewUtils;
import com.brivirel.notepad.view.TransformableView;
import com.brivirel.notepad.view.paint.PopupPlacement;

public class CutToolView extends TransformableView {

    /**
     * 0 selects cut, copy and delete; any other value selects paste and cancel.
     */
    static int clipboardMode;
    static boolean hasClipboard = false;
    CutActionPanel actionPanel;
    CutToolActionListener listener;
    private int padding;
    private long lastUpdateTime;
    private boolean autoDismiss = true;

    public CutToolView(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        super.initViews();

        updateSize();

        padding = (int) getResources().getDimension(R.dimen.cut_tool_padding_left_top);
        actionPanel = new CutActionPanel(this, this);
        setCloseViewVisible(false);

        // Content is inset by the border on each side, which is why CutLayer adds twice the border
        // when sizing for a clipboard bitmap.
        int p = (int) getBorderWidth();
        setContentPadding(p, p, p, p);
    }

    @Override
    protected void updateInsets() {
        super.updateInsets();
        setExtraPadding(new Rect(-leftInset, -topInset, -rightInset, -bottomInset));
    }

    public void updateSize() {
        // A zero or negative dimension falls back to the 60 dp default.
        if (contentHeight <= 0 || contentWidth <= 0) {
            resetSize();
        }
        setContentSize(contentWidth, contentHeight);
    }

    private void resetSize() {
        contentWidth = ViewUtils.dpToPx(60.0F);
        contentHeight = ViewUtils.dpToPx(60.0F);
    }

    @Override
    public void setItemSelected(boolean selected) {
        super.setItemSelected(selected);
        if (!selected) {
            hide();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismisses the popup along with the view, since CutLayer detaches the old tool on each
        // touch-down.
        actionPanel.dismiss();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleReposition();
    }

    @Override
    protected void onLayoutChanged(int screenWidth, int screenHeight) {
        actionPanel.updatePopup();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        actionPanel.updatePopup();
    }

    @Override
    public void hide() {
        super.hide();
        actionPanel.dismiss();
        setVisibility(GONE);
    }

    @Override
    public int getContentWidth() {
        return contentWidth;
    }

    @Override
    public int getContentHeight() {
        return contentHeight;
    }

    public void show() {
        // The panel opens one message later, after the visibility change below.
        scheduleReposition();
        setVisibility(VISIBLE);
        updateContentLayout();
        requestLayout();
    }

    private void scheduleReposition() {
        post(new ShowPanelRunnable(this));
    }

    @Override
    public void setPositionFrom(MotionEvent event) {
        super.setPositionFrom(event);
        actionPanel.updatePopup();
    }

    public void setStartPositionFrom(MotionEvent event) {
        // The touch point ends up padding pixels inside the top-left corner; e.g. a touch at (200,
        // 300) with padding 20 places the box at (180, 280), before clamping.
        super.setClampedPosition(this, (int) event.getX() - padding, (int) event.getY() - padding);
        actionPanel.updatePopup();
    }

    public void setOnCutToolActionListener(final CutToolActionListener listener) {
        this.listener = listener;
    }

    void notifyAction(final CutAction action, Rect anchor) {
        if (listener != null) {
            listener.onCutAction(this, action, anchor);
        }
    }

    @Override
    public void setContent(Bitmap content) {
        super.setContent(content);
        if (content == null) {
            resetSize();
        }
    }

    public void refreshPanel() {
        actionPanel.updatePopup();
    }

    final void updatePosition() {
        Rect rect = ViewUtils.getScreenRect(this);

        // A rect with zero bottom and right means no layout yet, so placement is retried before
        // the next draw. Otherwise it acts at most once per 100 ms and only when bottom >= 0. E.g.
        // with a 56 action bar and a 40-high panel, a top of 90 is under 106, so the panel goes
        // below.
        if (rect.bottom == 0 && rect.right == 0) {
            ViewUtils.runOnPreDraw(this, new UpdatePositionRunnable(this));
        } else {

            long diff = System.currentTimeMillis() - lastUpdateTime;
            if (diff > 100 && rect.bottom >= 0) {
                lastUpdateTime = System.currentTimeMillis();

                // correct vertical placement
                if (rect.top < DeviceInfo.getInstance().getActionBarHeight() + 10 + actionPanel.getHeight()) {
                    actionPanel.setPlacement(PopupPlacement.BOTTOM);
                } else {
                    actionPanel.setPlacement(PopupPlacement.TOP);
                }


                // While the tool's bottom is above the action bar's edge, all buttons are hidden.
                if (rect.bottom - DeviceInfo.getInstance().getActionBarHeight() < 0) {
                    actionPanel.setButtonsVisibility(INVISIBLE);
                } else {
                    actionPanel.updateButtons();
                }
            }
        }
    }

    public void clearBuffer() {
        Logger.debug("#Cut", "cleanCutBuffer");
        if (actionPanel != null) {
            // Skipped until the panel exists; otherwise the result is mode 0, no content and a
            // hidden tool.
            actionPanel.performCancel();
        }
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void setZoom(final float scale) {
        // Passes the zoom to the anchor, resize and close controls, then lays out the content
        // again.
        this.anchorHandle.setScale(scale);
        this.resizeHandle.setScale(scale);
        this.closeButton.setScale(scale);
        updateContentLayout();
    }
}
