/*
 * Robolectric tests that drive the theme store screen through its real entry points and check what
 * it shows. The entry points are the Launcher's menu, a SEND intent from a theme app, and activity
 * recreation. Lists are filled from the test server named by the kite.server system property, and
 * connectivity is switched with the shadow ConnectivityManager. openStore keeps the activity's
 * controller in storeController so a test can later pause, resume or recreate the same store.
 * Loads run in the background, so tests poll with waitUntil, or with waitAdvancing where the Free
 * tab posts its pages with a delay.
 */
package com.home.kite.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.home.kite.launcher.themes.Constant;
import com.home.kite.launcher.themes.FeaturedThemeAdapter;
import com.home.kite.launcher.themes.ThemeDetails;
import com.home.kite.launcher.themes.ThemeSelectionActivity;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

public class ThemeStoreTest extends LauncherTestBase {

	/**
	 * Constant.currentPackage is static and outlives a test. Tests that apply a theme change it,
	 * and sendRecordsThemeAndAppliesItWhenAsked expects the launcher's own package at its start,
	 * so it is put back after every test.
	 */
	@After
	public void defaultTheme() {
		Constant.currentPackage = "com.home.kite.launcher";
	}

	/**
	 * Set only by openStore. Tests that build the store themselves have no controller here and
	 * must not pause or recreate through it.
	 */
	private ActivityController<ThemeSelectionActivity> storeController;

	/** Starts the Launcher, opens its menu and taps the themes item; builds the screen it starts. */
	private ThemeSelectionActivity openStore() {
		Launcher launcher = startLauncher();
		launcher.findViewById(R.id.menu_button).performClick();
		// The menu opens as a dialog, so its themes item is found in the latest dialog rather than
		// in the Launcher's views.
		ShadowDialog.getLatestDialog().findViewById(R.id.themes_menu).performClick();
		// getNextStartedActivity consumes the intent the Launcher asked to start. The assertion
		// makes sure it targets the store before it is built.
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(ThemeSelectionActivity.class.getName(), started.getComponent().getClassName());
		// Building from the started intent gives the store the same extras the Launcher sent;
		// setup runs it up to resumed.
		storeController = Robolectric.buildActivity(ThemeSelectionActivity.class, started).setup();
		return storeController.get();
	}

	@Test
	public void trendingFillsFromServerLeavingOutInstalled() {
		installApp("com.kite.theme.forest", "Forest", false);
		final ThemeSelectionActivity store = openStore();
		// The server's trending list has eight themes (as the other tests show); with Forest
		// installed, seven are left, and the pager holds three.
		waitUntil(() -> store.arrList.size() == 7 && store.pagerarrList.size() == 3);
		StaggeredGridView grid = (StaggeredGridView) store.findViewById(R.id.gridview);
		assertEquals(7, grid.getAdapter().getCount());
		// The store records installed theme packages in the saved INSTALLED_PACKAGES array, and
		// Forest must be among them.
		assertTrue(Arrays.asList(store.loadArray(Constant.INSTALLED_PACKAGES, store)).contains("com.kite.theme.forest"));
		final ViewPager pager = (ViewPager) store.findViewById(R.id.view_pager);
		assertEquals(3, pager.getAdapter().getCount());
		// The first slide's image must be loaded before the pager's own page turn is timed.
		waitUntil(() -> ((ImageView) pager.getChildAt(0).findViewById(R.id.item)).getDrawable() != null);
		int first = pager.getCurrentItem();
		// Running five seconds of main-looper time must move the pager on by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNotEquals(first, pager.getCurrentItem());
	}

