/*
 * Robolectric tests of the launcher's app drawer: the paged app grid, uninstall mode, the
 * searchable sectioned list with its index bar, the side menu with theme slides, the widgets tab,
 * notification count badges and the blurred background. Each test starts a Launcher through the
 * base class, usually opens the drawer with the all-apps button, and drives views through clicks,
 * touch events and broadcasts. Private fields such as mPages, mHeaderView and mPreviewView are
 * read with ReflectionHelpers. The main looper is idled, or polled with waitUntil, wherever work
 * is posted or runs in the background.
 */
package com.home.kite.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.home.kite.launcher.hide.HiddenAppsFragmentActivity;
import com.home.kite.launcher.search.IndexBarView;
import com.home.kite.launcher.search.PinnedHeaderListView;
import com.home.kite.launcher.settings.AppDrawerSetFrag;
import com.home.kite.launcher.settings.AppManagerActivity;
import com.home.kite.launcher.settings.IndicatorSetFrag;
import com.home.kite.launcher.settings.RamBoosterActivity;
import com.home.kite.launcher.settings.SettingsFragmentActivity;
import com.home.kite.launcher.themes.ThemeSelectionActivity;
import com.home.kite.launcher.widget.CustomWidgetProvider;
import com.home.kite.launcher.widget.theme.KiteThemeWidget;
import com.home.kite.launcher.widget.theme.KiteThemeWidgetProvider;
import com.home.kite.launcher.widgets.weather.KiteWeatherWidgetProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

public class DrawerTest extends LauncherTestBase {

	/**
	 * Settings written to this file before startLauncher are the ones the drawer reads when it is
	 * created.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(
				LauncherApplication.getSharedPreferencesKey(), Context.MODE_PRIVATE);
	}

	private static void idle() {
		// Runs every task queued on the main looper, such as work posted by a click, so the
		// assertions see its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Launcher openDrawer() {
		Launcher launcher = startLauncher();
		// Idling after the click lets the drawer finish the work the button posts before the test
		// inspects it.
		launcher.findViewById(R.id.all_apps_button).performClick();
		idle();
		return launcher;
	}

	/** Every app cell of the pane, page by page. */
	private static ArrayList<View> cells(AppsCustomizePagedView pane) {
		ArrayList<View> cells = new ArrayList<View>();
		// mPages is private, so it is read by reflection. Walking each page's children in order
		// yields the cells in drawer order across all pages.
		for (PagedViewGridLayout page : ReflectionHelpers.<ArrayList<PagedViewGridLayout>>getField(pane, "mPages")) {
			for (int i = 0; i < page.getPageChildCount(); i++)
				cells.add(page.getChildOnPageAt(i));
		}
		return cells;
	}

	/**
	 * Matches the row_title text exactly, case included. It returns null when no cell has that
	 * title, which the hidden-app and removed-app checks rely on.
	 */
	private static View cell(AppsCustomizePagedView pane, String title) {
		for (View cell : cells(pane))
			if (title.equals(((TextView) cell.findViewById(R.id.row_title)).getText().toString()))
				return cell;
		return null;
	}

	private static Intent next(Launcher launcher) {
		// Returns and consumes the next started intent, so each call sees a different one. It
		// gives null when nothing has been started since the previous call.
		return shadowOf(launcher).getNextStartedActivity();
	}

