/*
 * Turns the header into a drawing toolbar: it inflates tool buttons into the center panel and
 * keeps the current tool, color, sizes and layer mode in a ToolBarData loaded from AppPreferences.
 * Button clicks go to separate click-listener objects, which call back into the selection, popup
 * and panel methods here. Most tool changes go through applyToolBarData, which redraws the pen and
 * marker icons and notifies every registered ToolHeaderListener. A color/size popup and a pages
 * popup set toolChanged when shown, which makes onLayout refresh them. Opening the pages panel
 * disables the other controls, and closing it re-clicks the remembered tool.
 */
package com.brivirel.notepad.view.toolbar;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.brivirel.notepad.R;
import com.brivirel.notepad.data.ToolBarData;
import com.brivirel.notepad.editor.ElementType;
import com.brivirel.notepad.editor.ToolType;
import com.brivirel.notepad.preferences.AppPreferences;
import com.brivirel.notepad.util.ViewUtils;
import com.brivirel.notepad.view.paint.settings.ShareActionListener;
import com.brivirel.notepad.view.paint.settings.SharePopupWindow;

import java.util.ArrayList;
import java.util.List;

public class ToolHeaderBar extends HeaderBar {

	protected SmartObjPopupWindow pagesPopup;

	protected ImageView penGlowView;
	protected ImageView markerGlowView;
	protected ImageView undoView;
	protected ImageView redoView;
	protected ImageView penView;
	protected ImageView markerView;
	protected ImageView eraserView;
	protected ImageView textView;
	protected ImageView cutView;
	protected ImageButton pagesButton;
	protected ImageView pageSettingsView;
	protected ImageView smartView;

	protected SharePopupWindow pageSettingsHelper;
	protected ColorSizePopup toolPopup;

	/**
	 * The tool that was selected before a switch, which restoreTool clicks again; it is cleared
	 * when the pages button is deselected.
	 */
	protected View selectedView;

	protected ToolDrawableFactory toolDrawables;
	
	PanelState pagesState = PanelState.CLOSED;

	public ToolBarData toolBarData;

	/**
	 * toolViews are the mutually exclusive selectable tools; controlViews also include undo and
	 * redo, which setControlsEnabled toggles but selectTool never selects.
	 */
	private List<View> toolViews = new ArrayList<View>();
	private List<View> controlViews = new ArrayList<View>();	
	//////////////
	// Listeners
	//////////////

	public List<ToolHeaderListener> toolListeners = new ArrayList<ToolHeaderListener>();

	boolean toolChanged;
	boolean controlsEnabled = true;

	public ToolHeaderBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public ToolHeaderBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public ToolHeaderBar(Context context) {
		super(context);
		initViews();
	}

	/**
	 * Runs after HeaderBar.init and after this class's field initializers, so all listener objects
	 * exist before findViews and setToolClickListeners attach them.
	 */
	private void initViews() {
		toolBarData = AppPreferences.getInstance().getDrawingToolSettings();

		setTitle("");
		final View centerContent = inflate(getContext(), R.layout.tool_bar_panel_content, getCenterPanel());
		findViews(centerContent);
		toolViews.add(getPenView());
		// A subclass may return one view for both pen and marker; it is listed once so selection
		// loops do not visit it twice.
		if(getPenView() != getMarkerView()) {
			toolViews.add(getMarkerView());
		}
		toolViews.add(eraserView);
		toolViews.add(textView);
		toolViews.add(cutView);
		toolViews.add(smartView);
		toolViews.add(pagesButton);
		toolViews.add(pageSettingsView);
		
		controlViews.addAll(toolViews);
		controlViews.add(redoView);
		controlViews.add(undoView);
		
		setToolClickListeners();
		undoView.setEnabled(false);

		toolPopup = createToolPopup(centerContent);
		toolPopup.setAnchorView(markerView);
		toolPopup.setColorSizeChangeListener(toolPopupListener);

		toolDrawables = new ToolDrawableFactory();

		pagesPopup = createPagesPopup(smartView);
		pagesPopup.setAnchorView(smartView);

		toolDrawables = new ToolDrawableFactory();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Popups are refreshed only while one was opened since the last hidePopups, keeping them
		// aligned with their anchors after a layout pass.
		if(isToolChanged()) {
			toolPopup.updatePopup();
			pagesPopup.updatePopup();
		}

	}

	protected ColorSizePopup createToolPopup(View view) {
		return new ColorSizePopup(view);
	}

	protected SmartObjPopupWindow createPagesPopup(View view) {
		return new SmartObjPopupWindow(view);
	}

