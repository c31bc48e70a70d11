/*
 * Dispatches taps on the tool header's buttons to a shared ToolHeaderBar. It switches the tool
 * type, layer mode and popups, and passes undo, redo and text-mode events to the bar's
 * toolListeners. Taps on tagged views must pass a 150 ms debounce first, while untagged views skip
 * it. The drawing tools open their popup only when tapped again while already active, and the
 * smart, cut and pages buttons also change the bar's controlsEnabled flag. Every tap that gets
 * past the debounce ends in selectTool on the tapped view.
 */
package com.brivirel.notepad.view.toolbar;

import android.view.View;

import com.brivirel.notepad.R;
import com.brivirel.notepad.device.BuildConfig;
import com.brivirel.notepad.editor.ElementType;
import com.brivirel.notepad.editor.ToolType;
import com.brivirel.notepad.imagelayer.ImageItemStore;
import com.brivirel.notepad.model.NotepadConstants;
import com.brivirel.notepad.model.NotepadHolder;

class ToolHeaderClickListener2 implements View.OnClickListener {

    final ToolHeaderBar headerBar;

    private long clickDebounceMs = 150;
    /**
     * Time of the last tagged tap that got through. It starts at 0, so the first tagged tap always
     * passes.
     */
    private long lastClickTime;

    ToolHeaderClickListener2(final ToolHeaderBar bar) {
        headerBar = bar;
    }