	@Test
	public void installedPagerThemeLeavesItsOwnGridPlace() {
		final ThemeSelectionActivity store = openStore();
		// Nothing is installed yet, so all eight trending themes are listed.
		waitUntil(() -> store.arrList.size() == 8 && store.pagerarrList.size() == 3);
		// Rose, first in the pager and fifth in the grid, is installed; its store page is opened from the pager.
		installApp("com.kite.theme.rose", "Rose", false);
		((ViewPager) store.findViewById(R.id.view_pager)).getChildAt(0).performClick();
		// The Free tab's second page finds it installed and records it.
		store.viewPager.setCurrentItem(1);
		final ListView list = (ListView) store.findViewById(R.id.featured_list);
		// The footer goes away once a page has arrived, so size and footer together mark the first
		// Free page (4 themes) as done.
		waitAdvancing(() -> store.featuredarrList.size() == 4 && list.getFooterViewsCount() == 0);
		// Selecting the last row, index 3, makes the list ask for the next page.
		list.setSelection(3);
		// 4 + 3 = 7: the second page finds Rose installed and leaves it out.
		waitAdvancing(() -> store.featuredarrList.size() == 7 && list.getFooterViewsCount() == 0);
		// Pausing and resuming makes the trending grid re-read the installed record, dropping Rose
		// from 8 to 7; Ocean stays first.
		storeController.pause().resume();
		assertEquals(7, store.arrList.size());
		assertEquals("com.kite.theme.ocean", store.arrList.get(0).getPackageName());
	}

	@Test
	public void twoFullScreenPreviewsShowTogether() {
		ThemeSelectionActivity store = openStore();
		ArrayList<ThemeDetails> themes = new ArrayList<>();
		for (String id : new String[] {"1", "2"})
			themes.add(new ThemeDetails(id, id, "com.kite.theme." + id, System.getProperty("kite.server") + "/image/" + id + ".png?w=1080&h=1920", 1920, 1080));
		final StaggeredGridView grid = (StaggeredGridView) store.findViewById(R.id.gridview);
		// A fresh adapter on the store's own mCache, so both large previews must be held by that
		// one cache.
		grid.setAdapter(new FeaturedThemeAdapter(store.mCache, store, themes));
		waitUntil(() -> grid.getChildCount() == 2 && ((ImageView) grid.getChildAt(0).findViewById(R.id.item)).getDrawable() != null
				&& ((ImageView) grid.getChildAt(1).findViewById(R.id.item)).getDrawable() != null);
	}

