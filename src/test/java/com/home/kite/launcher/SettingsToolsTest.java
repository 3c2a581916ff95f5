package com.home.kite.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Debug;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.home.kite.launcher.hide.EditWorkspaceDialog;
import com.home.kite.launcher.hide.HiddenAppsFragmentActivity;
import com.home.kite.launcher.hide.LockPasswordFragmentActivity;
import com.home.kite.launcher.settings.AppManagerActivity;
import com.home.kite.launcher.settings.RamBoosterActivity;
import com.home.kite.launcher.settings.SettingsFragmentActivity;
import com.home.kite.launcher.themes.ThemeSelectionActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

public class SettingsToolsTest extends LauncherTestBase {

	/** Opens the menu from the home screen and taps one of its items; returns what it started. */
	private Intent menu(Launcher launcher, int item) {
		launcher.findViewById(R.id.menu_button).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(item).performClick();
		assertFalse(menu.isShowing());
		return shadowOf(launcher).getNextStartedActivity();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a row of the settings list and lets the fragment come in. */
	private static void open(Activity settings, int row) {
		settings.findViewById(row).performClick();
		idle();
	}

	private static TextView findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return (TextView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	private static String target(Intent intent) {
		if (Intent.ACTION_CHOOSER.equals(intent.getAction()))
			intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
	}

	@Test
	public void menuItemsOpenWhatTheyName() {
		Launcher launcher = startLauncher();
		assertEquals(Settings.ACTION_SETTINGS, target(menu(launcher, R.id.settings_menu)));
		assertEquals(SettingsFragmentActivity.class.getName(), target(menu(launcher, R.id.preference_menu)));
		assertEquals(AppManagerActivity.class.getName(), target(menu(launcher, R.id.app_manager_menu)));
		assertEquals(RamBoosterActivity.class.getName(), target(menu(launcher, R.id.ram_booster_menu)));
		assertEquals(ThemeSelectionActivity.class.getName(), target(menu(launcher, R.id.themes_menu)));
		assertEquals(Intent.ACTION_SET_WALLPAPER, target(menu(launcher, R.id.wallpaper_menu)));
		Intent share = menu(launcher, R.id.share_menu);
		assertEquals(Intent.ACTION_SEND, target(share));
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
				.contains("id=com.home.kite.launcher"));

		assertEquals(LockPasswordFragmentActivity.class.getName(), target(menu(launcher, R.id.hide_apps_menu)));
		assertEquals(View.INVISIBLE, launcher.findViewById(R.id.drag_layer).getVisibility());
		controller.pause().resume();
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.drag_layer).getVisibility());

