/*
 * Lays out a vertical stack of equal-weight rows, each holding equal-weight colour cells, and
 * tracks one selected colour index. Cells are built once at construction from rowCount and
 * columnCount. setColors then paints them from an array whose indices match the cell ids. A click
 * or setCurrentColor selects an index, highlights the matching cell and reports its colour to the
 * pick listener. setColors has to run before setCurrentColor or getCurrentColor, since both read
 * the colors array.
 */
package com.brivirel.notepad.view.textsettings;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.brivirel.notepad.R;
import com.brivirel.notepad.view.GradientImageView;

import java.util.ArrayList;
import java.util.List;

public class ColorPaletteGrid extends LinearLayout {

    /**
     * The defaults give a 5 by 4 grid of 20 cells. Only the three-argument constructor replaces
     * them, and it does so before buildGrid runs.
     */
    private int rowCount = 5;
    private int columnCount = 4;

    private List<GradientImageView> cells = new ArrayList<GradientImageView>();
    /**
     * Index into colors of the selected cell, or -1 when setCurrentColor found no match. It starts
     * at 0.
     */
    private int selectedColorId;
    private int[] colors;

    private ColorPickListener pickListener;
    /**
     * One listener instance serves every cell and tells cells apart by their view ids.
     */
    private OnClickListener cellClickListener = new ColorPaletteGridClickListener(this);

    public ColorPaletteGrid(Context context, int rowCount, int columnCount) {
        super(context);
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        buildGrid();

    }

    public ColorPaletteGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildGrid();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ColorPaletteGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        buildGrid();
    }

    public ColorPaletteGrid(Context context) {
        super(context);
        buildGrid();
    }

    private void buildGrid(){
        LinearLayout.LayoutParams l = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        l.weight = 1;
        setLayoutParams(l);
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);

        List<LinearLayout> rows = new ArrayList<LinearLayout>();
        for (int j =0; j<rowCount; j++) {
            LinearLayout row = createRow();
            row.setGravity(Gravity.CENTER);
            rows.add(row);
            addView(row);
        }

        for (int i =0; i<rowCount; i++) {
            for (int j=0; j<columnCount; j++) {
                GradientImageView cell = createCell();
                // the cell id doubles as the index into the colors array
                cell.setId(i*columnCount+j);
                cells.add(cell);
                cell.setOnClickListener(cellClickListener);
                int paddingPx = (int) getResources().getDimension(R.dimen.color_grid_padding);
                cell.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
                // Cell i*columnCount+j goes into row i, so ids run left to right, then top to
                // bottom. In a 5 by 4 grid, the third cell of the second row gets id 6.
                rows.get(i).addView(cell);
            }
        }

    }

    private GradientImageView createCell(){
        GradientImageView img = new GradientImageView(getContext());

        // Zero width with weight 1 splits each row's width evenly among its cells.
        LinearLayout.LayoutParams l = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        l.weight = 1;
        img.setLayoutParams(l);
        return img;
    }

    protected void setSelectedColorId(int selected){
        this.selectedColorId = selected;
        applySelection();
    }

    /**
     * A negative id clears every highlight and skips the listener, which also keeps
     * getCurrentColor from indexing colors with -1.
     */
    protected void applySelection() {
        highlightCell(selectedColorId);

        if (pickListener != null && selectedColorId >=0)
            pickListener.onColorPicked(getCurrentColor());
    }

    public void setOnColorPickListener(ColorPickListener listener){
        this.pickListener =  listener;
    }

    public int getCurrentColor(){
        return colors[selectedColorId];
    }

    /**
     * Cells are matched on view id, so an id of -1 leaves no cell selected.
     */
    protected void highlightCell(int cellId) {
        for (GradientImageView cell : cells) {
            cell.setSelected(cellId == cell.getId());
        }
    }

    private LinearLayout createRow(){
        LinearLayout row = new LinearLayout(getContext());
        LinearLayout.LayoutParams l = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        l.weight = 1;
        row.setLayoutParams(l);
        return row;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        // Only the overlap between the array and the cells is painted. A 10-colour array on the
        // 20-cell grid paints cells 0 to 9 and leaves the rest unchanged.
        int size = Math.min(this.colors.length, cells.size());
        for (int i=0; i<size; i++) {
            cells.get(i).setColor(this.colors[i]);
        }
    }

    /**
     * Computed from the configured dimensions, which matches the number of cells buildGrid
     * created.
     */
    public int getColorCellCount(){
        return rowCount*columnCount;
    }

    public void setCurrentColor(int color) {
        int id = indexOfColor(color);
        setSelectedColorId(id);
    }

    /**
     * Linear search that returns the first matching index, so with duplicate colours the earlier
     * cell wins. It returns -1 when the colour is absent.
     */
    private int indexOfColor(int color) {
        int id = -1;

        for (int i=0; i<colors.length; i++)
            if (colors[i] == color) {
                id = i;
                break;
            }
        return id;
    }
}
