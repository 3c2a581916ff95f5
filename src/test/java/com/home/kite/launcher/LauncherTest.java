/*
 * Robolectric tests of the home-screen Launcher. Each test starts it through the base class's
 * startLauncher, then drives clicks, Back presses and long presses. The tests check the drawer and
 * home layers, the drawer's search list, workspace shortcuts, the menu dialog and AdScreen's ad
 * calls. Background list rebuilds are awaited with waitUntil, which polls searchTitles until the
 * list matches an expected layout. The controller field set by startLauncher is reused to pause
 * and resume the Launcher so it rereads changed preferences.
 */
package com.home.kite.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.home.kite.launcher.hide.HiddenAppsFragmentActivity;
import com.home.kite.launcher.hide.MenuOptionsDialog;
import com.home.kite.launcher.settings.AppDrawerSetFrag;
import com.home.kite.launcher.settings.IconSetFrag;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

public class LauncherTest extends LauncherTestBase {

	/**
	 * Titles of the apps in the drawer's search list (section heads and blank cells left out), null while the
	 * list is being rebuilt in the background.
	 */
	private static ArrayList<String> searchTitles(Launcher launcher) {
		// A loading view that is anything but GONE means a rebuild is running. Returning null then
		// makes the caller's equals check fail, so waitUntil keeps polling instead of reading a
		// half-built list.
		if (launcher.mAppsCustomizeDrawer.mLoadingView.getVisibility() != View.GONE)
			return null;
		ArrayList<String> titles = new ArrayList<String>();
		// A copy: a rebuild started by the search text may still be filling the list
		for (ApplicationInfo info : new ArrayList<ApplicationInfo>(launcher.mAppsCustomizeDrawer.mListItems)) {
			// Slots with no info or no intent become null, so section heads and blank fill cells
			// keep their places. List indexes therefore line up with the adapter positions used by
			// the long-press test.
			titles.add(info != null && info.intent != null ? info.title : null);
		}
		return titles;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void startLoadsAppsIntoDrawerAndSearchList() throws Exception {
		// Charlie is hidden through the hide-apps screen's preference: it stays out of drawer and search
		RuntimeEnvironment.getApplication()
				.getSharedPreferences(LauncherApplication.getSharedPreferencesKey(), Context.MODE_PRIVATE).edit()
				.putStringSet(HiddenAppsFragmentActivity.HIDDEN_APPS, Collections.singleton(
						new ComponentName("com.example.charlie", "com.example.charlie.Main").flattenToString()))
				.commit();
		final Launcher launcher = startLauncher();
		AppsCustomizeDrawerLayout drawer = launcher.mAppsCustomizeDrawer;
		// Right after start the drawer is GONE, while the home drag layer is shown with its
		// all-apps and menu buttons.
		assertEquals(View.GONE, drawer.getVisibility());
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.drag_layer).getVisibility());
		assertTrue(launcher.findViewById(R.id.all_apps_button).isShown());
		assertTrue(launcher.findViewById(R.id.menu_button).isShown());
		// A fresh start has exactly one workspace screen.
		assertEquals(1, launcher.getWorkspace().getScreenCount());
		// The window shows the wallpaper behind the home screen
		assertTrue((launcher.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER) != 0);

		// Four cells a row, each letter its own section: head, app, blanks to the row's end
		final List<String> expected = Arrays.asList(null, "Alpha", null, null, null, "Bravo", null, null, null,
				"delta");
		// Three visible apps give three rows: 0 head, 1 Alpha, 2–3 blanks, 4 head, 5 Bravo, 6–7
		// blanks, 8 head, 9 delta. The last row gets no trailing blanks, and Charlie has no
		// section because it is hidden.
		waitUntil(() -> expected.equals(searchTitles(launcher)));
		// All visible apps fit on a single page of the paged pane.
		assertEquals(1, drawer.mAppsCustomizePane.getPageCount());

		// Home screen picture for the README's start command
		View decor = launcher.getWindow().getDecorView();
		// Drawing the decor view into an ARGB_8888 bitmap of the same size captures the whole
		// window. The parent folder is created first because FileOutputStream does not create
		// directories.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screens/home.png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void drawerOpensOverHomeAndBackReturns() {
		Launcher launcher = startLauncher();
		AppsCustomizeDrawerLayout drawer = launcher.mAppsCustomizeDrawer;
		// The click starts a transition posted to the main looper. Idling the looper lets it
		// finish, so the visibility checks see its end state.
		launcher.findViewById(R.id.all_apps_button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, drawer.getVisibility());
		assertFalse(drawer.isTransitioning());
		// The transition's end hides the home screen below the drawer
		assertEquals(View.INVISIBLE, launcher.findViewById(R.id.drag_layer).getVisibility());
		// Opening from the all-apps button selects the apps tab.
		assertEquals(AppsCustomizeDrawerLayout.APPS_TAB_TAG, drawer.getCurrentTabTag());
		assertEquals(View.VISIBLE, drawer.mAppsCustomizePane.getVisibility());

