/*
 * Shows a single-choice list of indicator positions and stores the tapped row as an int
 * preference. The stored value is both the preference and the list row, so the order of the
 * indicator_positions rows must match INDICATOR_POSITION_TOP and INDICATOR_POSITION_BOTTOM.
 */
package com.home.kite.launcher.settings;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.home.kite.launcher.LauncherApplication;
import com.home.kite.launcher.R;

/**
 * Where the drawer's page indicator sits. The value stored is the row chosen in
 * indicator_positions: top is 0, bottom is 1 (the drawer's default).
 */
public class IndicatorSetFrag extends Fragment {

	public static final String INDICATOR_POSITION = "INDICATOR_POSITION";
	public static final int INDICATOR_POSITION_TOP = 0;
	public static final int INDICATOR_POSITION_BOTTOM = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View myView = inflater.inflate(R.layout.indicator_settings_layout, null);
		final SharedPreferences preferences = getActivity().getSharedPreferences(
				LauncherApplication.getSharedPreferencesKey(), Context.MODE_PRIVATE);
		// An unset preference reads as bottom, which also marks the bottom row as selected.
		int position = preferences.getInt(INDICATOR_POSITION, INDICATOR_POSITION_BOTTOM);
		final SingleListAdapter adapter = new SingleListAdapter(getActivity(),
				getResources().getStringArray(R.array.indicator_positions), position);
		ListView listView = (ListView) myView.findViewById(R.id.indicator_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The value is committed before the adapter moves its selection mark, so a crash
				// in between cannot leave the list showing an unsaved choice.
				preferences.edit().putInt(INDICATOR_POSITION, pos).commit();
				adapter.setSelectedItem(pos);
			}
		});
		return myView;
	}
}
