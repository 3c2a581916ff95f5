/*
 * Builds one drawer page as a GridLayout with a fixed column and row count. Cells are placed in
 * reading order by the order they are added, and the page accessors hand the children to the pane.
 */
package com.home.kite.launcher;

import android.content.Context;
import android.view.View;
import android.widget.GridLayout;

/**
 * One page of the drawer's pane: a grid of cellCountX by cellCountY cells.
 */
public class PagedViewGridLayout extends GridLayout {
	private int mCellCountX;
	private int mCellCountY;

	public PagedViewGridLayout(Context context, int cellCountX, int cellCountY) {
		super(context, null, 0);
		mCellCountX = cellCountX;
		mCellCountY = cellCountY;
		setColumnCount(cellCountX);
		setRowCount(cellCountY);
	}

	int getCellCountX() {
		return mCellCountX;
	}

	int getCellCountY() {
		return mCellCountY;
	}

	/** Adds a cell of the given size at the next free place, left to right and top down. */
	void addCell(View cell, int width, int height) {
		// The child count is the next free index. With 4 columns the sixth cell, index 5, goes to
		// row 1, column 1.
		int index = getChildCount();
		GridLayout.LayoutParams lp = new GridLayout.LayoutParams(
				GridLayout.spec(index / mCellCountX), GridLayout.spec(index % mCellCountX));
		lp.width = width;
		lp.height = height;
		addView(cell, lp);
	}

	public int getPageChildCount() {
		return getChildCount();
	}

	public View getChildOnPageAt(int i) {
		return getChildAt(i);
	}
}