		// The first Back closes the drawer and shows the home layer again.
		launcher.onBackPressed();
		assertEquals(View.GONE, drawer.getVisibility());
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.drag_layer).getVisibility());
		// Back on the home screen keeps the launcher
		launcher.onBackPressed();
		assertFalse(launcher.isFinishing());
	}

	@Test
	public void longPressInSearchListPutsShortcutOnHomeScreen() {
		final Launcher launcher = startLauncher();
		AppsCustomizeDrawerLayout drawer = launcher.mAppsCustomizeDrawer;
		launcher.findViewById(R.id.all_apps_button).performClick();
		// Charlie is not hidden in this test, so a fourth section appears. Indexes run: 8 head, 9
		// Charlie, 10–11 blanks, 12 head, 13 delta.
		drawer.findViewById(R.id.drawer_search).performClick();
		final List<String> expected = Arrays.asList(null, "Alpha", null, null, null, "Bravo", null, null, null,
				"Charlie", null, null, null, "delta");
		waitUntil(() -> expected.equals(searchTitles(launcher)));
		// Bravo sits at index 5, so index 4 is the head of its row, and the listener must return
		// false for it.
		int position = expected.indexOf("Bravo");
		// A section head does not take the long press
		assertFalse(drawer.pinnedListView.getOnItemLongClickListener()
				.onItemLongClick(drawer.pinnedListView, new View(launcher), position - 1, 0));
		// A real cell from the adapter is passed as the pressed view. The listener returns true
		// when it accepts the press.
		View cell = drawer.pinnedAdapter.getView(position, null, drawer.pinnedListView);
		assertTrue(drawer.pinnedListView.getOnItemLongClickListener()
				.onItemLongClick(drawer.pinnedListView, cell, position, 0));

		// Accepting the press closes the drawer. The first screen's grid then holds exactly one
		// child: the Bravo shortcut.
		assertEquals(View.GONE, drawer.getVisibility());
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.drag_layer).getVisibility());
		Workspace workspace = launcher.getWorkspace();
		// The workspace's first child wraps that screen's GridLayout as its own first child.
		GridLayout screen = (GridLayout) ((android.view.ViewGroup) workspace.getChildAt(0)).getChildAt(0);
		assertEquals(1, screen.getChildCount());
		TextView shortcut = (TextView) screen.getChildAt(0);
		assertEquals("Bravo", shortcut.getText().toString());

		// Clicking the shortcut starts Bravo's Main activity, which the shadow records as the next
		// started activity.
		shortcut.performClick();
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.bravo", "com.example.bravo.Main"), started.getComponent());

		// Label colour, label font and icon base changed in the settings: the shortcut follows on return
		launcher.getSharedPreferences(LauncherApplication.getSharedPreferencesKey(), Context.MODE_PRIVATE).edit()
				.putInt(IconSetFrag.APP_LABEL_COLOR, Color.RED).putInt(IconSetFrag.APP_LABEL_FONT, 1)
				.putBoolean(AppDrawerSetFrag.SHOW_ICON_BASE, false).commit();
		// Pause then resume makes the Launcher reread the preferences. The same shortcut view is
		// checked afterwards, so it is updated in place.
		controller.pause().resume();
		assertEquals(Color.RED, shortcut.getCurrentTextColor());
		// Font index 1 yields a typeface other than Typeface.DEFAULT.
		assertNotEquals(Typeface.DEFAULT, shortcut.getTypeface());
		// With the icon base off, the top compound drawable wraps the very bitmap that
		// getIcon(false) returns; this is checked by identity.
		assertSame(((ApplicationInfo) shortcut.getTag()).getIcon(false),
				((BitmapDrawable) shortcut.getCompoundDrawables()[1]).getBitmap());
	}

	@Test
	public void menuButtonOpensMenuOptionsDialog() {
		Launcher launcher = startLauncher();
		launcher.findViewById(R.id.menu_button).performClick();
		// The menu button shows a MenuOptionsDialog, which Robolectric records as its latest
		// dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof MenuOptionsDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void adCallsRunAgainstStandInsAndInterstitialFails() {
		// AdScreen is built on its own and given a layout holding the banner view and an
		// ImageView, under the ids passed to the load calls below.
		AdScreen screen = Robolectric.buildActivity(AdScreen.class).setup().get();
		// A screen built on AdScreen holds the banner slot and an icon-ad image
		FrameLayout content = new FrameLayout(screen);
		PublisherAdView banner = new PublisherAdView(screen);
		banner.setId(R.id.adViewbanner);
		content.addView(banner);
		ImageView icon = new ImageView(screen);
		icon.setId(android.R.id.icon);
		content.addView(icon);
		screen.setContentView(content);
		// Each banner overload is called in turn: no arguments, a size of 320 by 50, and a view
		// id.
		screen.loadAdmobBanner();
		screen.loadAdmobBanner(320, 50);
		screen.loadAdmobBanner(R.id.adViewbanner);
		screen.loadInHouseFullscreen("fullscreen");
		screen.loadIconad(android.R.id.icon);
		screen.initMobileCore(com.ironsource.mobilcore.MobileCore.AD_UNITS.INTERSTITIAL);
		screen.loadAdmobInterstitial();
		screen.setAdmobInterstitialListener(true);
		// The static isLoadingInterstitial flag is true right after the listener is set. waitUntil
		// then pumps the looper until it clears, after which the static interstitial reports not
		// loaded.
		assertTrue(AdScreen.isLoadingInterstitial);
		waitUntil(() -> !AdScreen.isLoadingInterstitial);
		assertFalse(AdScreen.interstitial.isLoaded());
	}
}