	/**
	 * undo, redo and the pen, marker, eraser and text tools are looked up in the inflated center
	 * content; the others are looked up across the whole bar.
	 */
	protected void findViews(View view) {
		pageSettingsView = (ImageView) findViewById(R.id.page_settings);
		pageSettingsView.setOnClickListener(toolClickListener);

		pageSettingsHelper = new SharePopupWindow(pageSettingsView);

		undoView = (ImageView) view.findViewById(R.id.tool_undo);
		redoView = (ImageView) view.findViewById(R.id.tool_redo);

		penView = (ImageView) view.findViewById(R.id.tool_pen);
		markerView = (ImageView) view.findViewById(R.id.tool_marker);
		eraserView = (ImageView) view.findViewById(R.id.tool_eraser);
		textView = (ImageView) view.findViewById(R.id.tool_type_text);
		cutView = (ImageView) findViewById(R.id.tool_cut);

		pagesButton = (ImageButton) findViewById(R.id.pages_button);
		smartView = (ImageView) findViewById(R.id.tool_type_smart);

		penGlowView = (ImageView) findViewById(R.id.tool_pen_bg);
		markerGlowView = (ImageView) findViewById(R.id.tool_marker_bg);
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch reaching the bar itself closes both popups and clears toolChanged before
		// normal handling.
		hidePopups();
		return super.onTouchEvent(event);
	}

	///////////////////////
	// Click Listeners
	///////////////////////
	private OnClickListener toolClickListener = new ToolHeaderClickListener(this);
	
	
	protected PopupWindow.OnDismissListener pagesDismissListener = new ToolHeaderDismissListener(this);

	private ColorSizeChangeListener toolPopupListener = new ToolHeaderColorListener(this);

	
	private ToolHeaderCallback pagesListener = new ToolHeaderCallbackHolder(this);	
	
	private void setToolClickListeners() {
		undoView.setOnClickListener(controlClickListener);
		redoView.setOnClickListener(controlClickListener);
		penView.setOnClickListener(controlClickListener);
		markerView.setOnClickListener(controlClickListener);
		eraserView.setOnClickListener(controlClickListener);
		textView.setOnClickListener(controlClickListener);
		cutView.setOnClickListener(controlClickListener);
		pagesButton.setOnClickListener(controlClickListener);		
		smartView.setOnClickListener(controlClickListener);
	}

	/**
	 * Selecting page settings closes open popups and an open pages panel before listeners hear
	 * onPanelShown; deselecting only clears the selected state.
	 */
	protected void setPagesSelected(boolean selected) {
		pageSettingsView.setSelected(selected);
		if(selected) {
			hidePopups();
			if(pagesState == PanelState.OPENED) {
				setPagesViewState(PanelState.CLOSED);
			}
			for (ToolHeaderListener listener : toolListeners) {
				listener.onPanelShown();
			}
		}
	}

	/**
	 * Unlike hidePopups, this checks for null and leaves toolChanged unchanged.
	 */
	public void dismissPopups() {
		if (toolPopup != null)
			toolPopup.dismiss();
		if(pagesPopup != null)
			pagesPopup.dismiss();

	}
	
	/**
	 * Only the clicked tool ends up selected. A previously selected view is remembered in
	 * selectedView when shouldUpdateSelection allows it. Each other previously selected view then
	 * goes to handleDeselect. Glow views are refreshed even when the click is not a tool.
	 */
	public void selectTool(View clickedView) {
		if(toolViews.contains(clickedView)) {
			
			for(View v : toolViews) {
				boolean wasSelected = false;
				if(v.isSelected()) {
					wasSelected = true;
					if(shouldUpdateSelection(v, clickedView))
						selectedView = v;
					if(v != clickedView) {
						wasSelected = true;
					} else {
						wasSelected = false;
					}
				} 
				v.setSelected(v == clickedView);
				if(wasSelected) {
					handleDeselect(v, clickedView);
				}
			}
		}		
		updateGlowViews();
	}
	
	public void setLayerMode(ElementType mode) {
		toolBarData.setLayerMode(mode);
		notifyLayerMode();
	}

	public void setToolType(ToolType toolType) {
		toolBarData.setToolType(toolType);
		applyToolBarData();
	}
	
	/**
	 * Closing via setPagesViewState re-clicks selectedView, which is nulled first, so leaving the
	 * pages button restores no tool here.
	 */
	private void handleDeselect(View deselectedView, View selectingView) {
		switch (deselectedView.getId()) {
		
		case R.id.pages_button:
			selectedView = null;
			setPagesViewState(PanelState.CLOSED);
			notifyPagesState();
			break;
		}
	}
	
	/**
	 * Eraser, pages and page settings are not remembered as the tool to restore, except the eraser
	 * when switching to pages. For example, eraser then pages stores the eraser, so closing pages
	 * brings the eraser back.
	 */
	private boolean shouldUpdateSelection(View deselectedView, View selectingView) {
		return (deselectedView != eraserView && deselectedView != pagesButton && deselectedView != pageSettingsView) || (selectingView == pagesButton && deselectedView == eraserView);
	}
	
