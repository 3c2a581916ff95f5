// Small replacement for the unserved library colorpicker (com.chiralcode): a dialog with a grid of
// colour swatches and a preview of the choice; OK hands the chosen colour to the listener.
package com.chiralcode.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ColorPickerDialog extends AlertDialog {

	public interface OnColorSelectedListener {
		void onColorSelected(int color);
	}

	/**
	 * The library's dialog picks from a continuous colour wheel; here only these sixteen colours,
	 * or the initial one, can be chosen.
	 */
	private static final int[] COLORS = {
			0xFFFFFFFF, 0xFFC0C0C0, 0xFF808080, 0xFF000000,
			0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5,
			0xFF2196F3, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50,
			0xFFCDDC39, 0xFFFFEB3B, 0xFFFF9800, 0xFF795548 };
	private static final int COLUMNS = 4;

	private int selectedColor;
	private final View preview;
	private final int stroke;

	public ColorPickerDialog(Context context, int initialColor, final OnColorSelectedListener listener) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		int size = (int) (48 * density);
		int margin = (int) (4 * density);
		stroke = Math.max(1, (int) density);
		selectedColor = initialColor;

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(margin * 4, margin * 4, margin * 4, margin * 4);
		preview = new View(context);
		preview.setBackground(swatch(initialColor));
		LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, size);
		previewParams.setMargins(margin, margin, margin, margin * 3);
		content.addView(preview, previewParams);

		View.OnClickListener pick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedColor = (Integer) v.getTag();
				preview.setBackground(swatch(selectedColor));
			}
		};
		LinearLayout row = null;
		for (int i = 0; i < COLORS.length; i++) {
			if (i % COLUMNS == 0) {
				row = new LinearLayout(context);
				content.addView(row);
			}
			View cell = new View(context);
			cell.setBackground(swatch(COLORS[i]));
			cell.setTag(COLORS[i]);
			cell.setOnClickListener(pick);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, size, 1);
			params.setMargins(margin, margin, margin, margin);
			row.addView(cell, params);
		}
		setView(content);

		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onColorSelected(selectedColor);
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
	}

	// A filled square with a grey edge, so white and black swatches show on any dialog background.
	private GradientDrawable swatch(int color) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		d.setStroke(stroke, 0xFF808080);
		return d;
	}
}
