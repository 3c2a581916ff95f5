/*
 * Keeps the app-label colour and font in the launcher's shared preferences and shows the current
 * value of each in the settings screen. Tapping a row opens a colour picker or a font list. Each
 * dialog commits its choice, then refreshes the swatch or the font preview through showFont. The
 * font is stored as a row position in font_names, and showFont maps that position to an asset
 * file.
 */
package com.home.kite.launcher.settings;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.chiralcode.colorpicker.ColorPickerDialog;
import com.home.kite.launcher.LauncherApplication;
import com.home.kite.launcher.R;

/**
 * App label settings: the label colour (an int colour, white by default) and the label font (an
 * index into font_names: 0 is the theme font, n above 0 is font_files[n - 1]).
 */
public class IconSetFrag extends Fragment {

	public static final String APP_LABEL_COLOR = "APP_LABEL_COLOR";
	public static final String APP_LABEL_FONT = "APP_LABEL_FONT";

	SharedPreferences preferences;
	View colorView;
	TextView fontNameView;
	/**
	 * Both arrays are loaded once in onCreateView, and showFont indexes into them.
	 */
	String[] fontNames, fontFiles;

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.label_color:
				showColorPickerDialog();
				break;
			case R.id.label_font:
				showFontDialog();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View myView = inflater.inflate(R.layout.icon_settings_layout, null);
		preferences = getActivity().getSharedPreferences(
				LauncherApplication.getSharedPreferencesKey(), Context.MODE_PRIVATE);
		fontNames = getResources().getStringArray(R.array.font_names);
		fontFiles = getResources().getStringArray(R.array.font_files);
		colorView = myView.findViewById(R.id.label_color_view);
		fontNameView = (TextView) myView.findViewById(R.id.label_font_name);
		// White is the default here and in showColorPickerDialog; the two defaults must stay the
		// same.
		colorView.setBackgroundColor(preferences.getInt(APP_LABEL_COLOR, Color.WHITE));
		// An unset font reads as 0, the theme font.
		showFont(preferences.getInt(APP_LABEL_FONT, 0));
		myView.findViewById(R.id.label_color).setOnClickListener(clickListener);
		myView.findViewById(R.id.label_font).setOnClickListener(clickListener);
		return myView;
	}

	void showColorPickerDialog() {
		ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getActivity(),
				preferences.getInt(APP_LABEL_COLOR, Color.WHITE),
				new ColorPickerDialog.OnColorSelectedListener() {

					@Override
					public void onColorSelected(int color) {
						// The colour is committed first, then shown on the swatch.
						preferences.edit().putInt(APP_LABEL_COLOR, color).commit();
						colorView.setBackgroundColor(color);
					}
				});
		colorPickerDialog.show();
	}

	void showFontDialog() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Reuses the effect_list_dialog layout, so the list is found under that layout's
		// backup_file_List id.
		dialog.setContentView(R.layout.effect_list_dialog);
		((TextView) dialog.findViewById(R.id.dialog_heading)).setText("Choose Font Style");

		ListView fileListView = (ListView) dialog.findViewById(R.id.backup_file_List);
		final FontFileAdapter adapter = new FontFileAdapter(getActivity(),
				preferences.getInt(APP_LABEL_FONT, 0));
		fileListView.setAdapter(adapter);
		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				adapter.setSelectedItem(position);
				// The clicked row position is stored as-is, because FontFileAdapter's rows are
				// font_names in order, and that order is what showFont expects.
				preferences.edit().putInt(APP_LABEL_FONT, position).commit();
				showFont(position);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	void showFont(int font) {
		// font must lie within font_names. Example: font 2 shows fontNames[2] in the asset
		// fontFiles[1].
		fontNameView.setText(fontNames[font]);
		if (font > 0)
			fontNameView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), fontFiles[font - 1]));
		else
			fontNameView.setTypeface(Typeface.DEFAULT);
	}
}