	@Test
	public void appsPagesShowVisibleAppsFollowIndicatorSettingsAndLaunch() {
		// Charlie is hidden by its flattened component name, and the indicator is set to the top
		// position, both before the launcher starts.
		prefs().edit().putStringSet(HiddenAppsFragmentActivity.HIDDEN_APPS,
				Collections.singleton("com.example.charlie/com.example.charlie.Main"))
				.putInt(IndicatorSetFrag.INDICATOR_POSITION, IndicatorSetFrag.INDICATOR_POSITION_TOP).commit();
		// Twenty extra apps, "Extra a" to "Extra t", are enough to need more than one page.
		for (int i = 0; i < 20; i++)
			installApp("com.example.extra" + i, "Extra " + (char) ('a' + i), false);
		Launcher launcher = openDrawer();
		AppsCustomizePagedView pane = launcher.mAppsCustomizeDrawer.mAppsCustomizePane;
		ArrayList<View> cells = cells(pane);
		// 23 is Alpha, Bravo and delta plus the twenty extras, with the hidden Charlie left out.
		assertEquals(23, cells.size());
		assertTrue(pane.getPageCount() > 1);
		assertEquals(4, ((PagedViewGridLayout) cells.get(0).getParent()).getColumnCount());
		assertNull(cell(pane, "Charlie"));
		// The order is case-insensitive: lowercase "delta" sorts after "Bravo" and before every
		// "Extra" app. Each label has its icon in compound drawable slot 1, which is the top.
		for (int i = 0; i < 3; i++) {
			TextView label = (TextView) cells.get(i).findViewById(R.id.row_title);
			assertEquals(new String[] {"Alpha", "Bravo", "delta"}[i], label.getText().toString());
			assertNotNull(label.getCompoundDrawables()[1]);
		}
		MyPageIndicator top = (MyPageIndicator) launcher.findViewById(R.id.drawer_top_page_indicator);
		// The top indicator is shown. The bottom one is only INVISIBLE, so it keeps its space. The
		// top indicator's page count matches the pane's.
		assertEquals(View.VISIBLE, top.getVisibility());
		assertEquals(View.INVISIBLE, launcher.findViewById(R.id.drawer_bottom_page_indicator).getVisibility());
		assertEquals(pane.getPageCount(), top.getPageCount());

		// Turning indicators off takes effect after a pause and resume, which the controller
		// performs.
		prefs().edit().putBoolean(AppDrawerSetFrag.INDICATOR_VISIBLITY, false).commit();
		controller.pause().resume();
		assertEquals(View.INVISIBLE, top.getVisibility());

		// In normal mode, a click starts the app's own component.
		cell(pane, "delta").performClick();
		assertEquals(new ComponentName("com.example.delta", "com.example.delta.Main"), next(launcher).getComponent());
	}

	@Test
	public void uninstallModeBadgesUserAppsUninstallsAndDropsRemovedPackage() {
		Launcher launcher = openDrawer();
		AppsCustomizeDrawerLayout drawer = launcher.mAppsCustomizeDrawer;
		AppsCustomizePagedView pane = drawer.mAppsCustomizePane;
		// In uninstall mode only Alpha is badged; Bravo has no badge and a click on it starts
		// nothing.
		launcher.findViewById(R.id.uninstall_button).performClick();
		assertEquals(View.VISIBLE, cell(pane, "Alpha").findViewById(R.id.uninstall).getVisibility());
		assertEquals(View.INVISIBLE, cell(pane, "Bravo").findViewById(R.id.uninstall).getVisibility());
		cell(pane, "Bravo").performClick();
		assertNull(next(launcher));
		cell(pane, "Alpha").performClick();
		Intent delete = next(launcher);
		// Clicking a badged app sends ACTION_DELETE with a "package:" URI naming its package.
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.alpha", delete.getDataString());

		// The search list has its own uninstall button, which badges Charlie there.
		launcher.findViewById(R.id.drawer_search).performClick();
		launcher.findViewById(R.id.search_uninstall_button).performClick();
		PinnedHeaderListView list = (PinnedHeaderListView) launcher.findViewById(R.id.list_view);
		// The list fills in the background, so the test polls until it is visible and has rows.
		waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
		int charlie = titles(list).indexOf("Charlie");
		// getChildAt takes a position relative to the first visible row, hence the subtraction.
		assertEquals(View.VISIBLE, list.getChildAt(charlie - list.getFirstVisiblePosition())
				.findViewById(R.id.uninstall).getVisibility());
		list.performItemClick(null, charlie, 0);
		assertEquals("package:com.example.charlie", next(launcher).getDataString());

		// The shadow package manager forgets Alpha, and the PACKAGE_REMOVED broadcast tells the
		// launcher. Both the search list and the pages then drop Alpha and keep Charlie.
		shadowOf(launcher.getPackageManager()).deletePackage("com.example.alpha");
		launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", "com.example.alpha", null)));
		waitUntil(() -> list.getVisibility() == View.VISIBLE && !titles(list).contains("Alpha"));
		assertTrue(titles(list).contains("Charlie"));
		assertNull(cell(pane, "Alpha"));
		assertNotNull(cell(pane, "Charlie"));
	}

