/*
 * Popup bar of buttons that sits above or below the cut tool. The static CutToolView.clipboardMode
 * picks its set: cut, copy and delete in mode 0, otherwise paste and cancel with the center button
 * gone. Each button's tag holds its CutAction for the shared click listener. Cancel and paste
 * later reset or keep the mode, hide the tool and relabel the buttons.
 */
package com.brivirel.notepad.cut;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brivirel.notepad.R;
import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.device.RobotoTypefaces;
import com.brivirel.notepad.util.ViewUtils;
import com.brivirel.notepad.view.paint.AnchoredPopup;
import com.brivirel.notepad.view.paint.PopupPlacement;

class CutActionPanel extends AnchoredPopup {

    final CutToolView cutTool;
    /**
     * One listener serves all buttons and tells them apart by tag.
     */
    private View.OnClickListener clickListener = new ActionClickListener(this);
    private Resources res;
    private Button btnLeft;
    private Button btnCenter;
    private Button btnRight;
    private ImageView divider1;
    private ImageView divider2;
    private int bestWidth;

    public CutActionPanel(final CutToolView cutTool, View anchor) {
        super(anchor);
        this.cutTool = cutTool;
        setArrowVisible(false);
        setMarginsDp(0, 0);
        res = getContext().getResources();
        // Sets bestWidth, so it must come before the width check below.
        initViews();


        // The width is the larger of 220 dp and bestWidth; e.g. at 1 px per dp a widest label of
        // 90 px gives 270, so the popup is 270 px wide.
        if (bestWidth <= ViewUtils.dpToPx(getContext(), 220)) {
            setPopupWidthDp(220);
        } else {
            setWidth(bestWidth);
        }
        setPopupHeightDp(40);
        setOutsideTouchable(false);
        setFocusable(false);

        setPlacement(PopupPlacement.TOP);
        setContentBackgroundColorRes(android.R.color.transparent);
        cutTool.updatePosition();
    }

    private void initViews() {
        LayoutInflater li = LayoutInflater.from(getContext());
        View v = li.inflate(R.layout.cut_action_panel, null, false);
        setContentView(v);

        btnLeft = (Button) findContentViewById(R.id.btn_left);
        btnCenter = (Button) findContentViewById(R.id.btn_center);
        btnRight = (Button) findContentViewById(R.id.btn_right);

        btnLeft.setOnClickListener(clickListener);
        btnCenter.setOnClickListener(clickListener);
        btnRight.setOnClickListener(clickListener);

        btnLeft.setTypeface(RobotoTypefaces.getInstance().roboto);
        btnCenter.setTypeface(RobotoTypefaces.getInstance().roboto);
        btnRight.setTypeface(RobotoTypefaces.getInstance().roboto);

        divider2 = (ImageView) findContentViewById(R.id.divider_2);
        divider1 = (ImageView) findContentViewById(R.id.divider_1);

        // updateButtons touches divider2, so the dividers are looked up first.
        updateButtons();

        measureButtons();

        cutTool.updatePosition();
    }

    private void measureButtons() {
        // Measure button widths
        Button btn = new Button(getContext());
        // A detached button styled like the real ones; measure(0, 0) passes unspecified specs, so
        // each label gets its natural width.
        int pad = (int) res.getDimension(R.dimen.cut_panel_padding_left_right);
        btn.setPadding(pad, pad, pad, pad);
        btn.setIncludeFontPadding(false);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.cut_panel_text_size));

        btn.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        btn.setText(getCutLabel());

        btn.measure(0, 0);
        int width = btn.getMeasuredWidth();

        btn.setText(getCopyLabel());
        btn.measure(0, 0);

        width = Math.max(btn.getMeasuredWidth(), width);

        btn.setText(getDeleteLabel());
        btn.measure(0, 0);

        width = Math.max(btn.getMeasuredWidth(), width);

        // One slot per button, each as wide as the widest cut, copy or delete label.
        bestWidth = width * 3;
    }

    private String getCutLabel() {
        return res.getString(R.string.action_cut);
    }

    private String getCopyLabel() {
        return res.getString(R.string.action_copy);
    }

    private String getDeleteLabel() {
        return res.getString(R.string.action_delete);
    }

    /**
     * Relabels and retags from clipboardMode: mode 0 shows cut, copy and delete with the second
     * divider; any other mode shows paste and cancel and removes the center button and that
     * divider.
     */
    final void updateButtons() {
        if (CutToolView.clipboardMode == 0) {
            btnLeft.setText(getCutLabel());
            btnLeft.setTag(CutAction.CUT);
            btnLeft.setVisibility(View.VISIBLE);

            btnCenter.setText(getCopyLabel());
            btnCenter.setTag(CutAction.COPY);

            btnRight.setText(getDeleteLabel());
            btnRight.setTag(CutAction.DELETE);
            btnRight.setVisibility(View.VISIBLE);

            btnCenter.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
        } else {
            btnLeft.setText(res.getString(R.string.action_paste));
            btnLeft.setTag(CutAction.PASTE);

            btnRight.setText(res.getString(R.string.action_cancel));
            btnRight.setTag(CutAction.CANCEL);

            btnCenter.setVisibility(View.GONE);
            // With no tag, a tap here is ignored by the listener.
            btnCenter.setTag(null);

            divider2.setVisibility(View.GONE);
        }
    }

    /**
     * Measures the tool's content against the tool's parent, then divides by each view's scale on
     * the way up from the tool. Right and bottom are set first because they read the old left and
     * top. E.g. left 100, width 50 and scale 2 give left 50, width 25.
     */
    protected Rect getAnchorRect() {
        final View cutContent = cutTool.getContentView();
        Rect rect = ViewUtils.getRectRelativeTo(ViewUtils.getParentView(cutTool), cutContent);

        View cur = cutTool;
        while (cur != null) {
            float scaleX = 1 / cur.getScaleX();
            float scaleY = 1 / cur.getScaleY();

            rect.right = (int) (rect.left * scaleX + scaleX * (rect.right - rect.left));
            rect.bottom = (int) (rect.top * scaleY + scaleY * (rect.bottom - rect.top));
            rect.left = (int) (rect.left * scaleX);
            rect.top = (int) (rect.top * scaleY);

            cur = ViewUtils.getParentView(cur);
        }
        return rect;
    }

    /**
     * Returns to mode 0 with no content: the tool's size drops to the 60 dp default, the tool
     * hides, and the buttons show cut, copy and delete again.
     */
    public void performCancel() {
        Logger.debug("#Cut", "performCancelLogic");
        CutToolView.clipboardMode = 0;
        cutTool.setContent(null);
        cutTool.hide();
        updateButtons();
    }

    /**
     * If a cut or copy has happened, the panel stays in paste mode; otherwise it falls back to
     * mode 0 and clears the content.
     */
    final void performClipboardAction() {
        if (CutToolView.hasClipboard) {
            CutToolView.clipboardMode = 1;
        } else {
            CutToolView.clipboardMode = 0;
            cutTool.setContent(null);
        }
        cutTool.hide();
        updateButtons();
    }

    @Override
    public void updatePopup() {
        super.updatePopup();
        cutTool.updatePosition();
    }

    public void setButtonsVisibility(int visibility) {
        btnCenter.setVisibility(visibility);
        btnLeft.setVisibility(visibility);
        btnRight.setVisibility(visibility);
        divider2.setVisibility(visibility);
        divider1.setVisibility(visibility);
    }
}
