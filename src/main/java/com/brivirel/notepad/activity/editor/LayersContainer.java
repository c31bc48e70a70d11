/*
 * Hosts the editor's layer views inside an inner layout fixed to the page size. Views added after
 * construction are redirected into that inner layout. Measurement is forced to the page size, plus
 * a small padding when the parent offers more width than the page. Every touch is intercepted, so
 * touches are handled at this level and child layers never receive them directly.
 */
package com.brivirel.notepad.activity.editor;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.brivirel.notepad.R;
import com.brivirel.notepad.util.ViewUtils;
import com.brivirel.notepad.view.FixedDimensLayout;

class LayersContainer extends RelativeLayout {

  final EditorFragment editor;

  private FixedDimensLayout content;
  private int containerWidth;
  private int containerHeight;

  /**
   * Additional offset to content
   */
  private int padding;

  /**
   * Measure specs that include the padding
   */
  private int expandedWidthSpec;
  private int expandedHeightSpec;

  /**
   * Measure specs of the content size alone
   */
  private int fixedWidthSpec;
  private int fixedHeightSpec;

  public LayersContainer(EditorFragment editor, Context context, int width, int height) {
    super(context);
    this.editor = editor;
    // Inflation runs while content is still null, so the addView overrides below attach the
    // inflated views to this container itself rather than to content.
    inflate(getContext(), R.layout.layer_container, this);
    content = (FixedDimensLayout) findViewById(R.id.content);
    content.setFixedSize(width, height);
    setWillNotDraw(false);
    this.containerWidth = width;
    this.containerHeight = height;
    padding = ViewUtils.dpToPx(4.0F);
    // The specs are built once here; if padding comes to 8 px, a 600x900 page is measured as
    // 608x908 when expanded and as 600x900 otherwise.
    expandedWidthSpec = MeasureSpec.makeMeasureSpec(containerWidth + padding, MeasureSpec.EXACTLY);
    expandedHeightSpec = MeasureSpec.makeMeasureSpec(containerHeight + padding, MeasureSpec.EXACTLY);
    fixedWidthSpec = MeasureSpec.makeMeasureSpec(containerWidth, MeasureSpec.EXACTLY);
    fixedHeightSpec = MeasureSpec.makeMeasureSpec(containerHeight, MeasureSpec.EXACTLY);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
    setLayoutParams(params);
  }

  @Override
  public void addView(View view) {
    if (content == null) {
      // inflating from within the constructor adds views before content is set
      super.addView(view);
    } else {
      content.addView(view);
    }
  }

  @Override
  public void addView(View view, ViewGroup.LayoutParams params) {
    if (content == null) {
      super.addView(view, params);
    } else {
      content.addView(view, params);
    }
  }

  @Override
  public void removeView(View view) {
    if (content == null) {
      super.removeView(view);
    } else {
      content.removeView(view);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int targetWidth = MeasureSpec.getSize(widthMeasureSpec);
    // Example: a 720-wide spec against a 600-wide page picks the expanded specs and shifts the
    // view up by half the padding; the offered height is ignored in both branches.
    if (targetWidth > containerWidth) {
      setTranslationY(-padding / 2);
      super.onMeasure(expandedWidthSpec, expandedHeightSpec);
    } else {
      setTranslationY(0);
      super.onMeasure(fixedWidthSpec, fixedHeightSpec);
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Returning true sends every gesture to this view's own touch handling, so no child layer sees
    // it.
    return true;
  }
}