	@Test
	public void searchListSectionsIndexBarAndFilter() {
		// Sixteen extra names give the E section five apps, more than one row, and add sections F
		// through P for the index bar.
		String[] more = {"Echo", "Elm", "Ember", "Eve", "Exit", "Fox", "Golf", "Hotel", "India", "Juliet", "Kilo", "Lima", "Mike", "Nova", "Oscar", "Papa"};
		for (String name : more)
			installApp("com.example." + name.toLowerCase(), name, false);
		Launcher launcher = openDrawer();
		launcher.findViewById(R.id.drawer_search).performClick();
		PinnedHeaderListView list = (PinnedHeaderListView) launcher.findViewById(R.id.list_view);
		waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
		assertEquals(4, list.getNumColumns());
		ArrayList<String> titles = titles(list);
		// Each section starts a row with a header item whose title is its letter, followed by its
		// apps, padded with null-titled items to the end of the row. So A, Alpha and two blanks
		// fill one row of four.
		assertEquals(Arrays.asList("A", "Alpha", null, null, "B", "Bravo", null, null), titles.subList(0, 8));
		int e = titles.indexOf("E"), h = titles.indexOf("H");
		// E spills over: the header, Echo, Elm and Ember fill the first row. The second row starts
		// with a blank under the header column, then Eve, Exit and one more blank, so F starts on
		// a row boundary.
		assertEquals(Arrays.asList("E", "Echo", "Elm", "Ember", null, "Eve", "Exit", null, "F"), titles.subList(e, e + 9));

		// A touch on the index bar's "H" jumps there and previews it; E's second row pins "E" on top.
		IndexBarView bar = ReflectionHelpers.getField(list, "mIndexBarView");
		// The tap's y lands in the middle of H's slot: the bar height minus the top and bottom
		// margins is split evenly across the sections.
		float margin = launcher.getResources().getDimension(R.dimen.index_bar_view_margin);
		float slot = (bar.getHeight() - 2 * margin) / bar.mListSections.size();
		// mListSections is searched for h, the adapter position of the H header.
		float y = margin + slot * (bar.mListSections.indexOf(h) + 0.5f);
		long now = SystemClock.uptimeMillis();
		// The x value of width - 2 lands on the index bar at the right edge. Down and up at the
		// same point make a tap.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, list.getWidth() - 2, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, list.getWidth() - 2, y, 0));
		idle();
		// The tap scrolls H's header to the first visible position and shows "H" in the preview
		// view.
		assertEquals(h, list.getFirstVisiblePosition());
		assertEquals("H", ((TextView) ReflectionHelpers.getField(list, "mPreviewView")).getText().toString());
		// Position e + 4 begins E's second row. With that row on top, the pinned header appears
		// and shows E's letter.
		list.setSelection(e + 4);
		idle();
		assertTrue(ReflectionHelpers.<Boolean>getField(list, "mHeaderVisible"));
		View header = ReflectionHelpers.getField(list, "mHeaderView");
		assertEquals("E", ((TextView) header.findViewById(R.id.row_title)).getText().toString());
		// as large as the section cell it stands for
		assertEquals(launcher.getResources().getDimensionPixelSize(R.dimen.app_icon_size), header.findViewById(R.id.row_title).getWidth());

		EditText search = (EditText) launcher.findViewById(R.id.search_view);
		// The filter matches case-insensitive substrings: "iM" matches only Lima, which comes back
		// under its own L header. The last row is not padded, so there are exactly two items.
		search.setText("iM");
		waitUntil(() -> list.getVisibility() == View.VISIBLE && titles(list).size() == 2);
		assertEquals(Arrays.asList("L", "Lima"), titles(list));
		// With no match, the list is GONE and the empty view is shown.
		search.setText("zz");
		waitUntil(() -> launcher.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
	}

	/** Opens the side menu once the theme slides are in (the flipper turns on opening). */
	private static ViewFlipper openMenu(Launcher launcher) {
		// The flipper exists only once the theme slides have loaded, so the test waits for it
		// before pressing the menu button.
		AppsCustomizeDrawerLayout drawer = launcher.mAppsCustomizeDrawer;
		waitUntil(() -> drawer.viewFlipper != null && drawer.viewFlipper.getChildCount() > 0);
		launcher.findViewById(R.id.drawer_button).performClick();
		// Opening starts the slides turning; closing stops them.
		assertTrue(drawer.viewFlipper.isFlipping());
		return drawer.viewFlipper;
	}

	@Test
	public void sideMenuThemeSlidesAndChoices() {
		// With Ocean installed and sunset stored as disliked, the flipper holds only the rose and
		// violet slides, each tagged with its package name.
		installApp("com.kite.theme.ocean", "Ocean", false);
		prefs().edit().putString(KiteThemeWidget.DISLIKE_PACKAGE, "com.kite.theme.sunset").commit();
		Launcher launcher = openDrawer();
		ViewFlipper flipper = openMenu(launcher);
		assertEquals(2, flipper.getChildCount());
		assertEquals("com.kite.theme.rose", flipper.getChildAt(0).getTag());
		assertEquals("com.kite.theme.violet", flipper.getChildAt(1).getTag());
		assertEquals(1, flipper.getDisplayedChild());
		// The prev and next buttons step the flipper back and forward by one slide.
		launcher.findViewById(R.id.theme_prev).performClick();
		assertEquals(0, flipper.getDisplayedChild());
		launcher.findViewById(R.id.theme_next).performClick();
		assertEquals(1, flipper.getDisplayedChild());
		// Clicking the shown slide opens the store page for that theme's package.
		flipper.getCurrentView().performClick();
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.kite.theme.violet"), next(launcher).getData());

		// The menu is reopened before each item, because picking an item closes it and stops the
		// slides.
		int[] items = {R.id.settings_layout, R.id.app_manager_layout, R.id.ram_boost_layout, R.id.theme_store_layout};
		Class<?>[] screens = {SettingsFragmentActivity.class, AppManagerActivity.class, RamBoosterActivity.class, ThemeSelectionActivity.class};
		for (int i = 0; i < items.length; i++) {
			openMenu(launcher);
			launcher.findViewById(items[i]).performClick();
			assertEquals(screens[i].getName(), next(launcher).getComponent().getClassName());
			assertFalse(flipper.isFlipping());
		}
		openMenu(launcher);
		// The apps item shows the search layout and hides the pager.
		launcher.findViewById(R.id.apps_layout).performClick();
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.search_layout).getVisibility());
		assertEquals(View.INVISIBLE, launcher.findViewById(R.id.pager_Layout).getVisibility());