	protected void notifyPagesState() {
		for(ToolHeaderListener listener : toolListeners) {
			listener.onPagesViewStateChanged(pagesState);
		}		
	}

	protected void updateGlowViews() {
		final ImageView penView = getPenView();
		final ImageView markerView = getMarkerView();

		boolean penHasColor = toolDrawables.isItemSelected(penView, ToolType.PEN, getCurrentColor());
		boolean markerHasColor = toolDrawables.isItemSelected(markerView, ToolType.MARKER, getCurrentColor());

		getPenGlowView().setVisibility(penHasColor ? View.VISIBLE : View.GONE);
		getMarkerGlowView().setVisibility(markerHasColor ? View.VISIBLE : View.GONE);
	}
	
	protected void resetToPen() {
		setLayerMode(ElementType.PAINT);
		setToolType(ToolType.PEN);
	}

	/**
	 * The index goes to the marker or eraser slot for those tools and to the pen slot for every
	 * other type.
	 */
	protected void setCurrentSizeIndex(int newValue) {
		switch (toolBarData.getToolType()) {
		case MARKER:
			toolBarData.setMarkerSizeIndex(newValue);
			break;
		case ERASER:
			toolBarData.setEraserSizeIndex(newValue);
			break;
		default:
			toolBarData.setPenSizeIndex(newValue);
		}
	}

	public void hidePopups() {
		toolPopup.dismiss();
		pagesPopup.dismiss();
		toolChanged = false;
	}
	
	public void switchToSmart() {
		hidePopups();
		setLayerMode(ElementType.SMART_n_IMAGE);
		for (ToolHeaderListener listener : toolListeners) {
			listener.onPanelHidden();
		}		
	}

	protected void closeAllTools() {
		hidePopups();
		restoreTool();
		for(ToolHeaderListener listener : toolListeners) {
			listener.onToolReset();
		}

	}

	/**
	 * Does nothing when no tool is remembered.
	 */
	public void restoreTool() {
		performToolClick(selectedView);
	}

	/**
	 * The tag is false only during this click, so listeners can tell through isTagged that the
	 * click came from code; afterwards it is set back to true.
	 */
	protected void performToolClick(View withView) {
		if (withView != null) {
			setTagFlag(withView, false);
			withView.performClick();
			setTagFlag(withView, true);
		}

	}

	private void setTagFlag(View view, boolean value) {
		view.setTag(Boolean.valueOf(value));
	}

	public boolean isTagged(View view) {
		// Returns the stored Boolean only when the view is non-null and tagged with one; a null or
		// untagged view counts as true.
		return view != null && view.getTag() instanceof Boolean ? ((Boolean) view.getTag()).booleanValue() : true;
	}
	
	///////////////////////////
	// Tool Popup Stuff 
	///////////////////////////

	protected void applyToolBarData() {
		// Drawables are redrawn before listeners hear the new tool, color and size index.
		updateToolDrawable();
		for(ToolHeaderListener listener : toolListeners) {
			listener.onToolChanged(toolBarData.getToolType(), getCurrentColor(), getCurrentSizeIndex());
		}
	}
	
	private int getCurrentSizeIndex() {
		int index;
		switch (toolBarData.getToolType()) {
		case MARKER:
			index = toolBarData.getMarkerSizeIndex();
			break;
		case PEN:
			index = toolBarData.getPenSizeIndex();
			break;
		case ERASER:
			index = toolBarData.getEraserSizeIndex();
			break;
		default:
			index = toolBarData.getPenSizeIndex();
			break;
		}
		return index;

	}

	/**
	 * Only the marker has its own color; the eraser and every other type report the pen color.
	 */
	public int getCurrentColor() {
		int color;
		switch (toolBarData.getToolType()) {
		case PEN:
			color = toolBarData.getPenColor();
			break;
		case MARKER:
			color = toolBarData.getMarkerColor();
			break;
		default:
			color = toolBarData.getPenColor();
			break;
		}
		return color;

	}

	private void updateToolDrawable() {

		updateGlowViews();
		
		// Only the pen and marker icons show a color; other tools leave the icons unchanged.
		switch (toolBarData.getToolType()) {
		case PEN:
			getPenView().setImageDrawable(toolDrawables.getPenDrawable(getCurrentColor()));
			break;
		case MARKER:
			getMarkerView().setImageDrawable(toolDrawables.getMarkerDrawable(getCurrentColor()));
			break;
		}
		
	}

	protected ImageView getPenView() {
		return penView;
	}
	
	protected ImageView getPenGlowView() {
		return penGlowView;
	}

	protected ImageView getMarkerView() {
		return markerView;
	}
	
