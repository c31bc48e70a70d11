/*
 * Hosts editable shapes over a scalable page. A NotepadHolder event commits any current shape and
 * creates a SmartObjectView from a copy of the style template, which becomes selectedView;
 * committing renders that view to a bitmap, posts it with its parameters as a Thumbnail on the
 * event bus and removes the view. refresh builds a settings dialog whose listener classes edit the
 * shape through the package-visible fields selectedView, fillButtons, lineButtons and needSave.
 * getSnapshot runs SnapshotTask on the main thread and blocks until it finishes or five seconds
 * pass.
 */
package com.brivirel.notepad.smart;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivirel.notepad.R;
import com.brivirel.notepad.data.memento.MementoAction;
import com.brivirel.notepad.data.memento.MementoItem;
import com.brivirel.notepad.data.memento.UndoManager;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.editor.ElementType;
import com.brivirel.notepad.editor.UndoableEditor;
import com.brivirel.notepad.items.smart.shapes.SmartObjectView;
import com.brivirel.notepad.model.NotepadHolder;
import com.brivirel.notepad.model.Thumbnail;
import com.brivirel.notepad.preferences.AppPreferences;
import com.brivirel.notepad.util.RectHitTest;
import com.brivirel.notepad.util.Stubs;
import com.brivirel.notepad.util.ViewUtils;
import com.brivirel.notepad.view.ButtonStyle;
import com.brivirel.notepad.view.ColorButton;
import com.brivirel.notepad.view.CustomNumberPicker;
import com.brivirel.notepad.view.RotatableView;
import com.brivirel.notepad.view.ScalableFrameLayout;
import com.brivirel.notepad.view.toolbar.ToolHeaderCallback;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class ImageLayer extends ScalableFrameLayout implements
		UndoableEditor, Refreshable, ToolHeaderCallback {

	/**
	 * Style template loaded from preferences and copied for every new shape; saveSelection writes
	 * it back to preferences.
	 */
	private ImageImportParams smartItem = null;
    private ShapeType currentType = ShapeType.SQUARE;

	/**
	 * The one shape being edited, shared with the listener classes; null when nothing is selected.
	 */
	SmartObjectView selectedView;

	/**
	 * Set when the layer changes and cleared by getSnapshot.
	 */
	boolean needSave;
	private Dialog dialog = null;
	/**
	 * Handoff slot written by SnapshotTask on the main thread and read, then cleared, by
	 * getSnapshot.
	 */
	Bitmap snapshot; 

    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.smart_menu_color_button_height),
			getResources().getDimensionPixelSize(R.dimen.smart_menu_color_button_height));
	/**
	 * Rebuilt by each refresh so the click listeners can clear the previous choice in their own
	 * list.
	 */
	ArrayList<ColorButton> fillButtons;
	ArrayList<ColorButton> lineButtons;
	private OnClickListener lineClickListener = new LineColorClickListener(this);

	private OnClickListener fillClickListener = new FillColorClickListener(this);
	/**
	 * Set by MainThreadTask under the lock once its task has run, letting runOnMainThreadAndWait
	 * skip waiting for work already finished.
	 */
	boolean callbackDone;

	public ImageLayer(Context context) {
		super(context);

		buttonParams.setMargins(10, 10, 10, 10);
		fillButtons = new ArrayList<ColorButton>();
		lineButtons = new ArrayList<ColorButton>();
        callbackDone = false;
		initView();
	}

	private void initView() {
		// Drawing is turned on and the drawing cache enabled because SnapshotTask reads that
		// cache.
		setWillNotDraw(false);
		setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
		setFocusableInTouchMode(true);
		setDrawingCacheEnabled(true);
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
        loadSettings();
	}

    private void loadSettings()
    {
        smartItem = AppPreferences.getInstance().getSmartObjectSettings();
    }

	/**
	 * Adds a view to this layer.
	 * 
	 * @param smartItem
	 *            ImageImportParams to use with the SmartObjectView.
	 */
	public SmartObjectView addSmartItem(ImageImportParams smartItem) {
        // The view is added, configured, zoomed to the layer's scale and marked selected; its
        // position is then computed from the inherited rect and scale and written into its params,
        // so the params' rectangle changes during this call.
        Logger.debug("#INV", "addSmartView");
		SmartObjectView shapeView = new SmartObjectView(getContext(), smartItem, true);
		addView(shapeView);
		SmartObjectView smartObjectView = initSmartView(shapeView);
		smartObjectView.setZoom(getScale());
		smartObjectView.setItemSelected(true);
		float sizeDimension = getResources().getDimension(
				R.dimen.smart_item_default_width);
		Point pos = smartObjectView.calcCenteredOffset(rect,
				scale, sizeDimension);
		smartObjectView.getSmartItem().setPosition(pos.x, pos.y);
		return smartObjectView;
	}

	private SmartObjectView initSmartView(SmartObjectView smartView) {
        Logger.debug("#INV", "initSmartObjView");
		// Wires selection, close and dialog callbacks back to this layer and limits the view to
		// the layer's screen rectangle at the current scale.
		smartView.setOnSelectedStateChangeListener(new SelectionCallback(this));
		
		smartView.setOnCloseListener(new CloseListener(this));
		smartView.setRestrictRect(ViewUtils.getScreenRect(this), scale);
		smartView.setDialogListener(this);
		smartView.setRotatable(true);
		smartView.setVisibility(VISIBLE);
		smartView.rebuildShape();
		return smartView;
	}

	private SmartObjectView putSmartItemView(final ImageImportParams smartItem) {
        Logger.debug("#INV", "putSmartItemView");
		getGlobalVisibleRect(new Rect());
		return addSmartItem(smartItem);
	}

	public void commitSelected() {
		// The dialog closes and the view is rendered to a bitmap before it is removed and the
		// selection cleared; nothing happens when no shape is selected.
		if (selectedView != null) {
			dismissDialog();
			EventBus.getDefault().post(new Thumbnail(renderToBitmap(selectedView), selectedView.getSmartItem()));
			removeView(selectedView);
            selectedView = null;
		}
	}

	@Override
	public void save() {
        dismissDialog();
	}

	@Override
	public void restore() {
	}

	public void saveSelection() {
		commitSelected();
		needSave = true;
        AppPreferences.getInstance().setSmartObjectSettings(smartItem);
	}

	public void onLayerEnter(ElementType oldType) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = true;

		final int action = ev.getActionMasked();
		// A down event reaching the layer itself was not taken by a child shape, so the current
		// shape is committed; returning true keeps the rest of the gesture coming here.
		if (action == MotionEvent.ACTION_DOWN) {
			if (selectedView != null) {
				commitSelected();
			}
			needSave = true;
		} else {
			result = super.onTouchEvent(ev);
		}
		return result;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean res = super.dispatchTouchEvent(ev);
		// Also commits when nothing in the hierarchy handled the down event.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !res) {
			commitSelected();
		}
		return res;
	}

	public boolean isTouchOnSelected(MotionEvent ev) {
		// Tests raw screen coordinates against the selected view's touch rectangle rotated by its
		// angle; false when nothing is selected.
		float[] touch = new float[2];
		touch[0] = ev.getRawX();
		touch[1] = ev.getRawY();
		return selectedView != null && RectHitTest.containsRotated(touch, ViewUtils.getTouchRect(selectedView), selectedView.getRotationAngle());
	}

	private Bitmap renderToBitmap(View v) {
        // Clears the selected state before drawing; callers pass selectedView, so this affects the
        // rendered view. The view must have a non-zero measured size or createBitmap throws.
        selectedView.setItemSelected(false);
		v.buildDrawingCache();
		Bitmap drawingCache = Bitmap.createBitmap(v.getMeasuredWidth(),
				v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(drawingCache));
		return drawingCache;
	}
	@Override
	public void refresh() {

		if (selectedView != null) {
            // A new dialog is built on every call, and both button lists are emptied first so they
            // hold only this dialog's buttons.
            ShapeType type = selectedView.getSmartItem().getType();
			fillButtons.clear();
			lineButtons.clear();
			Resources res = getContext().getResources();
			dialog = new Dialog(getContext(), R.style.DialogSmartColorSettings);
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(
                    getContext()).inflate(R.layout.dialog_shape_settings,
                    null);
			CustomNumberPicker widthSeekBar = (CustomNumberPicker) dialogLayout.findViewById(R.id.picker_line_size);
            TextView opacity = (TextView) dialogLayout.findViewById(R.id.text_opacity);
            TextView shapeColor = (TextView) dialogLayout.findViewById(R.id.text_fill_color);
            ImageView fillStrokeDelimiter = (ImageView) dialogLayout.findViewById(R.id.delimiter_fill_stroke);
            LinearLayout lineColors = (LinearLayout) dialogLayout.findViewById(R.id.container_stroke_color);
            LinearLayout shapeFillColors = (LinearLayout) dialogLayout.findViewById(R.id.container_shape_fill_color);
            // Maps line width to the picker scale: width 5 gives a base-1.5 log of about 3.97,
            // truncated to 3, plus 1 = 4; LineWidthListener turns 4 back into 1.5^4 = 5.06, i.e.
            // 5.
            widthSeekBar.setValue((int) ViewUtils.logBase(selectedView.getCurrentLineWidth(), 1.5) + 1);
            widthSeekBar.setOnValueChangeListener(new LineWidthListener(this));
			String[] colors = res.getStringArray(R.array.colors);

            // The no-color fill button comes first and is chosen only when the fill is
            // transparent.
            if(selectedView.getCurrentFillColor() == Color.TRANSPARENT) {
                shapeFillColors.addView(createFillNoColorButton(true));
            } else {
                shapeFillColors.addView(createDefaultFillButton());
            }

			// Each palette entry yields one line button and one fill button, each marked chosen
			// when it equals the shape's current color.
			for (String color : colors) {
				int parsedColor = Color.parseColor(color);
				if (parsedColor == selectedView.getCurrentLineColor()) {
					lineColors.addView(createLineColorButtonWithState(color,
							true));
				} else {
					lineColors.addView(createLineColorButton(color));
				}
				if (parsedColor == selectedView.getCurrentFillColor()) {
					shapeFillColors.addView(createFillColorButtonWithState(
							color, true));
				} else {
					shapeFillColors.addView(createFillColorButton(color));
				}
            }
            DiscreteSeekBar opacitySeekBar = (DiscreteSeekBar) dialogLayout.findViewById(R.id.discrete1);
			// Converts alpha to a 0–10 progress: 255 gives 10.4, rounded to 10; 178 gives 6.98 +
			// 0.4, rounded to 7; 0 gives 0.
			opacitySeekBar.setProgress(Math.round(selectedView.getCurrentFillColorAlpha() * 10.f / 255.f + 0.4f));
			opacitySeekBar.setOnProgressChangeListener(new ShapeAlphaListener(this));
			opacitySeekBar.setNumericTransformer(new AlphaTransformer(this));
			opacitySeekBar.setOnProgressChangeListener(new FillAlphaListener(this));
            // Lines have no fill, so every fill and opacity control is hidden.
            if(type == ShapeType.LINE) {
                opacitySeekBar.setVisibility(View.GONE);
                shapeFillColors.setVisibility(View.GONE);
                opacity.setVisibility(View.GONE);
                shapeColor.setVisibility(View.GONE);
                fillStrokeDelimiter.setVisibility(View.GONE);
            }
			dialog.setContentView(dialogLayout);
			dialog.setOnDismissListener(new DismissListener(this));
			Window dialogWindow = dialog.getWindow();
			dialogWindow.setLayout(getResources().getDimensionPixelSize(R.dimen.smart_menu_width), WindowManager.LayoutParams.WRAP_CONTENT);
			PointF pos = computeDialogPosition(selectedView);
			WindowManager.LayoutParams wParams = dialog.getWindow()
					.getAttributes();
			// Top-left gravity makes x and y absolute window offsets.
			wParams.gravity = Gravity.TOP | Gravity.LEFT;
			wParams.x = (int) pos.x;
			wParams.y = (int) pos.y;
			dialog.show();
		}
	}

	public void dismissDialog()
	{
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Corrects the view's window location by the point 0,0 rotated around its pivot and scaled by
	 * the layer's scale, starting from the horizontal middle of the scaled view.
	 */
	private PointF computeDialogPosition(RotatableView view) {
		int[] viewLocation = new int[2];
        DeviceInfo info = DeviceInfo.getInstance();
        view.getLocationInWindow(viewLocation);
		float[] rotatedVector = new float[2];
		rotatedVector[0] = 0;
		rotatedVector[1] = 0;
		Matrix m = new Matrix();
		m.setRotate(view.getRotationAngle(), view.getPivotX(), view.getPivotY());
		m.mapPoints(rotatedVector);
        int smartObjectsMenuWidth = getResources().getDimensionPixelSize(R.dimen.smart_menu_width);
        Point size = info.getSizeForOrientation();
        float newX = viewLocation[0] + (view.getWidth() * ViewUtils.getTotalScaleX(view)) / 2  - rotatedVector[0] * scale;
        float newY = viewLocation[1] - rotatedVector[1] * scale;
        // On the right half of the screen the dialog goes left of the shape, shifted by the menu
        // width plus half the scaled width; otherwise right. E.g. screen width 1080: newX 700
        // exceeds 540, so it moves left.
        if(newX > size.x / 2) {
            newX -= smartObjectsMenuWidth + (view.getWidth() * scale) / 2;
        } else {
            newX += (view.getWidth() * scale) / 2;
        }

		return new PointF(newX, newY);
	}

	private View createFillColorButton(String color) {
		return createFillColorButtonWithState(color, false);
	}

	private View createFillColorButtonWithState(String color, boolean checked) {
		ColorButton newButton = new ColorButton(getContext(), ButtonStyle.Color);
		newButton.setLayoutParams(buttonParams);
		newButton.setPadding(10, 10, 10, 10);
		newButton.setColor(Color.parseColor(color));
		newButton.setSelection(checked);
		newButton.setOnClickListener(fillClickListener);
		fillButtons.add(newButton);
		return newButton;
	}

	private View createDefaultFillButton() {
		return createFillNoColorButton(false);
	}

	/**
	 * Fill button without a color, chosen in refresh for a transparent fill; registered in
	 * fillButtons like the others.
	 */
	private View createFillNoColorButton(boolean checked)
	{
		ColorButton newButton = new ColorButton(getContext(), ButtonStyle.Nope);
		newButton.setLayoutParams(buttonParams);
		newButton.setPadding(10, 10, 10, 10);
		newButton.setSelection(checked);
		newButton.setOnClickListener(fillClickListener);
		fillButtons.add(newButton);
		return newButton;
	}

	private View createLineColorButton(String color) {
		return createLineColorButtonWithState(color, false);
	}

	private View createLineColorButtonWithState(String color, boolean checked) {
		ColorButton newButton = new ColorButton(getContext(), ButtonStyle.Color);
		newButton.setLayoutParams(buttonParams);
		newButton.setPadding(10, 10, 10, 10);
		newButton.setColor(Color.parseColor(color));
		newButton.setSelection(checked);
		newButton.setOnClickListener(lineClickListener);
		lineButtons.add(newButton);
		return newButton;
	}
	
	/**
	 * Only acts while the dialog is showing: it is closed, which runs DismissListener, and rebuilt
	 * 200 ms later by RefreshTask to show the shape's current state.
	 */
	public void reopenDialogLater() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			postDelayed(new RefreshTask(this), 200);
		}
	}
	
	public Bitmap getSnapshot()
    {
		Logger.debug(ImageLayer.class, "requestSnapshot(): start");

        // Must be called off the main thread: there the posted task cannot run until the wait
        // times out, leaving snapshot null. The field is cleared afterwards so the layer does not
        // keep the bitmap.
        needSave = false;
        runOnMainThreadAndWait(new SnapshotTask(this));
		Bitmap result = snapshot;
		snapshot = null;
		
		return result;
    }


    /**
     * Event bus handler: commits the current shape, derives params that keep the template's style
     * but take the event's type, and makes a fresh view for them the selected one.
     */
    public void onEvent(NotepadHolder type) {
		currentType = type.getShapeType();

		Stubs.doNothing("Current smart object is " + currentType);
		commitSelected();
        if(smartItem != null) {
            smartItem = new ImageImportParams(smartItem);
            smartItem.setType(currentType);
        } else {
            smartItem = new ImageImportParams(currentType);
        }
		selectedView = putSmartItemView(smartItem);
		selectedView.layoutToContent();
	}

    /**
     * synchronized lets only one caller wait at a time. callbackDone is reset before posting and
     * checked under the lock, so a task that finished before this thread locks is not waited for;
     * the wait is capped at five seconds.
     */
    private synchronized void runOnMainThreadAndWait(Runnable r) {
		Handler h = new Handler(Looper.getMainLooper());
		final Object lock = new Object();

        callbackDone = false;
		h.post(new MainThreadTask(this, r, lock));

		synchronized (lock) {
			try {
                if (!callbackDone) {
					Logger.debug(ImageLayer.class, "wait, tID = "
							+ Thread.currentThread().getId());
					lock.wait(5000);
				}
			} catch (InterruptedException e) {
				Logger.warn(getClass(), e);
			}
		}
	}

	@Override
	public void setMemento(UndoManager undo) {

	}

	public void onDataLoaded(MementoItem data, MementoAction action) {

	}

    @Override
    public void setScaleAndRect(float scale, Rect rect) {
        super.setScaleAndRect(scale, rect);
        if(selectedView != null) {
            selectedView.setZoom(scale);
        }
    }

	public boolean isNeedSave() {
		Logger.debug(ImageLayer.class, "mNeedSave = " + needSave);
		return needSave;
	}

	/**
	 * Only updates currentType; the next onEvent replaces it with the event's type.
	 */
	public void setCurrentItemType(ShapeType currentItemType) {
		this.currentType = currentItemType;
	}
}