		// With no active network, reload shows "No Internet" and keeps the reload button visible.
		shadowOf((ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		launcher.findViewById(R.id.reload_button).performClick();
		assertEquals("No Internet", ((TextView) launcher.findViewById(R.id.reload_text_view)).getText().toString());
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.reload_button).getVisibility());
	}

	@Test
	public void widgetsTabListsOwnAndSystemWidgetsAndAddsChosenOne() {
		// A Clock widget provider is built by hand with enough ActivityInfo for its label to be
		// read, then registered with the shadow AppWidgetManager. Binding is allowed so it can be
		// added without a prompt.
		AppWidgetProviderInfo clock = new AppWidgetProviderInfo();
		clock.provider = new ComponentName("com.example.alpha", "com.example.alpha.Clock");
		clock.providerInfo = new ActivityInfo();
		clock.providerInfo.packageName = "com.example.alpha";
		clock.providerInfo.name = "com.example.alpha.Clock";
		clock.providerInfo.nonLocalizedLabel = "Clock";
		clock.providerInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		shadowOf(widgets).addInstalledProvider(clock);
		shadowOf(widgets).setAllowedToBindAppWidgets(true);
		Launcher launcher = openDrawer();
		AppsCustomizePagedView pane = launcher.mAppsCustomizeDrawer.mAppsCustomizePane;
		openMenu(launcher);
		launcher.findViewById(R.id.widgets_layout).performClick();
		idle();
		assertEquals(AppsCustomizePagedView.ContentType.Widgets, pane.getContentType());
		ArrayList<View> cells = cells(pane);
		// Four cells: the launcher's three own widgets in the order below, then the installed
		// Clock.
		assertEquals(4, cells.size());
		Class<?>[] own = {CustomWidgetProvider.class, KiteThemeWidgetProvider.class, KiteWeatherWidgetProvider.class};
		String[] names = {"All apps", "Themes", "Weather and clock"};
		for (int i = 0; i < own.length; i++) {
			// Own widgets are tagged with their provider ComponentName, while the installed one is
			// tagged with its AppWidgetProviderInfo.
			assertEquals(new ComponentName(launcher, own[i]), cells.get(i).getTag());
			assertEquals(names[i], ((TextView) cells.get(i).findViewById(R.id.widget_name)).getText().toString());
		}
		assertEquals(clock, cells.get(3).getTag());
		assertEquals("Clock", ((TextView) cells.get(3).findViewById(R.id.widget_name)).getText().toString());
		// Previews are filled in asynchronously, so the test waits for the first one to appear.
		waitUntil(() -> ((ImageView) cells.get(0).findViewById(R.id.widget_preview)).getDrawable() != null);

		// This is the container on the first workspace screen that gains one child per added
		// widget.
		ViewGroup screen = (ViewGroup) ((ViewGroup) launcher.getWorkspace().getChildAt(0)).getChildAt(0);
		// Adding an own widget places a view tagged with KiteWidgetInfo and closes the drawer.
		cells.get(0).performClick();
		waitUntil(() -> screen.getChildCount() == 1);
		assertTrue(screen.getChildAt(0).getTag() instanceof KiteWidgetInfo);
		assertFalse(launcher.isAllAppsVisible());

		// The drawer is opened again and the Clock cell is clicked.
		launcher.findViewById(R.id.all_apps_button).performClick();
		cells.get(3).performClick();
		waitUntil(() -> screen.getChildCount() == 2);
		// The bound Clock widget's view carries an Integer tag instead.
		assertTrue(screen.getChildAt(1).getTag() instanceof Integer);
	}

	@Test
	public void iconNotificationSettingShowsCountsOnAppIcons() {
		Launcher launcher = openDrawer();
		AppsCustomizePagedView pane = launcher.mAppsCustomizeDrawer.mAppsCustomizePane;
		// Two active notifications are added for Alpha on the shadow listener service.
		NLService service = Robolectric.setupService(NLService.class);
		shadowOf(service).addActiveNotification("com.example.alpha", 1, new Notification());
		shadowOf(service).addActiveNotification("com.example.alpha", 2, new Notification());
		// The NL_LIST command broadcast asks for the counts again each time it is sent.
		Intent count = new Intent(NLService.NL_ACTION).putExtra(NLService.NL_COMMAND, NLService.NL_LIST);
		launcher.sendBroadcast(count);
		idle();
		// Until the listener is enabled in the secure settings, Alpha shows no badge even though
		// it has notifications.
		assertEquals(View.GONE, cell(pane, "Alpha").findViewById(R.id.notification_count).getVisibility());

		// After the listener is enabled by its flattened component name, the same broadcast shows
		// "2" on Alpha and still nothing on Charlie.
		Settings.Secure.putString(launcher.getContentResolver(), "enabled_notification_listeners",
				new ComponentName(launcher, NLService.class).flattenToString());
		launcher.sendBroadcast(count);
		idle();
		TextView alpha = (TextView) cell(pane, "Alpha").findViewById(R.id.notification_count);
		assertEquals(View.VISIBLE, alpha.getVisibility());
		assertEquals("2", alpha.getText().toString());
		assertEquals(View.GONE, cell(pane, "Charlie").findViewById(R.id.notification_count).getVisibility());
		service.onDestroy();
	}

	/**
	 * Native graphics mode gives real bitmap pixels, which the pixel assertions need.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void blurBackgroundShowsGaussianBlurredBitmap() {
		Launcher launcher = startLauncher();
		// Black on the left half, white on the right: the blur turns the edge into greys.
		Bitmap sharp = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		sharp.eraseColor(Color.BLACK);
		for (int x = 10; x < 20; x++)
			for (int y = 0; y < 10; y++)
				sharp.setPixel(x, y, Color.WHITE);
		ImageView view = new ImageView(launcher);
		// Radius 4 on a 20 by 10 bitmap. The blurred bitmap arrives later, so the test waits until
		// the view shows one that is not the source.
		launcher.mAppsCustomizeDrawer.setBlurBackground(view, sharp, 4);
		waitUntil(() -> ((BitmapDrawable) view.getDrawable()).getBitmap() != sharp);
		Bitmap blurred = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Columns 0 and 19 lie more than four pixels from the edge at x = 10, so they stay pure
		// black and pure white.
		assertEquals(Color.BLACK, blurred.getPixel(0, 5));
		assertEquals(Color.WHITE, blurred.getPixel(19, 5));
		// For a Gaussian of radius 4 as GaussianFilter builds it, the taps at +1 to +4 hold about
		// 0.35 of the weight. That makes column 9 about 89 and column 10 about 166, which sum to
		// 255 within rounding. The rows are all identical, so the column pass changes nothing.
		int left = Color.red(blurred.getPixel(9, 5)), right = Color.red(blurred.getPixel(10, 5));
		assertTrue(left > 40 && left < 128 && right > 128 && right < 215 && Math.abs(left + right - 255) <= 1);
		// The source bitmap keeps its pixels.
		assertEquals(Color.BLACK, sharp.getPixel(9, 5));
	}

	/**
	 * Every adapter item is an ApplicationInfo: section headers carry their letter as the title,
	 * and padding items have a null title.
	 */
	private static ArrayList<String> titles(PinnedHeaderListView list) {
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((ApplicationInfo) list.getAdapter().getItem(i)).title);
		return titles;
	}
}