    @Override
    public void onClick(View view) {
        boolean showPopup = false;
        final int viewId = view.getId();

        // Tagged views are debounced, and the same flag later decides whether a drawing tool opens
        // its popup. For example, a second tagged tap 100 ms after the first returns here and
        // changes nothing, not even the selection.
        boolean needToShow = headerBar.isTagged(view);
        if (needToShow) {
            // ignore repeated taps within the debounce interval
            if ((System.currentTimeMillis() - lastClickTime) < clickDebounceMs) {
                return;
            }

            lastClickTime = System.currentTimeMillis();
        }

        switch (viewId) {
            case R.id.tool_pen: {
                // Both checks use the tool type from before this tap. A repeat tap on the active
                // pen opens its popup. A tap coming from another tool only hides popups and
                // switches to the pen. A changed tool suppresses the popup even when the pen is
                // already current.
                if (headerBar.isToolChanged() && headerBar.getCurrentToolType() == ToolType.PEN) {
                    headerBar.hidePopups();
                    needToShow = false;
                }
                if (headerBar.getCurrentToolType() != ToolType.PEN) {
                    headerBar.hidePopups();
                } else {
                    showPopup = needToShow;
                }
                headerBar.resetToPen();
                if (showPopup) {
                    headerBar.showToolPopup(headerBar.penView);
                }
                break;
            }
            case R.id.tool_marker: {
                // Same rule as the pen case; PAINT layer mode is set before the tool type.
                if (headerBar.isToolChanged() && headerBar.getCurrentToolType() == ToolType.MARKER) {
                    headerBar.hidePopups();
                    needToShow = false;
                }
                if (headerBar.getCurrentToolType() != ToolType.MARKER) {
                    headerBar.hidePopups();
                } else {
                    showPopup = needToShow;
                }
                headerBar.setLayerMode(ElementType.PAINT);
                headerBar.setToolType(ToolType.MARKER);
                if (showPopup) {
                    headerBar.showToolPopup(headerBar.markerView);
                }
                break;
            }
            case R.id.tool_eraser: {
                // Same rule as the pen and marker cases, applied to the eraser.
                if (headerBar.isToolChanged() && headerBar.getCurrentToolType() == ToolType.ERASER) {
                    headerBar.hidePopups();
                    needToShow = false;
                }
                if (headerBar.getCurrentToolType() != ToolType.ERASER) {
                    headerBar.hidePopups();
                } else {
                    showPopup = needToShow;
                }
                headerBar.setLayerMode(ElementType.PAINT);
                headerBar.setToolType(ToolType.ERASER);
                if (showPopup) {
                    headerBar.showToolPopup(headerBar.eraserView);
                }
                break;
            }
            case R.id.tool_undo: {
                headerBar.hidePopups();
                for (ToolHeaderListener listener : headerBar.toolListeners) {
                    listener.onUndo();
                }
                break;
            }
            case R.id.tool_redo: {
                headerBar.hidePopups();
                for (ToolHeaderListener listener : headerBar.toolListeners) {
                    listener.onRedo();
                }
                break;
            }
            case R.id.tool_type_text: {
                headerBar.hidePopups();
                headerBar.setLayerMode(ElementType.TEXT);
                // Listeners are told of text mode only when the view has no tag or isTagged
                // accepts it; the layer mode switches to TEXT either way.
                if (view.getTag() == null || headerBar.isTagged(view)) {
                    for (ToolHeaderListener listener : headerBar.toolListeners) {
                        listener.onTextModeSelected();
                    }
                }
                break;
            }
            case R.id.tool_type_smart: {
                // Coming from another layer mode drops controlsEnabled, so the popup check below
                // then depends on toolChanged and the image count. For example, from PAINT with
                // toolChanged false and no images stored, the mode becomes SMART_n_IMAGE at once
                // and the first tap can open the popup; with images stored it takes a second tap.
                if (headerBar.controlsEnabled
                        && headerBar.getCurrentLayerMode() != ElementType.SMART_n_IMAGE) {
                    headerBar.controlsEnabled = false;
                }
                headerBar.hidePopups();
                if (ImageItemStore.getInstance().getCount() == 0) {
                    headerBar.setLayerMode(ElementType.SMART_n_IMAGE);
                }
                if (!headerBar.toolChanged
                        && !headerBar.controlsEnabled
                        && headerBar.getCurrentLayerMode() == ElementType.SMART_n_IMAGE) {
                    // && binds tighter than ||, so this reads (isFree && showAds) || !isFree. Free
                    // builds without the purchase (showAds) post an event instead.
                    if (BuildConfig.isFree && BuildConfig.showAds || !BuildConfig.isFree) {
                        headerBar.showPagesPopup(headerBar.smartView);
                    } else {
                        de.greenrobot.event.EventBus.getDefault().post(new NotepadHolder(null));
                    }
                }
                // Set after the check, so when images exist the check sees the mode from before
                // this tap. Every smart tap leaves the bar in SMART_n_IMAGE with controls
                // disabled.
                headerBar.setLayerMode(ElementType.SMART_n_IMAGE);
                headerBar.controlsEnabled = false;
                break;
            }
            case R.id.tool_cut: {
                headerBar.hidePopups();
                // A repeat tap on cut while controls are disabled posts a NotepadConstants event;
                // the first tap only switches to CUT.
                if (headerBar.getCurrentLayerMode().equals(ElementType.CUT)) {
                    if(!headerBar.controlsEnabled) {
                        de.greenrobot.event.EventBus.getDefault().post(new NotepadConstants());
                    }
                }
                headerBar.controlsEnabled = false;
                headerBar.setLayerMode(ElementType.CUT);
                break;
            }
            case R.id.pages_button: {
                // Any state other than CLOSED closes the panel. Enabling controls here makes the
                // next smart or cut tap skip its popup or event, since both branches test
                // controlsEnabled.
                if (headerBar.pagesState == PanelState.CLOSED) {
                    headerBar.setPagesViewState(PanelState.OPENED);
                } else {
                    headerBar.setPagesViewState(PanelState.CLOSED);
                }
                headerBar.controlsEnabled = true;

                headerBar.pageSettingsView.setEnabled(false);
                headerBar.notifyPagesState();
            }
            break;

            default:
                //do nothing
                break;
        }
        // Runs for every id, including unknown ones, so the selection follows each tap that passed
        // the debounce.
        headerBar.selectTool(view);
    }
}