		assertNull(menu(launcher, R.id.add_screen_menu));
		assertTrue(ShadowDialog.getLatestDialog() instanceof EditWorkspaceDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		assertNull(menu(launcher, R.id.add_apps_menu));
		assertEquals(View.VISIBLE, launcher.mAppsCustomizeDrawer.getVisibility());
		assertEquals(AppsCustomizePagedView.ContentType.Applications,
				launcher.mAppsCustomizeDrawer.mAppsCustomizePane.getContentType());
		launcher.onBackPressed();
		assertNull(menu(launcher, R.id.add_widgets_menu));
		assertEquals(View.VISIBLE, launcher.mAppsCustomizeDrawer.getVisibility());
		assertEquals(AppsCustomizePagedView.ContentType.Widgets,
				launcher.mAppsCustomizeDrawer.mAppsCustomizePane.getContentType());
	}
	@Test
	public void settingsRowsAndSubScreensReachTheDrawer() {
		Launcher launcher = startLauncher();
		launcher.findViewById(R.id.all_apps_button).performClick();
		idle();
		assertEquals(Color.WHITE, findText(launcher.mAppsCustomizeDrawer.mAppsCustomizePane, "Alpha").getCurrentTextColor());
		launcher.onBackPressed();
		Settings.Secure.putString(launcher.getContentResolver(), "enabled_notification_listeners",
				launcher.getPackageName() + "/" + NLService.class.getName());
		NLService service = Robolectric.buildService(NLService.class).create().get();
		shadowOf(service).addActiveNotification("com.example.alpha", 1, new Notification());
		shadowOf(service).addActiveNotification("com.example.alpha", 2, new Notification());
		Intent intent = menu(launcher, R.id.preference_menu);
		controller.pause();
		SettingsFragmentActivity settings = Robolectric.buildActivity(SettingsFragmentActivity.class, intent).setup().get();
		idle();
		assertTrue(((CheckBox) settings.findViewById(R.id.icon_notification_check_box)).isChecked());
		assertEquals(2, NLService.getCount("com.example.alpha"));
		assertTrue(((CheckBox) settings.findViewById(R.id.set_as_default_check_box)).isChecked());
		settings.findViewById(R.id.set_as_default).performClick();
		assertTrue(shadowOf(settings).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		settings.findViewById(R.id.enable_icon_notification).performClick();
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
				shadowOf(settings).getNextStartedActivity().getAction());

		open(settings, R.id.app_drawer);
		settings.findViewById(R.id.show_indicator).performClick();
		settings.findViewById(R.id.show_icon_base_check_box).performClick();
		assertFalse(((CheckBox) settings.findViewById(R.id.show_indicator_check_box)).isChecked());
		settings.onBackPressed();
		idle();
		assertNotNull(settings.findViewById(R.id.indicator_screen));
		open(settings, R.id.indicator_screen);
		ListView positions = settings.findViewById(R.id.indicator_list);
		positions.performItemClick(null, 0, 0);
		settings.onBackPressed();
		idle();
		open(settings, R.id.icon_screen);
		settings.findViewById(R.id.label_color).performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		picker.getWindow().getDecorView().findViewWithTag(0xFFF44336).performClick();
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settings.findViewById(R.id.label_font).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.backup_file_List)).performItemClick(null, 1, 1);
		idle();
		assertEquals("Serif", ((TextView) settings.findViewById(R.id.label_font_name)).getText().toString());
		settings.onBackPressed();
		settings.onBackPressed();
		assertTrue(settings.isFinishing());

		controller.resume();
		waitUntil(() -> launcher.progressBar == null);
		launcher.findViewById(R.id.all_apps_button).performClick();
		idle();
		assertEquals(View.INVISIBLE, launcher.findViewById(R.id.drawer_top_page_indicator).getVisibility());
		assertEquals(View.INVISIBLE, launcher.findViewById(R.id.drawer_bottom_page_indicator).getVisibility());
		TextView label = findText(launcher.mAppsCustomizeDrawer.mAppsCustomizePane, "Alpha");
		assertEquals(0xFFF44336, label.getCurrentTextColor());
		assertNotSame(Typeface.DEFAULT, label.getTypeface());
	}
	/** Installs a user app again with an APK file, an install day and a code size. */
	private static void userApp(String pkg, String label, long size, int day) throws IOException {
		installApp(pkg, label, false);
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ActivityInfo activity = pm.queryIntentActivities(new Intent().setPackage(pkg)
				.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0).get(0).activityInfo;
		File apk = File.createTempFile(pkg, ".apk");
		Files.write(apk.toPath(), pkg.getBytes());
		activity.applicationInfo.publicSourceDir = apk.getPath();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "2." + day;
		info.firstInstallTime = day * 86400000L + 43200000L;
		info.applicationInfo = activity.applicationInfo;
		info.activities = new ActivityInfo[] { activity };
		PackageStats stats = new PackageStats(pkg);
		stats.codeSize = size;
		shadowOf(pm).addPackage(info, stats);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(new ComponentName(pkg, activity.name), filter);
	}

	private static View row(AbsListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The example apps in list order (the launcher itself, a user app too, left out). */
	private static String names(ListView list) {
		String names = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names += text(row(list, i), R.id.appname).replace("Kite Launcher", "") + " ";
		return names.trim().replaceAll(" +", " ");
	}

	@Test
	public void appManagerListsSortsAndSearchesUserApps() throws Exception {
		Launcher launcher = startLauncher();
		userApp("com.example.alpha", "Alpha", 3072, 2);
		userApp("com.example.charlie", "Charlie", 1024, 3);
		userApp("com.example.delta", "delta", 2048, 1);
		AppManagerActivity manager = Robolectric.buildActivity(AppManagerActivity.class,
				menu(launcher, R.id.app_manager_menu)).setup().get();
		ListView list = manager.findViewById(R.id.applist);
		waitUntil(() -> list.getAdapter().getCount() == 4);
		assertEquals("Alpha Charlie delta", names(list));
		assertEquals("Apps:4", text(manager.getWindow().getDecorView(), R.id.appcount));
		assertEquals("Occupied:" + AppManagerActivity.humanReadableByteCount(6144, false),
				text(manager.getWindow().getDecorView(), R.id.totalappsize));
		assertEquals("03/01/1970", text(row(list, 0), R.id.sorttext));
		assertEquals(AppManagerActivity.humanReadableByteCount(3072, false), text(row(list, 0), R.id.appsize));
		manager.findViewById(R.id.size).performClick();
		assertEquals("Alpha delta Charlie", names(list));
		manager.findViewById(R.id.date).performClick();
		assertEquals("delta Alpha Charlie", names(list));
		manager.findViewById(R.id.name).performClick();
		assertEquals("Alpha Charlie delta", names(list));
		manager.findViewById(R.id.search).performClick();
		assertEquals(View.VISIBLE, manager.findViewById(R.id.searchlayout).getVisibility());
		((EditText) manager.findViewById(R.id.searchbox)).setText("ARL");
		assertEquals("Charlie", names(list));
		manager.onBackPressed();
		assertEquals(View.INVISIBLE, manager.findViewById(R.id.searchlayout).getVisibility());
		assertFalse(manager.isFinishing());
	}
	@Test
	public void appManagerUninstallsAndBacksUpApps() throws Exception {
		Launcher launcher = startLauncher();
		userApp("com.example.alpha", "Alpha", 3072, 2);
		userApp("com.example.charlie", "Charlie", 1024, 3);
		userApp("com.example.delta", "delta", 2048, 1);
		ActivityController<AppManagerActivity> screen = Robolectric.buildActivity(AppManagerActivity.class,
				menu(launcher, R.id.app_manager_menu)).setup();
		AppManagerActivity manager = screen.get();
		ListView list = manager.findViewById(R.id.applist);
		waitUntil(() -> list.getAdapter().getCount() == 4);
		File folder = new File(manager.DEFAULT_STORAGE_LOCATION);

		row(list, 0).findViewById(R.id.item_body).performClick();
		manager.findViewById(R.id.backup).performClick();
		View backup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		waitUntil(() -> text(backup, R.id.backup_heading).equals("Backup Done"));
		assertEquals("[Alpha_com.example.alpha.apk]", Arrays.toString(folder.list()));
		assertEquals("com.example.alpha", new String(Files.readAllBytes(new File(folder, folder.list()[0]).toPath())));

		((CheckBox) row(list, 1).findViewById(R.id.checkbox)).performClick();
		((CheckBox) row(list, 2).findViewById(R.id.checkbox)).performClick();
		manager.findViewById(R.id.uninstall).performClick();
		assertEquals("package:com.example.delta", shadowOf(manager).getNextStartedActivity().getDataString());
		assertEquals("package:com.example.charlie", shadowOf(manager).getNextStartedActivity().getDataString());
		shadowOf(manager.getPackageManager()).removePackage("com.example.charlie");
		screen.pause().resume();
		assertEquals("Alpha delta", names(list));
		assertFalse(((CheckBox) row(list, 1).findViewById(R.id.checkbox)).isChecked());

		row(list, 1).findViewById(R.id.item_body).performLongClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("Version: 2.1", text(dialog, R.id.version));
		assertEquals("Date: 02/01/1970", text(dialog, R.id.date));
		assertEquals("Size: " + AppManagerActivity.humanReadableByteCount(2048, false), text(dialog, R.id.appsize));
		dialog.findViewById(R.id.backup).performClick();
		assertEquals("com.example.delta", new String(Files.readAllBytes(new File(folder, "apkbackup1.apk").toPath())));
		row(list, 1).findViewById(R.id.item_body).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.uninstall).performClick();
		assertEquals("package:com.example.delta", shadowOf(manager).getNextStartedActivity().getDataString());
	}
	/** The host answers no process memory; this gives each pid 50 MB (51200 kB) of PSS. */
	@Implements(ActivityManager.class)
	public static class ShadowMemoryActivityManager extends ShadowActivityManager {
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
			for (int i = 0; i < pids.length; i++) {
				infos[i] = new Debug.MemoryInfo();
				infos[i].dalvikPss = 51200;
			}
			return infos;
		}
	}

	private static RunningAppProcessInfo process(String name, int pid, int importance) {
		RunningAppProcessInfo info = new RunningAppProcessInfo(name, pid, null);
		info.importance = importance;
		return info;
	}

	private static boolean checked(ListView list, int position) {
		return ((CheckBox) row(list, position).findViewById(R.id.check_box)).isChecked();
	}

	@Test
	@Config(shadows = ShadowMemoryActivityManager.class)
	public void ramBoosterStopsCheckedProcessesAndShowsMemory() throws Exception {
		Launcher launcher = startLauncher();
		ActivityManager am = launcher.getSystemService(ActivityManager.class);
		shadowOf(am).setProcesses(Arrays.asList(
				process(launcher.getPackageName(), 100, RunningAppProcessInfo.IMPORTANCE_FOREGROUND),
				process("com.example.alpha", 101, RunningAppProcessInfo.IMPORTANCE_BACKGROUND),
				process("com.example.charlie", 102, RunningAppProcessInfo.IMPORTANCE_VISIBLE)));
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 512L << 20;
		shadowOf(am).setMemoryInfo(memory);
		RamBoosterActivity booster = Robolectric.buildActivity(RamBoosterActivity.class,
				menu(launcher, R.id.ram_booster_menu)).setup().get();
		ListView list = booster.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		View screen = booster.getWindow().getDecorView();
		long total = Long.parseLong(Files.readAllLines(new File("/proc/meminfo").toPath()).get(0).split("\\s+")[1]) / 1024;
		assertEquals(total + " MB", text(screen, R.id.total_mem_text));
		assertEquals((total - 512) + "MB", text(screen, R.id.used_mem_text));
		assertEquals("Alpha", text(row(list, 0), R.id.app_name));
		assertEquals("50MB", text(row(list, 0), R.id.app_size));
		assertTrue(checked(list, 0));
		assertFalse(checked(list, 1));

		booster.findViewById(R.id.boosttext).performClick();
		assertEquals("com.example.alpha", shadowOf(am).getBackgroundPackage());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Charlie", text(row(list, 0), R.id.app_name));
		assertFalse(ShadowProcess.wasKilled(102));
		((CheckBox) booster.findViewById(R.id.selectall_checkbox)).setChecked(true);
		assertTrue(checked(list, 0));
		booster.findViewById(R.id.boosttext).performClick();
		assertTrue(ShadowProcess.wasKilled(102));
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(((CheckBox) booster.findViewById(R.id.selectall_checkbox)).isChecked());
	}
	@Test
	public void addScreenDialogAddsAndRemovesHomeScreens() {
		Launcher launcher = startLauncher();
		menu(launcher, R.id.add_screen_menu);
		Dialog dialog = ShadowDialog.getLatestDialog();
		GridView screens = dialog.findViewById(R.id.screen_grid);
		assertEquals(1, screens.getAdapter().getCount());
		assertEquals(View.INVISIBLE, row(screens, 0).findViewById(R.id.remove_screen).getVisibility());
		dialog.findViewById(R.id.add_screen_button).performClick();
		dialog.findViewById(R.id.add_screen_button).performClick();
		assertEquals(3, launcher.getWorkspace().getAdapter().getCount());
		assertEquals(3, screens.getAdapter().getCount());
		assertEquals("Screen 3", text(row(screens, 2), R.id.screen_name));
		row(screens, 1).findViewById(R.id.remove_screen).performClick();
		assertEquals(2, launcher.getWorkspace().getScreenCount());
		assertEquals(2, screens.getAdapter().getCount());
		dialog.findViewById(R.id.done_button).performClick();
		assertFalse(dialog.isShowing());
		menu(launcher, R.id.add_screen_menu);
		assertEquals(2, screens.getAdapter().getCount());
	}

	/** Taps the keypad: digits, and E for enter. */
	private static void keys(Activity lock, String keys) {
		GridView pad = lock.findViewById(R.id.number_grid);
		for (char key : keys.toCharArray())
			row(pad, key == 'E' ? 11 : key == '0' ? 10 : key - '1').performClick();
	}

	private HiddenAppsFragmentActivity unlock(Launcher launcher, String keys) {
		Intent intent = menu(launcher, R.id.hide_apps_menu);
		controller.pause();
		LockPasswordFragmentActivity lock = Robolectric.buildActivity(LockPasswordFragmentActivity.class, intent).setup().get();
		keys(lock, keys);
		intent = shadowOf(lock).getNextStartedActivity();
		assertEquals(HiddenAppsFragmentActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(HiddenAppsFragmentActivity.class, intent).setup().get();
	}

	@Test
	public void hiddenAppsBehindPinLeaveDrawerAndSearch() {
		Launcher launcher = startLauncher();
		Intent intent = menu(launcher, R.id.hide_apps_menu);
		LockPasswordFragmentActivity lock = Robolectric.buildActivity(LockPasswordFragmentActivity.class, intent).setup().get();
		TextView message = lock.findViewById(R.id.lock_message);
		assertEquals("Please Enter New Password", message.getText().toString());
		keys(lock, "12E");
		assertEquals("Please ReEnter New Password", message.getText().toString());
		keys(lock, "13E");
		assertEquals("Please Enter New Password", message.getText().toString());
		assertNull(shadowOf(lock).getNextStartedActivity());
		keys(lock, "90E90E");
		assertEquals(HiddenAppsFragmentActivity.class.getName(),
				shadowOf(lock).getNextStartedActivity().getComponent().getClassName());

		HiddenAppsFragmentActivity hide = unlock(launcher, "90");
		GridView shown = hide.findViewById(R.id.apps_grid), hidden = hide.findViewById(R.id.hidden_grid);
		waitUntil(() -> shown.getAdapter().getCount() == 4);
		shown.performItemClick(null, 0, 0);
		assertEquals("Alpha", text(row(hidden, 0), R.id.installedTextView));
		assertEquals(3, shown.getAdapter().getCount());
		controller.resume();
		waitUntil(() -> launcher.progressBar == null);
		launcher.findViewById(R.id.all_apps_button).performClick();
		idle();
		assertNull(findText(launcher.mAppsCustomizeDrawer.mAppsCustomizePane, "Alpha"));
		assertNotNull(findText(launcher.mAppsCustomizeDrawer.mAppsCustomizePane, "Charlie"));
		for (ApplicationInfo info : launcher.mAppsCustomizeDrawer.mItems)
			assertNotEquals("Alpha", info.title);
		launcher.onBackPressed();

		hide = unlock(launcher, "90");
		GridView hidden2 = hide.findViewById(R.id.hidden_grid);
		waitUntil(() -> hidden2.getAdapter().getCount() == 1);
		hidden2.performItemClick(null, 0, 0);
		assertEquals("com.example.alpha", shadowOf(hide).getNextStartedActivity().getComponent().getPackageName());
		hidden2.getOnItemLongClickListener().onItemLongClick(hidden2, null, 0, 0);
		assertEquals(0, hidden2.getAdapter().getCount());
		controller.resume();
		waitUntil(() -> launcher.progressBar == null);
		launcher.findViewById(R.id.all_apps_button).performClick();
		idle();
		assertNotNull(findText(launcher.mAppsCustomizeDrawer.mAppsCustomizePane, "Alpha"));
	}
}