	protected ImageView getMarkerGlowView() {
		return markerGlowView;
	}

	protected void notifyLayerMode() {
		for (ToolHeaderListener listener : toolListeners) {
			listener.onLayerModeChanged(toolBarData.getLayerMode());
		}
	}

	public void refreshToolPopup() {
		toolPopup.setColorAndSize(getCurrentColor(), getCurrentSizeIndex(), toolBarData.getToolType());
	}

	/**
	 * The popup gets the tool type and anchor before the color and size refresh, then toolChanged
	 * lets onLayout reposition it.
	 */
	protected void showToolPopup(View view) {
		toolPopup.setToolType(toolBarData.getToolType());
		toolPopup.setAnchorView(view);
		refreshToolPopup();
		toolPopup.show();
		toolChanged = true;
	}

	protected void showPagesPopup(View view) {
		pagesPopup.setAnchorView(view);		
		pagesPopup.show();
		toolChanged = true;
	}


	//////////////
	// Listeners
	//////////////

	private OnClickListener controlClickListener = new ToolHeaderClickListener2(this);
	
	public ElementType getCurrentLayerMode() {
		return toolBarData.getLayerMode();
	}

	public ToolType getCurrentToolType() {
		return toolBarData.getToolType();
	}

	public void setRedoEnabled(boolean enabled) {
		redoView.setEnabled(enabled);
	}

	public void setUndoEnabled(boolean enabled) {
		undoView.setEnabled(enabled);
	}

	/**
	 * Duplicate registrations are ignored, so each listener gets at most one callback per event.
	 */
	public void addToolListener(ToolHeaderListener listener) {
		if (!toolListeners.contains(listener))
			toolListeners.add(listener);
	}

	public void removeToolListener(ToolHeaderListener listener) {
		toolListeners.remove(listener);
	}

	/**
	 * The matching tool view is clicked with its tag false, then listeners get the layer mode and
	 * the tool, color and size from the reloaded data.
	 */
	public void reloadToolBarData() {
		toolBarData = AppPreferences.getInstance().getDrawingToolSettings();
		performToolClick(getToolViewFor(toolBarData));
		notifyLayerMode();
		applyToolBarData();
	}

	/**
	 * CUT, TEXT and SMART_n_IMAGE map to their own buttons. In PAINT, PEN and PENCIL map to the
	 * pen, ERASER to the eraser and MARKER to the marker, and any other case falls back to the
	 * pen.
	 */
	protected View getToolViewFor(ToolBarData tbData) {
		switch(tbData.getLayerMode()) {
		case CUT:
			return cutView;
		case TEXT:
			return textView;
		case SMART_n_IMAGE:
			return smartView;
		case PAINT:
			switch(tbData.getToolType()) {
			case PEN:
			case PENCIL:
				return penView;
			case ERASER:
				return eraserView;
			case MARKER:
				return markerView;
			default:
				return penView;
			}
		}
		
		return penView;
	}

	public ToolBarData getToolBarData() {
		return toolBarData;
	}

	public void setToolBarData(ToolBarData toolBarData) {
		this.toolBarData = toolBarData;
		applyToolBarData();
	}

	public void saveToolBarData() {
		AppPreferences.getInstance().setDrawingToolSettings(toolBarData);
	}

	/**
	 * Page settings is re-enabled in both states. Closing re-enables the controls and re-clicks
	 * the remembered tool; any other state disables them and selects the pages button.
	 */
	public void setPagesViewState(PanelState state) {
		pageSettingsView.setEnabled(true);
		pagesState = state;
		if(pagesState == PanelState.CLOSED) {
			setControlsEnabled(true);
			restoreTool();
		} else {
			setControlsEnabled(false);
			selectTool(pagesButton);
		}
	}
	
	private void setControlsEnabled(boolean enabled) {
		for(View v : controlViews) {
			// The pages and page-settings buttons stay usable so the user can leave the pages
			// state.
			if(v == pagesButton || v == pageSettingsView) continue;
			v.setEnabled(enabled);
		}
		updateGlowViews();
	}

	public boolean isToolChanged() {
		return toolChanged;
	}

	public void setOnPaintSettingsClickListener(ShareActionListener listener) {
		pageSettingsHelper.setListener(listener);
	}

	public void setEnabledWithChildren(boolean b) {
		ViewUtils.setEnabledRecursive(this, b);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// PaintSettingsDismissTask runs 250 ms after the change, queued on pageSettingsView's handler.
		pageSettingsView.postDelayed(new PaintSettingsDismissTask(this), 250);
	}

	/**
	 * Dismisses only when the popup is showing.
	 */
	public void dismissPaintSettings() {
		if(pageSettingsHelper.isShowing()) {
			pageSettingsHelper.dismiss();
		}
	}


}
