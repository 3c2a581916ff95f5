/*
 * Extends SingleListAdapter so each font name in a list is shown in its own typeface. The
 * typefaces are built once in the constructor, indexed by row, and getView only applies the one
 * for the row being drawn.
 */
package com.home.kite.launcher.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.home.kite.launcher.R;

/**
 * SingleListAdapter over the font_names, each name drawn in its own font: row 0 (the theme font)
 * in the default typeface, row n above 0 in the asset font_files[n - 1].
 */
public class FontFileAdapter extends SingleListAdapter {

	Typeface[] typefaces;

	public FontFileAdapter(Context context, int positionSelected) {
		super(context, context.getResources().getStringArray(R.array.font_names), positionSelected);
		String[] fontfiles = context.getResources().getStringArray(R.array.font_files);
		// One typeface per row of data, the names handed to the superclass.
		typefaces = new Typeface[data.length];
		typefaces[0] = Typeface.DEFAULT;
		// font_files must hold at least data.length - 1 entries, because row i reads font_files[i
		// - 1]. Example: with four names, rows 1 to 3 load font_files[0] to font_files[2].
		for (int i = 1; i < data.length; i++)
			typefaces[i] = Typeface.createFromAsset(context.getAssets(), fontfiles[i - 1]);
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		view = super.getView(pos, view, parent);
		((ViewHolder) view.getTag()).name.setTypeface(typefaces[pos]);
		return view;
	}
}
