package com.brivirel.notepad.paint;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.data.memento.MementoAction;
import com.brivirel.notepad.data.memento.MementoItem;
import com.brivirel.notepad.data.memento.PaintMementoItem;
import com.brivirel.notepad.data.memento.UndoManager;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.editor.ElementType;
import com.brivirel.notepad.editor.Releasable;
import com.brivirel.notepad.editor.ToolType;
import com.brivirel.notepad.editor.UndoableEditor;

/**
 * Default view class which is used for drawing on canvas
 */
public class DrawView extends GLSurfaceView implements UndoableEditor {
    private PaintLayerRenderer renderer;
    private Releasable listener;

    private int viewWidth;
    private int viewHeight;

    private UndoManager history;

    /**
     * Constructs view.
     * Depends on {@link Notepad} it is going to show data accordingly.
     *
     * @param context application context
     * @param listener releasable listener which is woken after paint ends
     * @param memento an instance of {@link PaintMementoItem} passed to the renderer
     * @param notepad a reference to current active notepad
     */
    public DrawView(Context context, Releasable listener, PaintMementoItem memento, Notepad notepad) {
        super(context);

        init(context, listener, memento, notepad);
    }

    private void init(Context context, Releasable listener, PaintMementoItem memento, Notepad notepad) {
        this.listener = listener;

        this.setFocusable(false);

        // On low-performance devices both the EGL config and the surface format use 565 color.
        // Other devices use 888 for both, so the two always match.
        boolean isLowPerformance = DeviceInfo.getInstance().isLowPerformance();

        if (isLowPerformance) {
            setEGLConfigChooser(5, 6, 5, 0, 0, 0);
        } else {
            setEGLConfigChooser(8, 8, 8, 0, 0, 0);
        }
        this.setPreserveEGLContextOnPause(true);

        renderer = new PaintLayerRenderer(context, this, memento, notepad);
        this.setRenderer(renderer);

        if (isLowPerformance) {
            this.getHolder().setFormat(PixelFormat.RGB_565);
        } else {
            this.getHolder().setFormat(PixelFormat.RGB_888);
        }

        // render only when requested
        this.setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void save() {
        super.onPause();
    }

    @Override
    public void restore() {
        super.onResume();
    }

    /**
     * Returning true keeps the rest of each gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        renderer.onTouch(event.getX(), event.getY(), action);

        return true;           // processed
    }

    @Override
    public void setMemento(UndoManager history) {
        this.history = history;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The division is done on ints before the cast. For example w = 1081 and viewWidth = 1000
        // pan by 40, not 40.5. Vertically the pan is the full height difference.
        renderer.panView((float) ((w - viewWidth) / 2), (float) (h - viewHeight));
    }

    public void applyUndoRedo(MementoItem item, MementoAction action) {
        // The item must be a PaintMementoItem, or the cast throws.
        PaintMementoItem paintItem = (PaintMementoItem)item;
        switch (action) {
            case MA_UNDO:
                renderer.requestUndo(paintItem);
                break;
            case MA_REDO:
                renderer.requestRedo(paintItem);
                break;
            default:
                break;
        }
    }

    public void onLayerEnter(ElementType oldType) {
    }

    /**
     * Transformation is used to move point coordinates to viewport
     */
    public void setTransform(float scaleFactor, float sender_x, float sender_y, float translate_x, float translate_y, float anchor_x, float anchor_y) {
        renderer.updateViewTransform(scaleFactor, sender_x, sender_y, translate_x, translate_y, anchor_x, anchor_y);
    }

    public void setSize(int currentWidth, int currentHeight) {
        viewWidth = currentWidth;
        viewHeight = currentHeight;

        renderer.setCanvasSize(viewWidth, viewHeight);
    }

    /**
     * Notifies the owner that the current action is over, i.e. it is released,
     * via {@link com.brivirel.notepad.editor.Releasable#release()}.
     */
    void notifyListener() {
        // Requires the listener passed to the constructor to be non-null.
        listener.release();
    }

    void saveAction(PaintMementoItem item) {
        history.pushRedo(item);
    }

    void recordAction(PaintMementoItem item, boolean isRemoveEvent) {
        history.pushUndo(item, isRemoveEvent);
    }

    void restoreAction(PaintMementoItem item) {
        history.apply(item);
    }

    /**
     * Sets the drawing tool which would be active now and its size and color
     * @param toolType a tool choose by user
     * @param color {@link android.graphics.Color color} of the brush
     * @param size stroke width
     */
    public void setBrush(ToolType toolType, int color, int size ) {
        renderer.setTool(toolType);
        renderer.setBrushColor(color);
        renderer.setBrushSize(size);
    }

    /**
     * Simply shows overlay surface
     */
    public void showSurface() {
        setVisibility(View.VISIBLE);
        renderer.requestSnapshotRender();
    }

    /**
     * Gets bitmap to store on external storage
     * @return a snapshot of current layer viewport
     */
    public Bitmap getSnapshot() {
        return renderer.getSnapshot();
    }

    public Bitmap snapshotRect(Rect rect) {
        // Flips y to a bottom-up origin using viewHeight from setSize, so setSize must come first.
        // For example (0,10,50,30) with viewHeight 100 becomes (0,70,50,90).
        renderer.snapshotRect = new Rect(rect.left, viewHeight - rect.bottom, rect.right, viewHeight - rect.top);
        return renderer.getSnapshotOfRect();
    }

    public void drawBitmap(Bitmap bitmap, Rect rect) {
        renderer.snapshotRect = new Rect(rect.left, viewHeight - rect.bottom, rect.right, viewHeight - rect.top);
        renderer.snapshot = bitmap;
        // There is only one state field, so a command not yet rendered is replaced by the next
        // one.
        renderer.state = RenderCommand.DRAW_BITMAP;
        this.requestRender();
    }

    public void erase() {
        renderer.state = RenderCommand.ERASE;
        this.requestRender();
    }

    public void eraseRect(Rect rect) {
        renderer.state = RenderCommand.ERASE_RECT;
        renderer.markDirty(rect);
        this.requestRender();
    }

    public void flush() {
    }

    /**
     * Sets the color which fills the offscreen buffer of the view.
     * @param color a color which would fill offScreen buffer of view
     */
    @Override
    public void setBackgroundColor(int color) {
        renderer.setClearColor(color);
    }

    /**
     * Sets whether image drawing waits for the renderer
     */
    public void setImageLockEnabled(boolean enabled) {
        renderer.setSyncRequested(enabled);
    }

    /**
     * Draws an image onto the active surface
     * @param image an image which flushes to current active surface
     * @param pos image position, i.e. where to draw it
     */
    public void drawImage(Bitmap image, PointF pos) {
        // While sync is on, the caller holds the draw lock. wait() releases it so the renderer can
        // take it, and then blocks the caller for up to 400 ms per image. After the timeout the
        // caller continues even without a notify. An interrupt only prints the stack trace.
        if (renderer.isSyncRequested()) {
            synchronized (renderer.getDrawLock()){
                drawImageItem(image, pos);
                try {
                    renderer.getDrawLock().wait(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            drawImageItem(image, pos);
        }
    }

    private void drawImageItem(Bitmap image, PointF pos) {
        // Converts y to a bottom-up origin in place. The caller's point is kept as pendingPoint.
        // For example viewHeight 800 and y = 100 give 700.
        pos.y = viewHeight - pos.y;
        renderer.pendingPoint = pos;
        renderer.snapshot = image;
        renderer.state = RenderCommand.DRAW_IMAGE_ITEM;
        this.requestRender();
    }

    void sendReadyBroadcast(Context context) {
        // Delivered only to receivers registered with LocalBroadcastManager in this process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.brivirel.notepad.FBO_READY"));
    }

    /**
     * Requests drawing of the saved image items onto the active surface.
     */
    public void drawImageItems() {
        renderer.state = RenderCommand.DRAW_IMAGE_ITEMS;
        this.requestRender();
    }

    /**
     * Enables or disables image drawing to active surface.
     * @param enabled flag which indicates enabling/disabling
     */
    public void setImageLayerEnabled(boolean enabled) {
        renderer.setOverlayEnabled(enabled);
    }

    public void deleteTexture(int texture) {
        // -1 means no texture, and it is ignored.
        if (texture != -1) {
            renderer.linkedTexture = texture;
            renderer.state = RenderCommand.DELETE_LINKED_TEXTURE;
            this.requestRender();
        }
    }
}
