/*
 * Shows two checkboxes and binds each to a boolean in the launcher's shared preferences. Each
 * checkbox can also be toggled by tapping its row. onCreateView reads the stored values into the
 * boxes, and every click goes through toggle, which flips the stored value and then mirrors it on
 * the box. The public keys are the names under which other code reads these settings.
 */
package com.home.kite.launcher.settings;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.home.kite.launcher.LauncherApplication;
import com.home.kite.launcher.R;

/**
 * App drawer settings: whether the drawer shows its page indicator and whether app icons sit on
 * the theme's icon base. Both are booleans in the launcher preferences, true by default.
 */
public class AppDrawerSetFrag extends Fragment {

	/**
	 * The key string is what is stored on disk, spelling included; renaming it would drop every
	 * user's saved value.
	 */
	public static final String INDICATOR_VISIBLITY = "INDICATOR_VISIBLITY";
	public static final String SHOW_ICON_BASE = "SHOW_ICON_BASE";

	SharedPreferences preferences;
	CheckBox indicatorCheckBox, iconBaseCheckBox;

	/**
	 * A row and its checkbox do the same thing: flip the setting and store it.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping the row and tapping its checkbox lead to the same toggle, so the two always
			// agree.
			switch (v.getId()) {
			case R.id.show_indicator:
			case R.id.show_indicator_check_box:
				toggle(INDICATOR_VISIBLITY, indicatorCheckBox);
				break;
			case R.id.show_icon_base:
			case R.id.show_icon_base_check_box:
				toggle(SHOW_ICON_BASE, iconBaseCheckBox);
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View myView = inflater.inflate(R.layout.app_drawer_settings_layout, null);
		// Preferences are read and written through the key that LauncherApplication provides, so
		// both settings are shared with the code that reads them.
		preferences = getActivity().getSharedPreferences(
				LauncherApplication.getSharedPreferencesKey(), Context.MODE_PRIVATE);
		indicatorCheckBox = (CheckBox) myView.findViewById(R.id.show_indicator_check_box);
		iconBaseCheckBox = (CheckBox) myView.findViewById(R.id.show_icon_base_check_box);
		// An unset key reads as true, the same default that toggle uses, so a fresh install shows
		// both boxes checked.
		indicatorCheckBox.setChecked(preferences.getBoolean(INDICATOR_VISIBLITY, true));
		iconBaseCheckBox.setChecked(preferences.getBoolean(SHOW_ICON_BASE, true));
		myView.findViewById(R.id.show_indicator).setOnClickListener(clickListener);
		myView.findViewById(R.id.show_icon_base).setOnClickListener(clickListener);
		indicatorCheckBox.setOnClickListener(clickListener);
		iconBaseCheckBox.setOnClickListener(clickListener);
		return myView;
	}

	void toggle(String key, CheckBox checkBox) {
		// The new value comes from the stored preference, not from the box. A box tapped directly
		// has already flipped itself, and setChecked below overwrites that with the value just
		// saved.
		boolean value = !preferences.getBoolean(key, true);
		// commit writes synchronously, so the new value is on disk before the box changes.
		preferences.edit().putBoolean(key, value).commit();
		checkBox.setChecked(value);
	}
}
