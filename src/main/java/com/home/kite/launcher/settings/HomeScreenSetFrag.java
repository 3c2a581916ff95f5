/*
 * Shows one row; tapping it opens the system wallpaper picker.
 */
package com.home.kite.launcher.settings;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.home.kite.launcher.R;

/**
 * Home screen settings: the one home-screen action the launcher has, choosing the wallpaper.
 */
public class HomeScreenSetFrag extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View myView = inflater.inflate(R.layout.home_screen_settings_layout, null);
		myView.findViewById(R.id.choose_wallpaper).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent pickWallpaper = new Intent(Intent.ACTION_SET_WALLPAPER);
				// A chooser lists every app that handles ACTION_SET_WALLPAPER, so the user picks
				// which wallpaper app to use.
				startActivity(Intent.createChooser(pickWallpaper,
						getText(R.string.chooser_wallpaper)));
			}
		});
		return myView;
	}
}
