/*
 * Lists installed themes in a grid and applies the one the user taps. The list lives in the
 * activity's download_arrList. loadInstalledThemes rebuilds that list on every resume, and
 * MineAdapter reads it directly on each call. The applied theme is stored as the "PACKAGE"
 * preference in the default shared preferences and mirrored in Constant.currentPackage. The
 * adapter highlights the item whose package matches.
 */
package com.home.kite.launcher.themes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.home.kite.launcher.R;

import java.util.List;

/**
 * The "Mine" tab: the installed themes (this launcher's own look first among the saved
 * INSTALLED_PACKAGES). A tap applies one: it becomes the "PACKAGE" preference.
 */
@SuppressLint("ValidFragment")
public class MineThemeFragment extends Fragment {

	ThemeSelectionActivity activity;
	List<String> installed_list;
	SharedPreferences preferences;
	MineAdapter mineAdapter;

	public MineThemeFragment() {
	}

	@SuppressLint("ValidFragment")
	public MineThemeFragment(Activity context, List<String> installed_list) {
		activity = (ThemeSelectionActivity) context;
		this.installed_list = installed_list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (ThemeSelectionActivity) getActivity();
		// Default shared preferences, not the launcher key used by the settings screens.
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		View v = inflater.inflate(R.layout.theme_mine_layout, container, false);
		GridView gridView = (GridView) v.findViewById(R.id.mine_grid);
		mineAdapter = new MineAdapter();
		gridView.setAdapter(mineAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes download_arrList, the same list the adapter draws from.
				MineCategoryDetails details = activity.download_arrList.get(position);
				preferences.edit().putString("PACKAGE", details.getPackageName()).commit();
				Constant.currentPackage = details.getPackageName();
				// Redraws every item so that the highlight moves to the newly applied theme.
				mineAdapter.notifyDataSetChanged();
				Toast.makeText(activity, details.getName() + " applied", Toast.LENGTH_SHORT).show();
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt on each resume so that themes installed or removed while away show up correctly.
		loadInstalledThemes();
	}

	// Rebuilds the activity's download_arrList from the saved INSTALLED_PACKAGES that are still installed.
	void loadInstalledThemes() {
		PackageManager pm = activity.getPackageManager();
		// The list is cleared first, so saved packages are never listed twice.
		activity.download_arrList.clear();
		for (String pkg : activity.loadArray(Constant.INSTALLED_PACKAGES, activity)) {
			try {
				ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
				activity.download_arrList.add(new MineCategoryDetails(pkg, pm.getApplicationLabel(info).toString(),
						pm.getApplicationIcon(info)));
			} catch (PackageManager.NameNotFoundException e) {
				// uninstalled since it was saved
			}
		}
		// The adapter reads download_arrList live, so it must be told whenever the list changes.
		mineAdapter.notifyDataSetChanged();
	}

	class MineAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return activity.download_arrList.size();
		}

		@Override
		public Object getItem(int position) {
			return activity.download_arrList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.theme_mine_item, parent, false);
			}
			MineCategoryDetails details = activity.download_arrList.get(position);
			((ImageView) convertView.findViewById(R.id.mine_icon)).setImageDrawable(details.getIcon());
			((TextView) convertView.findViewById(R.id.mine_name)).setText(details.getName());
			// The saved preference wins; Constant.currentPackage is used only when "PACKAGE" has
			// never been written.
			String current = preferences.getString("PACKAGE", Constant.currentPackage);
			convertView.setBackgroundResource(details.getPackageName().equals(current)
					? R.drawable.theme_mine_selected : R.drawable.theme_item_background);
			return convertView;
		}
	}
}
