/*
 * Builds the home screen in onCreate, then keeps the drawer's app list up to date. loadApps
 * queries launchable activities off the main thread and passes them to both the paged pane and the
 * search list; the package receiver adds or removes a single package's apps; and onResume reloads
 * everything after the hide-apps screen or a settings change. Opening and closing the drawer
 * always runs its transition callbacks in the order prepare, start, step, end. System widgets
 * reach the workspace through onActivityResult with REQUEST_PICK_APPWIDGET, either from the system
 * bind dialog or called directly by the drawer.
 */
package com.home.kite.launcher;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.home.kite.launcher.hide.EditWorkspaceDialog;
import com.home.kite.launcher.hide.HiddenAppsFragmentActivity;
import com.home.kite.launcher.hide.MenuOptionsDialog;
import com.home.kite.launcher.widget.CustomWidgetProvider;
import com.home.kite.launcher.widget.KiteWidgetManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The home screen: the workspace, a button to the app drawer and one to the menu. Loads the
 * launchable apps and hands them to the drawer.
 */
public class Launcher extends Activity {

	/**
	 * Identifies this launcher's widget host to the system; widget ids already allocated belong to
	 * this host id.
	 */
	static final int APPWIDGET_HOST_ID = 1024;

	public AppsCustomizeDrawerLayout mAppsCustomizeDrawer;
	/** Shown while the app list loads, null otherwise. */
	public ProgressBar progressBar;

	private Workspace mWorkspace;
	private View mDragLayer;
	private AppWidgetHost mAppWidgetHost;
	private EditWorkspaceDialog editWorkspaceDialog;
	private AppsCustomizeDrawerLayout.ListFilter mSearchListFilter;
	/**
	 * The list the pane copies from and the package receiver edits; each loadApps replaces it
	 * whole.
	 */
	private ArrayList<ApplicationInfo> mApps = new ArrayList<ApplicationInfo>();
	private boolean mHiddenViewVisible;
	/** A launcher setting changed while away (e.g. label colour): apps and shortcuts are drawn again on resume. */
	private boolean mSettingsChanged;
	private final SharedPreferences.OnSharedPreferenceChangeListener mSettingsListener =
			new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
			// Any key counts, so the next resume redraws the shortcuts and reloads the apps.
			mSettingsChanged = true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The widget manager gets the launcher before any widget is bound.
		KiteWidgetManager.getInstance().setmLauncher(this);
		mAppWidgetHost = new AppWidgetHost(this, APPWIDGET_HOST_ID);
		setContentView(R.layout.launcher);
		mDragLayer = findViewById(R.id.drag_layer);
		mWorkspace = (Workspace) findViewById(R.id.workspace);
		mAppsCustomizeDrawer = (AppsCustomizeDrawerLayout) findViewById(R.id.apps_customize_drawer);
		// The drawer starts hidden; isAllAppsVisible reads this visibility.
		mAppsCustomizeDrawer.setVisibility(View.GONE);
		mAppsCustomizeDrawer.intit(this);
		editWorkspaceDialog = new EditWorkspaceDialog(this);

