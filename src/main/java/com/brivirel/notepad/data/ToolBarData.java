/*
 * Holds the toolbar's current drawing settings: a colour and a size index for the pen, the same
 * pair for the marker, a size index for the eraser, the chosen tool and the layer mode. Each value
 * is a plain field read and written through a getter and setter pair, and nothing here checks
 * ranges or nulls.
 */
package com.brivirel.notepad.data;

import com.brivirel.notepad.editor.ElementType;
import com.brivirel.notepad.editor.ToolType;

/**
 * Data for tool bar
 */
public class ToolBarData {

    /**
     * The layerMode and toolType field initialisers use these, but the only constructor assigns
     * both fields from its arguments. A caller that wants the defaults must pass these constants
     * itself.
     */
    public static final ElementType DEFAULT_LAYER_MODE = ElementType.PAINT;
    public static final ToolType DEFAULT_TOOL_TYPE = ToolType.PEN;
    private int penColor;
    /**
     * Sizes are kept as indexes, not as measurements, so their meaning depends on whatever list
     * the caller indexes into.
     */
    private int penSizeIndex;
    private int markerColor;
    private int markerSizeIndex;
    private int eraserSizeIndex;
    private ElementType layerMode = DEFAULT_LAYER_MODE;
    private ToolType toolType = DEFAULT_TOOL_TYPE;

    public ToolBarData(int penColor, int penSizeIndex, int markerColor, int markerSizeIndex,
                       int eraserSizeIndex, ToolType toolType, ElementType layer) {
        this.penColor = penColor;
        this.penSizeIndex = penSizeIndex;
        this.markerColor = markerColor;
        this.markerSizeIndex = markerSizeIndex;
        this.eraserSizeIndex = eraserSizeIndex;
        this.toolType = toolType;
        this.layerMode = layer;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setPenColor(int color) {
        penColor = color;
    }

    public int getPenSizeIndex() {
        return penSizeIndex;
    }

    public void setPenSizeIndex(int index) {
        penSizeIndex = index;
    }

    public int getMarkerColor() {
        return markerColor;
    }

    public void setMarkerColor(int color) {
        markerColor = color;
    }

    public int getMarkerSizeIndex() {
        return markerSizeIndex;
    }

    public void setMarkerSizeIndex(int index) {
        markerSizeIndex = index;
    }

    public void setEraserSizeIndex(int index) {
        eraserSizeIndex = index;
    }

    public int getEraserSizeIndex() {
        return eraserSizeIndex;
    }

    public ElementType getLayerMode() {
        return layerMode;
    }

    public void setLayerMode(ElementType mode) {
        layerMode = mode;
    }

    public ToolType getToolType() {
        return toolType;
    }

    public void setToolType(ToolType type) {
        toolType = type;
    }

    @Override
    public String toString() {
        // The labels carry an m prefix that the field names lack.
        return "ToolBarData{" +
                "mPenColor=" + penColor +
                ", mPenSizeIndex=" + penSizeIndex +
                ", mMarkerColor=" + markerColor +
                ", mMarkerSizeIndex=" + markerSizeIndex +
                ", mEraserSizeIndex=" + eraserSizeIndex +
                ", mLayerMode=" + layerMode +
                ", mToolType=" + toolType +
                '}';
    }
}
