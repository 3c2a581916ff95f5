/*
 * Lets the user choose which apps are hidden. Two lists back two grids; a background load fills
 * them once, and moveApp then changes them in place and rewrites the stored set. Each app carries
 * an isHidden flag that the load sorts by and that moveApp keeps in step with the set. Both lists
 * stay in title order, ignoring case.
 */
package com.home.kite.launcher.hide;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.home.kite.launcher.ApplicationInfo;
import com.home.kite.launcher.Launcher;
import com.home.kite.launcher.LauncherApplication;
import com.home.kite.launcher.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Shown after the PIN. The upper grid holds the hidden apps (tap opens one, long press unhides
 * it), the lower one the other apps (tap hides one). Hidden apps are stored in the launcher
 * preferences under HIDDEN_APPS, a string set of the apps' ComponentName.flattenToString().
 */
public class HiddenAppsFragmentActivity extends FragmentActivity {

	public static final String HIDDEN_APPS = "HIDDEN_APPS";

	SharedPreferences preferences;
	/**
	 * Both lists stay empty until LoadApps finishes, so the grids start blank.
	 */
	ArrayList<ApplicationInfo> hiddenApps = new ArrayList<ApplicationInfo>();
	ArrayList<ApplicationInfo> shownApps = new ArrayList<ApplicationInfo>();
	HiddenAppsListAdapter hiddenAdapter, shownAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hidden_apps_layout);
		preferences = getSharedPreferences(LauncherApplication.getSharedPreferencesKey(),
				Context.MODE_PRIVATE);

		GridView hiddenGrid = (GridView) findViewById(R.id.hidden_grid);
		GridView shownGrid = (GridView) findViewById(R.id.apps_grid);
		// Both adapters wrap the live lists, so changing a list and notifying is enough to redraw
		// its grid.
		hiddenAdapter = new HiddenAppsListAdapter(this, R.layout.hidden_list_item, hiddenApps);
		shownAdapter = new HiddenAppsListAdapter(this, R.layout.hidden_list_item, shownApps);
		hiddenGrid.setAdapter(hiddenAdapter);
		shownGrid.setAdapter(shownAdapter);

		hiddenGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A hidden app can still be started from this grid with its own intent.
				startActivity(hiddenApps.get(position).intent);
			}
		});
		hiddenGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				moveApp(hiddenApps.get(position), false);
				return true;
			}
		});
		shownGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				moveApp(shownApps.get(position), true);
			}
		});

		new LoadApps().execute();
	}

	/**
	 * Hides or unhides the app: updates the stored set, its flag and the two grids.
	 */
	void moveApp(ApplicationInfo info, boolean hide) {
		// Copied into a new set because the set that getStringSet returns must not be changed in
		// place. Edits to it may never be saved.
		Set<String> hidden = new HashSet<String>(preferences.getStringSet(HIDDEN_APPS,
				new HashSet<String>()));
		String name = info.componentName.flattenToString();
		// For example, hiding an app takes it out of the lower list, adds it to the upper one and
		// re-sorts only the upper list. The list losing an entry stays sorted.
		if (hide) {
			hidden.add(name);
			shownApps.remove(info);
			hiddenApps.add(info);
			Collections.sort(hiddenApps, titleComparator);
		} else {
			hidden.remove(name);
			hiddenApps.remove(info);
			shownApps.add(info);
			Collections.sort(shownApps, titleComparator);
		}
		// LoadApps sorts by this flag, so it has to agree with the stored set.
		info.isHidden = hide ? 1 : 0;
		// commit writes synchronously, so the set is saved before the grids refresh.
		preferences.edit().putStringSet(HIDDEN_APPS, hidden).commit();
		hiddenAdapter.notifyDataSetChanged();
		shownAdapter.notifyDataSetChanged();
	}

	Comparator<ApplicationInfo> titleComparator = new Comparator<ApplicationInfo>() {

		@Override
		public int compare(ApplicationInfo info1, ApplicationInfo info2) {
			// Titles equal apart from case compare as 0 and keep their order, since
			// Collections.sort is stable.
			return info1.title.compareToIgnoreCase(info2.title);
		}
	};

	/**
	 * Reads the launchable apps off the main thread and sorts them into the two lists by the
	 * stored set.
	 */
	class LoadApps extends AsyncTask<Void, Void, ArrayList<ApplicationInfo>> {

		@Override
		protected ArrayList<ApplicationInfo> doInBackground(Void... params) {
			// Loading and sorting run on the background thread. Only onPostExecute touches the
			// lists the adapters wrap.
			ArrayList<ApplicationInfo> apps = Launcher.loadApplications(HiddenAppsFragmentActivity.this, null);
			Collections.sort(apps, titleComparator);
			return apps;
		}

		@Override
		protected void onPostExecute(ArrayList<ApplicationInfo> apps) {
			// Cleared first, so a repeated load never duplicates entries.
			hiddenApps.clear();
			shownApps.clear();
			for (ApplicationInfo info : apps) {
				// Any nonzero flag counts as hidden.
				if (info.isHidden == 0)
					shownApps.add(info);
				else
					hiddenApps.add(info);
			}
			hiddenAdapter.notifyDataSetChanged();
			shownAdapter.notifyDataSetChanged();
		}
	}
}