		findViewById(R.id.all_apps_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAllApps(true);
				mAppsCustomizeDrawer.selectAppsTab();
			}
		});
		findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MenuOptionsDialog(Launcher.this, editWorkspaceDialog).show();
			}
		});

		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		// Package events carry the package in a package: data URI, so the filter matches only with
		// that scheme added.
		registerReceiver(mPackageReceiver, filter);
		getSharedPreferences(LauncherApplication.getSharedPreferencesKey(), Context.MODE_PRIVATE)
				.registerOnSharedPreferenceChangeListener(mSettingsListener);
		loadApps();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The host receives widget updates only between onStart and onStop.
		mAppWidgetHost.startListening();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mAppWidgetHost.stopListening();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAppsCustomizeDrawer.setIndicatorPosition();
		mAppsCustomizeDrawer.setIndicatorVisible();
		showDragLayer();
		if (mSettingsChanged) {
			// Shortcuts are redrawn only after a settings change; the hidden-apps path only
			// reloads the list.
			mWorkspace.updateShortcuts();
		}
		if (mHiddenViewVisible || mSettingsChanged) {
			mHiddenViewVisible = false;
			// Both flags are reset before the reload, so a change made during it triggers another
			// reload at the next resume.
			mSettingsChanged = false;
			loadApps();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mPackageReceiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Home pressed while the launcher is in front
		showWorkspace(true);
	}

	@Override
	public void onBackPressed() {
		// Back does nothing on the workspace itself, so it never finishes the launcher.
		if (isAllAppsVisible()) {
			showWorkspace(true);
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		mAppsCustomizeDrawer.onTrimMemory();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			mAppsCustomizeDrawer.onWindowVisible();
			// A dialog of the menu that hid the home screen has closed
			showDragLayer();
		}
	}

	public Workspace getWorkspace() {
		return mWorkspace;
	}

	public AppWidgetHost getAppWidgetHost() {
		return mAppWidgetHost;
	}

	public AppsCustomizeDrawerLayout.ListFilter getsearchListFilter() {
		if (mSearchListFilter == null) {
			// Created lazily as an inner instance of the drawer, so the drawer must already exist
			// from onCreate.
			mSearchListFilter = mAppsCustomizeDrawer.new ListFilter();
		}
		return mSearchListFilter;
	}

	boolean isAllAppsVisible() {
		return mAppsCustomizeDrawer.getVisibility() == View.VISIBLE;
	}

	public void showAllApps(boolean animated) {
		if (isAllAppsVisible()) {
			return;
		}
		// Prepare runs before the drawer becomes visible and end runs after; the step at 1 jumps
		// to the final state.
		mAppsCustomizeDrawer.onLauncherTransitionPrepare(this, animated, false);
		mAppsCustomizeDrawer.setVisibility(View.VISIBLE);
		mAppsCustomizeDrawer.onLauncherTransitionStart(this, animated, false);
		mAppsCustomizeDrawer.onLauncherTransitionStep(this, 1f);
		mAppsCustomizeDrawer.onLauncherTransitionEnd(this, animated, false);
	}

	public void showWorkspace(boolean animated) {
		if (!isAllAppsVisible()) {
			return;
		}
		mAppsCustomizeDrawer.onLauncherTransitionPrepare(this, animated, true);
		mAppsCustomizeDrawer.onLauncherTransitionStart(this, animated, true);
		mAppsCustomizeDrawer.onLauncherTransitionStep(this, 1f);
		// On closing, the drawer goes GONE before the end callback, so end sees the final
		// visibility.
		mAppsCustomizeDrawer.setVisibility(View.GONE);
		mAppsCustomizeDrawer.onLauncherTransitionEnd(this, animated, true);
	}

	/** Hides the home screen content while a screen of the menu covers it. */
	public void hideDragLayer() {
		mDragLayer.setVisibility(View.INVISIBLE);
	}

	private void showDragLayer() {
		if (!isAllAppsVisible()) {
			// The home content stays hidden while the drawer is open.
			mDragLayer.setVisibility(View.VISIBLE);
		}
	}

	/** The hide-apps screen was opened: the app list is read again on resume. */
	public void setHiddenViewVisible(boolean visible) {
		mHiddenViewVisible = visible;
	}

	public void startApplicationUninstallActivity(ApplicationInfo info) {
		// The package comes from the launch intent's component; ACTION_DELETE with a package: URI
		// asks the system to uninstall it.
		String packageName = info.intent.getComponent().getPackageName();
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null));
		// EXCLUDE_FROM_RECENTS keeps the uninstall screen out of the recent tasks.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(intent);
	}

	/** Puts a launcher widget on the current home screen; a tap opens what the widget set, if anything. */
	public void bindMegaWidget(final KiteWidgetInfo info) {
		mWorkspace.addKiteWidget(info, info.megaWidgetView);
		info.megaWidgetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				if (info.onClickCompName != null) {
					intent = new Intent();
					intent.setComponent(info.onClickCompName);
				} else if (info.intent != null) {
					intent = info.intent;
				} else if (info.packageName != null) {
					// A widget with nothing but a package opens that app's store listing.
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
							"https://play.google.com/store/apps/details?id=" + info.packageName));
				} else {
					// The all-apps widget opens the drawer on its apps; another with nothing to open starts nothing.
					if (new ComponentName(Launcher.this, CustomWidgetProvider.class).equals(info.componentName)) {
						showAllApps(true);
						mAppsCustomizeDrawer.selectAppsTab();
					}
					return;
				}
				// NEW_TASK starts the target in a task of its own.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes and a missing result intent are ignored.
		if (requestCode != R.id.REQUEST_PICK_APPWIDGET || data == null) {
			return;
		}
		// -1 stands for a result without a widget id.
		int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		if (resultCode == RESULT_OK) {
			// The provider info is read back from the bound id, so the host view is made for
			// whichever provider the system bound.
			AppWidgetProviderInfo providerInfo = AppWidgetManager.getInstance(this)
					.getAppWidgetInfo(appWidgetId);
			AppWidgetHostView hostView = mAppWidgetHost.createView(this, appWidgetId, providerInfo);
			mWorkspace.addAppWidget(appWidgetId, hostView);
		} else if (appWidgetId != -1) {
			// A cancelled or refused bind frees the id that addSystemWidget allocated.
			mAppWidgetHost.deleteAppWidgetId(appWidgetId);
		}
	}

	/** Reads all launchable apps off the main thread, then hands them to the drawer. */
	private void loadApps() {
		// Set here and cleared when the load finishes, so other code can test progressBar for a
		// load in progress.
		progressBar = (ProgressBar) findViewById(R.id.apps_loading);
		progressBar.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, ArrayList<ApplicationInfo>>() {
			@Override
			protected ArrayList<ApplicationInfo> doInBackground(Void... params) {
				return loadApplications(Launcher.this, null);
			}

			@Override
			protected void onPostExecute(ArrayList<ApplicationInfo> apps) {
				mApps = apps;
				// Found again: a load that overlapped this one may have cleared the field already.
				findViewById(R.id.apps_loading).setVisibility(View.GONE);
				progressBar = null;
				// The pane and the search list get the same list; the pane copies it into its own.
				mAppsCustomizeDrawer.mAppsCustomizePane.setApps(mApps);
				mAppsCustomizeDrawer.addItemsToSearchList(mApps);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The launchable activities of packageName (all packages when null), hidden ones flagged as
	 * the hide-apps screen stores them.
	 */
	public static ArrayList<ApplicationInfo> loadApplications(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// A null package leaves the query open to every package.
		mainIntent.setPackage(packageName);
		List<ResolveInfo> resolves = pm.queryIntentActivities(mainIntent, 0);
		SharedPreferences preferences = context.getSharedPreferences(
				LauncherApplication.getSharedPreferencesKey(), Context.MODE_PRIVATE);
		// Hidden apps are stored as flattened component names; when nothing was hidden, the
		// default is an empty set.
		Set<String> hidden = preferences.getStringSet(HiddenAppsFragmentActivity.HIDDEN_APPS,
				new HashSet<String>());
		ArrayList<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
		for (ResolveInfo resolve : resolves) {
			// The launcher's own activities are left out of its lists.
			if (resolve.activityInfo.packageName.equals(context.getPackageName()))
				continue;
			ApplicationInfo info = new ApplicationInfo(pm, resolve);
			// For example, a component stored in the set gets isHidden 1; the pane then leaves it
			// out, but the list keeps it.
			info.isHidden = hidden.contains(info.componentName.flattenToString()) ? 1 : 0;
			apps.add(info);
		}
		return apps;
	}

	private final BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An update sends removed and added with EXTRA_REPLACING; the list stays as it is.
			if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				return;
			}
			// The data URI has the form package:<name>, so its scheme-specific part is the package
			// name.
			String packageName = intent.getData().getSchemeSpecificPart();
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				ArrayList<ApplicationInfo> added = loadApplications(Launcher.this, packageName);
				// Runs on the main thread, querying only the added package.
				mApps.addAll(added);
				mAppsCustomizeDrawer.searchAppsAdded(added);
			} else {
				ArrayList<ApplicationInfo> removed = new ArrayList<ApplicationInfo>();
				for (ApplicationInfo info : mApps) {
					// Matches are collected first and removed afterwards, because removing inside
					// the for-each would throw ConcurrentModificationException.
					if (info.intent.getComponent().getPackageName().equals(packageName)) {
						removed.add(info);
					}
				}
				mApps.removeAll(removed);
				mAppsCustomizeDrawer.removeSearchApps(removed);
			}
			// In both cases, the pane rebuilds its pages from the updated list.
			mAppsCustomizeDrawer.mAppsCustomizePane.setApps(mApps);
		}
	};
}
