/*
 * Builds the content of a RotatableView from an ImageView and records the content size that sets
 * the view's size. The bitmap is kept apart from the ImageView, so detach can release what is
 * drawn while getContent still returns the bitmap. refreshContent defers a TouchSimulator to the
 * next pre-draw.
 */
package com.brivirel.notepad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * A RotatableView that shows a bitmap, stretched over a content size of its own. The fields have
 * no initializers because initViews runs inside the RotatableView constructor.
 */
public class TransformableView extends RotatableView {

    protected int contentWidth, contentHeight;
    protected Bitmap content;
    private ImageView imageView;

    public TransformableView(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        // The parent's views must exist before setContentView places the image inside them.
        super.initViews();
        imageView = new ImageView(getContext());
        // FIT_XY stretches the bitmap to the content size, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        setContentView(imageView);
    }

    public void setContentSize(int width, int height) {
        contentWidth = width;
        contentHeight = height;
        // setSize resizes the RotatableView, so the image fills the new bounds.
        setSize(width, height);
    }

    public void setContent(Bitmap bitmap) {
        content = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    public Bitmap getContent() {
        return content;
    }

    /**
     * The image view; it fills the content container inside its padding.
     */
    @Override
    public View getContentView() {
        return imageView;
    }

    /**
     * getContentView is overridden to return the image, so this is the only way to reach
     * RotatableView's own content view.
     */
    public View getSuperContentView() {
        return super.getContentView();
    }

    public void hide() {
        // GONE also removes the view from layout, not just from drawing.
        setVisibility(GONE);
    }

    /**
     * Lets go of the shown bitmap, so it can be recycled; getContent still returns it.
     */
    public void detach() {
        imageView.setImageDrawable(null);
    }

    /**
     * Lays the content and the handles out again at the current size, before the next draw.
     */
    public void refreshContent() {
        com.brivirel.notepad.util.ViewUtils.runOnPreDraw(this, new TouchSimulator(this));
    }
}