	/** waitUntil, with the clock moving on (the Free tab shows each page after a delay). */
	private static void waitAdvancing(final BooleanSupplier condition) {
		// Each poll first runs 500 ms of main-looper time, so tasks posted with a delay become due
		// between checks.
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return condition.getAsBoolean();
		});
	}

	@Test
	public void freeTabPagesInUntilServerHasNoMore() throws Exception {
		installApp("com.kite.theme.forest", "Forest", false);
		final ThemeSelectionActivity store = openStore();
		store.viewPager.setCurrentItem(1);
		final ListView list = (ListView) store.findViewById(R.id.featured_list);
		// With Forest installed, the first page of four shows three, and the footer is gone.
		waitAdvancing(() -> store.featuredarrList.size() == 3 && list.getFooterViewsCount() == 0);
		assertEquals(View.GONE, store.featuredThemeFragment.getView().findViewById(R.id.no_internet).getVisibility());
		// The server out of reach for a while, online: the failed page is asked again, none is skipped.
		String server = System.getProperty("kite.server");
		// Opening and closing a socket on port 0 yields a free local port that nothing listens on,
		// so requests sent there fail.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("kite.server", "http://127.0.0.1:" + closed.getLocalPort());
		// Selecting row 2, the last, asks for the next page while the server cannot be reached.
		list.setSelection(2);
		// Twelve rounds of 500 ms of looper time give six seconds. The short real sleeps let the
		// background requests fail and post back.
		for (int i = 0; i < 12; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(50);
		}
		System.setProperty("kite.server", server);
		// With the server back, 3 + 4 = 7 items arrive.
		waitAdvancing(() -> store.featuredarrList.size() == 7 && list.getFooterViewsCount() == 0);
		// Offline at the list's end: the tab says so; reload, once online, asks for the next page.
		ConnectivityManager cm = (ConnectivityManager) store.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Row 6 is the last of seven, so the next page is asked for while offline.
		list.setSelection(6);
		View banner = store.featuredThemeFragment.getView().findViewById(R.id.rel_netconnect);
		waitAdvancing(() -> banner.getVisibility() == View.VISIBLE);
		TextView message = (TextView) banner.findViewById(R.id.no_internet);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals("No Internet Connection", message.getText().toString());
		shadowOf(cm).setActiveNetworkInfo(network);
		banner.findViewById(R.id.reload).performClick();
		// The last page (the server says no more): the footer ends and nothing more is asked for.
		waitAdvancing(() -> store.featuredarrList.size() == 11 && list.getFooterViewsCount() == 0);
		assertEquals(View.GONE, banner.getVisibility());
		list.setSelection(10);
		// Five seconds at the last row must bring no further request: the count stays 11 and no
		// footer is added.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(11, store.featuredarrList.size());
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void offlineTabsSaySoAndReloadAsksAgain() {
		// The store is not open yet, so the network is switched through the application's
		// ConnectivityManager.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Offline before the store starts, so both tabs load offline from their first creation.
		shadowOf(cm).setActiveNetworkInfo(null);
		final ThemeSelectionActivity store = openStore();
		View trending = store.downloadThemeFragment.getView(), free = store.featuredThemeFragment.getView();
		for (View tab : new View[] {trending, free}) {
			assertEquals(View.VISIBLE, tab.findViewById(R.id.rel_netconnect).getVisibility());
			assertEquals("No Internet Connection", ((TextView) tab.findViewById(R.id.no_internet)).getText().toString());
		}
		shadowOf(cm).setActiveNetworkInfo(network);
		// Only the trending tab's reload is pressed; the Free tab still loads its first page once
		// it is selected.
		trending.findViewById(R.id.reload).performClick();
		waitUntil(() -> store.arrList.size() == 8);
		assertEquals(View.GONE, trending.findViewById(R.id.rel_netconnect).getVisibility());
		store.viewPager.setCurrentItem(1);
		waitAdvancing(() -> store.featuredarrList.size() == 4);
		// A tap on a theme that isn't installed opens its store page.
		final StaggeredGridView grid = (StaggeredGridView) trending.findViewById(R.id.gridview);
		waitUntil(() -> grid.getChildCount() > 0);
		// Ocean heads the grid and is not installed, so the tap starts a market view intent for
		// it. The trailing "&" shows further parameters follow the id.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent page = shadowOf(store).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().startsWith("market://details?id=com.kite.theme.ocean&"));
	}

	@Test
	public void storeRecreatedOfflineReloadsOnline() {
		final ThemeSelectionActivity first = openStore();
		waitUntil(() -> first.arrList.size() == 8);
		ConnectivityManager cm = (ConnectivityManager) first.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The store is recreated offline, so the new instance shows the offline banner.
		shadowOf(cm).setActiveNetworkInfo(null);
		final ThemeSelectionActivity store = storeController.recreate().get();
		shadowOf(cm).setActiveNetworkInfo(network);
		// Child 0 of viewPager is the trending tab's page, which holds the reload button.
		store.viewPager.getChildAt(0).findViewById(R.id.reload).performClick();
		waitUntil(() -> store.arrList.size() == 8);
		assertEquals(8, ((StaggeredGridView) store.findViewById(R.id.gridview)).getAdapter().getCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
	public void mineTabAppliesAnInstalledTheme() {
		installApp("com.kite.theme.ocean", "Ocean", false);
		// The theme package's resources (it carries the names the launcher looks up).
		Resources app = RuntimeEnvironment.getApplication().getResources();
		// Built on the app's own assets, these Resources carry the launcher's names. Registering
		// them under the theme package makes lookups for that package return this object.
		Resources theme = new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration());
		ShadowPackageManager.resources.put("com.kite.theme.ocean", theme);
		final ThemeSelectionActivity store = openStore();
		// Ocean is installed, so 8 − 1 = 7 trending themes.
		waitUntil(() -> store.arrList.size() == 7);
		// Page 2 is the Mine tab, which lists the launcher itself plus Ocean.
		store.viewPager.setCurrentItem(2);
		waitUntil(() -> store.download_arrList.size() == 2);
		GridView mine = (GridView) store.findViewById(R.id.mine_grid);
		waitUntil(() -> mine.getChildCount() == 2);
		assertEquals("Kite Launcher", ((TextView) mine.getChildAt(0).findViewById(R.id.mine_name)).getText().toString());
		assertEquals("Ocean", ((TextView) mine.getChildAt(1).findViewById(R.id.mine_name)).getText().toString());
		// the two-line name's tile is as high as the other
		assertEquals(mine.getChildAt(0).getHeight(), mine.getChildAt(1).getHeight());
		// Tapping Ocean's tile applies it to the running Launcher, whose controller comes from the
		// base class.
		mine.performItemClick(mine.getChildAt(1), 1, 1);
		Launcher launcher = controller.get();
		assertEquals("com.kite.theme.ocean", GetThemeResourses.getPackageName(launcher));
		// assertSame: the Launcher must use exactly the Resources registered above.
		assertSame(theme, GetThemeResourses.getResourses(launcher));
		controller.recreate();
		Launcher again = controller.get();
		// The Launcher recreated under the new theme must finish loading, clearing its
		// progressBar.
		waitUntil(() -> again.progressBar == null);
	}

	/** A theme app hands its package over with SEND; the store records it, and applies it with APPLY. */
	private ThemeSelectionActivity send(boolean apply) {
		// The package goes in EXTRA_TEXT, and the boolean APPLY extra says whether to apply it as
		// well as record it.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "com.kite.theme.mine")
				.putExtra("APPLY", apply);
		Context app = RuntimeEnvironment.getApplication();
		// Resolving within the app's own package finds the activity its manifest registers for
		// this SEND. If that filter stopped matching, resolveActivity would find nothing and the
		// test would fail here.
		ActivityInfo target = app.getPackageManager().resolveActivity(send.setPackage(app.getPackageName()), 0).activityInfo;
		send.setClassName(target.packageName, target.name);
		final ThemeSelectionActivity store = Robolectric.buildActivity(ThemeSelectionActivity.class, send).setup().get();
		// The store records the sent package in INSTALLED_PACKAGES before the test goes on.
		waitUntil(() -> Arrays.asList(store.loadArray(Constant.INSTALLED_PACKAGES, store)).contains("com.kite.theme.mine"));
		return store;
	}

	@Test
	public void sendRecordsThemeAndAppliesItWhenAsked() {
		installApp("com.kite.theme.mine", "Mine", false);
		// Without APPLY the store stays open and the applied theme is still the launcher's own.
		ThemeSelectionActivity store = send(false);
		assertFalse(store.isFinishing());
		assertEquals("com.home.kite.launcher", GetThemeResourses.getPackageName(store));
		// With APPLY it finishes itself and the sent package becomes the applied theme.
		store = send(true);
		assertTrue(store.isFinishing());
		assertEquals("com.kite.theme.mine", GetThemeResourses.getPackageName(store));
	}

	@Test
	public void sendOfflineRecordsAndAppliesTheTheme() {
		installApp("com.kite.theme.mine", "Mine", false);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline from the start: recording and applying must not depend on the network.
		shadowOf(cm).setActiveNetworkInfo(null);
		ThemeSelectionActivity store = send(true);
		assertTrue(store.isFinishing());
		assertEquals("com.kite.theme.mine", GetThemeResourses.getPackageName(store));
	}

	@Test
	public void sendWithoutPackageStoresNothing() {
		// No EXTRA_TEXT. The activity is targeted by class directly, with no resolving.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.setClassName(RuntimeEnvironment.getApplication(), ThemeSelectionActivity.class.getName());
		final ThemeSelectionActivity store = Robolectric.buildActivity(ThemeSelectionActivity.class, send).setup().get();
		// rel_blue_load going away marks the store's handling as finished; only the launcher's own
		// package must then be recorded.
		waitUntil(() -> store.rel_blue_load.getVisibility() == View.GONE);
		assertEquals(Arrays.asList("com.home.kite.launcher"), Arrays.asList(store.loadArray(Constant.INSTALLED_PACKAGES, store)));
	}
}
