/*
 * Robolectric tests of the tools reached from the Launcher's menu. They cover each menu item's
 * target, the settings screens and how their choices show up in the drawer, and the app manager's
 * listing, sorting, search, backup and uninstall. They also cover the RAM booster, the add-screen
 * dialog and the PIN-guarded hide-apps screens. A test starts the Launcher, opens a tool with
 * menu(), then builds the started activity from the recorded intent. The Launcher's controller is
 * paused while the tool is in front and resumed afterwards, which makes the Launcher reload. Small
 * helpers read views by id from list adapters and dialogs.
 */
package com.home.kite.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Debug;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.*;

import com.home.kite.launcher.hide.HiddenAppsFragmentActivity;
import com.home.kite.launcher.hide.LockPasswordFragmentActivity;
import com.home.kite.launcher.settings.AppManagerActivity;
import com.home.kite.launcher.settings.RamBoosterActivity;
import com.home.kite.launcher.settings.SettingsFragmentActivity;
import com.home.kite.launcher.themes.ThemeSelectionActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class SettingsToolsTest extends LauncherTestBase {

	/** Opens the menu from the home screen and taps one of its items; returns what it started. */
	private Intent menu(Launcher launcher, int item) {
		// The menu dialog must be closed after the tap. The returned intent is null when the item
		// started no activity, as with the add-widgets and add-apps items.
		launcher.findViewById(R.id.menu_button).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(item).performClick();
		assertFalse(menu.isShowing());
		return shadowOf(launcher).getNextStartedActivity();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a row of the settings list (after Back from a sub-screen when back is set). */
	private static void open(Activity settings, boolean back, int row) {
		if (back)
			settings.onBackPressed();
		idle();
		settings.findViewById(row).performClick();
		idle();
	}

	/** The drawer's label of an app, opening the drawer first; null when the app is not there. */
	private static TextView label(Launcher launcher, String text) {
		launcher.findViewById(R.id.all_apps_button).performClick();
		idle();
		ArrayList<View> found = new ArrayList<View>();
		// Only the paged pane's views are searched; the first view whose text matches is returned.
		launcher.mAppsCustomizeDrawer.mAppsCustomizePane.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : (TextView) found.get(0);
	}

	private static String target(Intent intent) {
		// A chooser carries the real intent in EXTRA_INTENT, so it is unwrapped first. The result
		// is the component's class name, or the action when there is no component, matching the
		// Class-or-action pairs in the test's cases.
		if (Intent.ACTION_CHOOSER.equals(intent.getAction()))
			intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
	}

	@Test
	public void menuItemsOpenWhatTheyName() {
		Launcher launcher = startLauncher();
		// cases alternates a menu item id with what it opens: a Class, compared by its name, or an
		// action string.
		Object[] cases = { R.id.settings_menu, Settings.ACTION_SETTINGS, R.id.preference_menu, SettingsFragmentActivity.class,
				R.id.app_manager_menu, AppManagerActivity.class, R.id.ram_booster_menu, RamBoosterActivity.class,
				R.id.themes_menu, ThemeSelectionActivity.class, R.id.wallpaper_menu, Intent.ACTION_SET_WALLPAPER,
				R.id.share_menu, Intent.ACTION_SEND, R.id.hide_apps_menu, LockPasswordFragmentActivity.class };
		for (int i = 0; i < cases.length; i += 2) {
			Object opens = cases[i + 1] instanceof Class ? ((Class<?>) cases[i + 1]).getName() : cases[i + 1];
			assertEquals(opens, target(menu(launcher, (Integer) cases[i])));
		}
		// After the item taps the home layer is left INVISIBLE; pause and resume make it visible
		// again.
		assertEquals(View.INVISIBLE, launcher.findViewById(R.id.drag_layer).getVisibility());
		controller.pause().resume();
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.drag_layer).getVisibility());

		// Add widgets starts no activity. It opens the drawer with Widgets content; Back closes
		// it, and add apps reopens it with Applications content.
		assertNull(menu(launcher, R.id.add_widgets_menu));
		assertEquals(View.VISIBLE, launcher.mAppsCustomizeDrawer.getVisibility());
		AppsCustomizePagedView pane = launcher.mAppsCustomizeDrawer.mAppsCustomizePane;
		assertEquals(AppsCustomizePagedView.ContentType.Widgets, pane.getContentType());
		launcher.onBackPressed();
		assertNull(menu(launcher, R.id.add_apps_menu));
		assertEquals(AppsCustomizePagedView.ContentType.Applications, pane.getContentType());
	}
	@Test
	public void settingsRowsAndSubScreensReachTheDrawer() {
		Launcher launcher = startLauncher();
		// Before any settings change, the drawer label is white.
		assertEquals(Color.WHITE, label(launcher, "Alpha").getCurrentTextColor());
		launcher.onBackPressed();
		// Listing NLService as an enabled notification listener and giving it two alpha
		// notifications makes the icon-notification box checked and getCount return 2.
		Settings.Secure.putString(launcher.getContentResolver(), "enabled_notification_listeners",
				launcher.getPackageName() + "/" + NLService.class.getName());
		NLService service = Robolectric.buildService(NLService.class).create().get();
		shadowOf(service).addActiveNotification("com.example.alpha", 1, new Notification());
		shadowOf(service).addActiveNotification("com.example.alpha", 2, new Notification());
		Intent intent = menu(launcher, R.id.preference_menu);
		// The Launcher stays paused while settings runs and is resumed at the end, so it applies
		// the new choices.
		controller.pause();
		SettingsFragmentActivity settings = Robolectric.buildActivity(SettingsFragmentActivity.class, intent).setup().get();
		assertTrue(((CheckBox) settings.findViewById(R.id.icon_notification_check_box)).isChecked());
		assertEquals(2, NLService.getCount("com.example.alpha"));
		assertTrue(((CheckBox) settings.findViewById(R.id.set_as_default_check_box)).isChecked());
		// With no preferred home, set_as_default starts a HOME intent. Once the Launcher is
		// preferred, a tap again starts HOME and leaves no preferred activities. Once another app
		// is preferred, a tap opens the home settings instead.
		settings.findViewById(R.id.set_as_default).performClick();
		assertTrue(shadowOf(settings).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		PackageManager pm = settings.getPackageManager();
		pm.addPreferredActivity(home, 0, null, new ComponentName(settings, Launcher.class));
		settings.findViewById(R.id.set_as_default).performClick();
		assertTrue(shadowOf(settings).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertEquals(0, pm.getPreferredActivities(new ArrayList<IntentFilter>(), new ArrayList<ComponentName>(), null));
		pm.addPreferredActivity(home, 0, null, new ComponentName("com.example.alpha", "com.example.alpha.Home"));
		settings.findViewById(R.id.set_as_default).performClick();
		assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
		// Enable icon notification starts the notification listener settings by their action
		// string.
		settings.findViewById(R.id.enable_icon_notification).performClick();
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
				shadowOf(settings).getNextStartedActivity().getAction());

		// In the app drawer sub-screen the indicator and icon base are toggled off; the icon base
		// checkbox follows the tap at once.
		open(settings, false, R.id.app_drawer);
		settings.findViewById(R.id.show_indicator_check_box).performClick();
		settings.findViewById(R.id.show_icon_base).performClick();
		assertFalse(((CheckBox) settings.findViewById(R.id.show_icon_base_check_box)).isChecked());
		// Back returns to the settings list, the indicator screen opens, and item 0 of its list is
		// chosen.
		open(settings, true, R.id.indicator_screen);
		((ListView) settings.findViewById(R.id.indicator_list)).performItemClick(null, 0, 0);
		open(settings, true, R.id.icon_screen);
		settings.findViewById(R.id.label_color).performClick();
		// The colour picker's swatch is found by its tag value, and the choice is applied with the
		// positive button.
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		picker.getWindow().getDecorView().findViewWithTag(0xFFF44336).performClick();
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settings.findViewById(R.id.label_font).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.backup_file_List)).performItemClick(null, 1, 1);
		idle();
		assertEquals("Serif", text(settings.getWindow().getDecorView(), R.id.label_font_name));
		// The first Back leaves the sub-screen; the second finishes the settings activity.
		settings.onBackPressed();
		settings.onBackPressed();
		assertTrue(settings.isFinishing());

		// After resume and reload, the drawer shows the choices: top indicator INVISIBLE, no
		// bottom padding, the picked label colour and a non-default typeface.
		controller.resume();
		waitUntil(() -> launcher.progressBar == null);
		TextView label = label(launcher, "Alpha");
		assertEquals(View.INVISIBLE, launcher.findViewById(R.id.drawer_top_page_indicator).getVisibility());
		assertEquals(0, launcher.mAppsCustomizeDrawer.mAppsCustomizePane.getPaddingBottom());
		assertEquals(0xFFF44336, label.getCurrentTextColor());
		assertNotSame(Typeface.DEFAULT, label.getTypeface());
	}
	/** Gives an installed user app an APK file, an install day and a code size. */
	private static File userApp(String pkg, long size, int day) throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
		File apk = File.createTempFile(pkg, ".apk");
		Files.write(apk.toPath(), pkg.getBytes());
		info.applicationInfo.publicSourceDir = info.activities[0].applicationInfo.publicSourceDir = apk.getPath();
		info.versionName = "2." + day;
		info.firstInstallTime = day * 86400000L + 43200000L;
		PackageStats stats = new PackageStats(pkg);
		stats.codeSize = size;
		// Re-adding the package with stats records codeSize, which the manager shows as the app's
		// size.
		shadowOf(pm).addPackage(info, stats);
		return apk;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	private static View row(AbsListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The example apps in list order (not the launcher itself, a user app too). */
	private static String names(ListView list) {
		String names = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names += text(row(list, i), R.id.appname).replace("Kite Launcher", "") + " ";
		return names.trim().replaceAll(" +", " ");
	}

	@Test
	public void appManagerListsSortsSearchesUninstallsAndBacksUp() throws Exception {
		Launcher launcher = startLauncher();
		userApp("com.example.alpha", 3072, 2);
		File charlie = userApp("com.example.charlie", 1024, 3);
		userApp("com.example.delta", 2048, 1);
		ActivityController<AppManagerActivity> screen = Robolectric.buildActivity(AppManagerActivity.class,
				menu(launcher, R.id.app_manager_menu)).setup();
		AppManagerActivity manager = screen.get();
		ListView list = manager.findViewById(R.id.applist);
		// Four rows: the three example user apps plus the Launcher itself.
		waitUntil(() -> list.getAdapter().getCount() == 4);
		assertEquals("Alpha Charlie delta", names(list));
		View window = manager.getWindow().getDecorView();
		assertEquals("Apps:4", text(window, R.id.appcount));
		// 6144 is the sum of the example code sizes: 3072 + 1024 + 2048.
		assertEquals("Occupied:" + AppManagerActivity.humanReadableByteCount(6144, false), text(window, R.id.totalappsize));
		// Row 0 is Alpha, installed on day 2 with size 3072.
		assertEquals("03/01/1970", text(row(list, 0), R.id.sorttext));
		assertEquals(AppManagerActivity.humanReadableByteCount(3072, false), text(row(list, 0), R.id.appsize));
		// Size order puts the largest first (3072, 2048, 1024); date order puts the oldest first
		// (days 1, 2, 3).
		manager.findViewById(R.id.size).performClick();
		assertEquals("Alpha delta Charlie", names(list));
		manager.findViewById(R.id.date).performClick();
		assertEquals("delta Alpha Charlie", names(list));
		manager.findViewById(R.id.name).performClick();
		manager.findViewById(R.id.search).performClick();
		((EditText) manager.findViewById(R.id.searchbox)).setText("ARL");
		assertEquals("Charlie", names(list));
		// Back closes the search bar. The box is then emptied so the full list comes back.
		manager.onBackPressed();
		assertEquals(View.INVISIBLE, manager.findViewById(R.id.searchlayout).getVisibility());
		((EditText) manager.findViewById(R.id.searchbox)).setText("");

		// Backups are written to this folder.
		File folder = new File(manager.DEFAULT_STORAGE_LOCATION);
		// Tapping a row's body selects it for the backup button. The copy is named
		// label_package.apk and holds the APK's bytes.
		row(list, 0).findViewById(R.id.item_body).performClick();
		manager.findViewById(R.id.backup).performClick();
		View backup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		waitUntil(() -> text(backup, R.id.backup_heading).equals("Backup Done"));
		assertEquals("[Alpha_com.example.alpha.apk]", Arrays.toString(folder.list()));
		assertEquals("com.example.alpha", read(new File(folder, folder.list()[0])));
		row(list, 1).findViewById(R.id.item_body).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.backup).performClick();
		// A long-press backup reports through a toast only after the copy ends, so the count is 0
		// at first and 1 later.
		assertEquals(0, ShadowToast.shownToastCount());
		waitUntil(() -> ShadowToast.shownToastCount() == 1);

		((CheckBox) row(list, 1).findViewById(R.id.checkbox)).performClick();
		// With Charlie checked and its APK deleted, the backup reports failure, and Charlie's
		// checkbox stays checked.
		charlie.delete();
		manager.findViewById(R.id.backup).performClick();
		View failure = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		waitUntil(() -> !text(failure, R.id.backup_heading).equals("Creating Backup"));
		assertEquals("Backup Failed", text(failure, R.id.backup_heading));
		assertTrue(((CheckBox) row(list, 1).findViewById(R.id.checkbox)).isChecked());
		((CheckBox) row(list, 2).findViewById(R.id.checkbox)).performClick();
		// With Charlie and delta checked, uninstall starts one package: request per app, delta's
		// first.
		manager.findViewById(R.id.uninstall).performClick();
		assertEquals("package:com.example.delta", shadowOf(manager).getNextStartedActivity().getDataString());
		assertEquals("package:com.example.charlie", shadowOf(manager).getNextStartedActivity().getDataString());
		shadowOf(manager.getPackageManager()).removePackage("com.example.charlie");
		// Once Charlie is removed, pause and resume refresh the list and clear the check marks.
		screen.pause().resume();
		assertEquals("Alpha delta", names(list));
		assertFalse(((CheckBox) row(list, 1).findViewById(R.id.checkbox)).isChecked());

		row(list, 1).findViewById(R.id.item_body).performLongClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// delta was given day 1, so its details show version 2.1 and 02/01/1970.
		assertEquals("Version: 2.1", text(dialog, R.id.version));
		assertEquals("Date: 02/01/1970", text(dialog, R.id.date));
		assertEquals("Size: " + AppManagerActivity.humanReadableByteCount(2048, false), text(dialog, R.id.appsize));
		dialog.findViewById(R.id.backup).performClick();
		waitUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("com.example.delta", read(new File(folder, "delta_com.example.delta.apk")));
		// Charlie's copy from the earlier long-press backup is still in the folder next to delta's
		// new one.
		assertEquals("com.example.charlie", read(new File(folder, "Charlie_com.example.charlie.apk")));
		row(list, 1).findViewById(R.id.item_body).performLongClick();
		// Uninstall from the details dialog starts the same package: request for delta.
		ShadowDialog.getLatestDialog().findViewById(R.id.uninstall).performClick();
		assertEquals("package:com.example.delta", shadowOf(manager).getNextStartedActivity().getDataString());
	}
	/** The host answers no process memory; this gives each pid 50 MB (51200 kB) of PSS. */
	@Implements(ActivityManager.class)
	public static class ShadowMemoryActivityManager extends ShadowActivityManager {
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo info = new Debug.MemoryInfo();
			info.dalvikPss = 51200;
			return new Debug.MemoryInfo[] { info };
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
		// The Launcher's own process is foreground, alpha is background and charlie is visible.
		// Only alpha and charlie are listed; alpha starts checked and charlie does not.
		shadowOf(am).setProcesses(Arrays.asList(
				process(launcher.getPackageName(), 100, RunningAppProcessInfo.IMPORTANCE_FOREGROUND),
				process("com.example.alpha", 101, RunningAppProcessInfo.IMPORTANCE_BACKGROUND),
				process("com.example.charlie", 102, RunningAppProcessInfo.IMPORTANCE_VISIBLE)));
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 512 << 20 bytes is 512 MB available, which the screen subtracts from the total to get
		// used memory.
		memory.availMem = 512L << 20;
		shadowOf(am).setMemoryInfo(memory);
		RamBoosterActivity booster = Robolectric.buildActivity(RamBoosterActivity.class,
				menu(launcher, R.id.ram_booster_menu)).setup().get();
		ListView list = booster.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		View screen = booster.getWindow().getDecorView();
		// The first line of /proc/meminfo gives the total in kB, divided by 1024 for MB. For
		// example, 16384000 kB gives 16000 MB total and 15488MB used.
		long total = Long.parseLong(Files.readAllLines(new File("/proc/meminfo").toPath()).get(0).split("\\s+")[1]) / 1024;
		assertEquals(total + " MB", text(screen, R.id.total_mem_text));
		assertEquals((total - 512) + "MB", text(screen, R.id.used_mem_text));
		assertEquals("50MB", text(row(list, 0), R.id.app_size));
		assertTrue(checked(list, 0));
		assertFalse(checked(list, 1));

		// Boost stops the checked alpha via killBackgroundProcesses, which the shadow records, and
		// removes it from the list.
		booster.findViewById(R.id.boosttext).performClick();
		assertEquals("com.example.alpha", shadowOf(am).getBackgroundPackage());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Charlie", text(row(list, 0), R.id.app_name));
		((CheckBox) booster.findViewById(R.id.selectall_checkbox)).setChecked(true);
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
		// The dialog starts with one screen, whose remove button is hidden.
		assertEquals(View.INVISIBLE, row(screens, 0).findViewById(R.id.remove_screen).getVisibility());
		// Two adds give three screens, so index 2 is named Screen 3. Removing index 1 leaves two
		// screens in both the workspace and the grid.
		dialog.findViewById(R.id.add_screen_button).performClick();
		dialog.findViewById(R.id.add_screen_button).performClick();
		assertEquals("Screen 3", text(row(screens, 2), R.id.screen_name));
		row(screens, 1).findViewById(R.id.remove_screen).performClick();
		assertEquals(2, launcher.getWorkspace().getAdapter().getCount());
		assertEquals(2, screens.getAdapter().getCount());
		dialog.findViewById(R.id.done_button).performClick();
		assertFalse(dialog.isShowing());
	}

	/** Taps the keypad: digits, and E for enter; each key's cell recycles the one tapped before, as the grid may. */
	private static void keys(Activity lock, String keys) {
		GridView pad = lock.findViewById(R.id.number_grid);
		View cell = null;
		for (char key : keys.toCharArray()) {
			// Keys '1' to '9' are positions 0 to 8, '0' is 10 and E is 11. For example, "90E" taps
			// 8, 10 and 11.
			cell = pad.getAdapter().getView(key == 'E' ? 11 : key == '0' ? 10 : key - '1', cell, pad);
			cell.performClick();
		}
	}

	private LockPasswordFragmentActivity lock(Launcher launcher) {
		Intent intent = menu(launcher, R.id.hide_apps_menu);
		// The Launcher is paused while the lock screen runs; the test resumes controller itself.
		controller.pause();
		return Robolectric.buildActivity(LockPasswordFragmentActivity.class, intent).setup().get();
	}

	private static HiddenAppsFragmentActivity hiddenApps(Activity lock) {
		// The lock screen's recorded started activity is the hidden-apps screen, built here from
		// that intent.
		Intent intent = shadowOf(lock).getNextStartedActivity();
		return Robolectric.buildActivity(HiddenAppsFragmentActivity.class, intent).setup().get();
	}

	@Test
	public void hiddenAppsBehindPinLeaveDrawerAndSearch() {
		Launcher launcher = startLauncher();
		LockPasswordFragmentActivity lock = lock(launcher);
		View screen = lock.getWindow().getDecorView();
		// Setting a PIN takes two entries. 12 then a different 13 resets to the first prompt and
		// starts nothing. 90 entered twice opens the hidden-apps screen.
		keys(lock, "12E");
		assertEquals("Please ReEnter New Password", text(screen, R.id.lock_message));
		keys(lock, "13E");
		assertEquals("Please Enter New Password", text(screen, R.id.lock_message));
		assertNull(shadowOf(lock).getNextStartedActivity());
		keys(lock, "90E90E");
		HiddenAppsFragmentActivity hide = hiddenApps(lock);
		GridView shown = hide.findViewById(R.id.apps_grid), hidden = hide.findViewById(R.id.hidden_grid);
		// All four example apps are listed. Tapping position 0 moves Alpha to the hidden grid,
		// leaving 3.
		waitUntil(() -> shown.getAdapter().getCount() == 4);
		shown.performItemClick(null, 0, 0);
		assertEquals("Alpha", text(row(hidden, 0), R.id.installedTextView));
		assertEquals(3, shown.getAdapter().getCount());
		controller.resume();
		waitUntil(() -> launcher.progressBar == null);
		// After resume, Alpha is neither a drawer label nor an entry in mItems.
		assertNull(label(launcher, "Alpha"));
		for (ApplicationInfo info : launcher.mAppsCustomizeDrawer.mItems)
			assertNotEquals("Alpha", info.title);
		launcher.onBackPressed();

		lock = lock(launcher);
		// With a PIN stored, typing 90 alone, without E, opens the hidden-apps screen.
		keys(lock, "90");
		hide = hiddenApps(lock);
		GridView hidden2 = hide.findViewById(R.id.hidden_grid);
		waitUntil(() -> hidden2.getAdapter().getCount() == 1);
		// Tapping a hidden app starts it. A long press unhides it and empties the grid, and after
		// resume Alpha is back in the drawer.
		hidden2.performItemClick(null, 0, 0);
		assertEquals("com.example.alpha", shadowOf(hide).getNextStartedActivity().getComponent().getPackageName());
		hidden2.getOnItemLongClickListener().onItemLongClick(hidden2, null, 0, 0);
		assertEquals(0, hidden2.getAdapter().getCount());
		controller.resume();
		waitUntil(() -> launcher.progressBar == null);
		assertNotNull(label(launcher, "Alpha"));
	}
}
