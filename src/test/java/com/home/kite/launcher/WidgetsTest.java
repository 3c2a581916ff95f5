/*
 * Robolectric tests for the launcher's home-screen widgets: the all-apps widget, the theme-slides
 * widget and the weather and clock widget. They also check what removing a home screen does to its
 * widgets and their alarms. addWidget places a widget the way a user does, through the menu and
 * the widgets tab. Periodic refreshes are triggered by finding the alarm a widget scheduled in the
 * shadow AlarmManager and starting its service with that alarm's saved intent. setOnline switches
 * connectivity, and helpers read widget texts and flipper slides for the assertions.
 */
package com.home.kite.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.home.kite.launcher.widget.CustomWidgetProvider;
import com.home.kite.launcher.widget.CustomWidgetService;
import com.home.kite.launcher.widget.KiteWidgetManager;
import com.home.kite.launcher.widget.theme.KiteThemeWidget;
import com.home.kite.launcher.widget.theme.KiteThemeWidgetProvider;
import com.home.kite.launcher.widget.theme.KiteThemeWidgetService;
import com.home.kite.launcher.widgets.weather.CityFinderActivity;
import com.home.kite.launcher.widgets.weather.KiteClockService;
import com.home.kite.launcher.widgets.weather.KiteWeather;
import com.home.kite.launcher.widgets.weather.KiteWeatherService;
import com.home.kite.launcher.widgets.weather.KiteWeatherWidgetProvider;
import com.home.kite.launcher.widgets.weather.WeatherMainActivity;
import com.home.kite.launcher.widgets.weather.WeatherSettingsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

public class WidgetsTest extends LauncherTestBase {

	/** Opens the widgets tab from the Launcher's menu and taps the provider's cell; returns the placed widget. */
	private static KiteWidgetInfo addWidget(Launcher launcher, Class<?> provider) {
		launcher.findViewById(R.id.menu_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.add_widgets_menu).performClick();
		// Called with a condition that is already true, so the call only does the waiting it does
		// before its first check; the drawer's cells are searched after it.
		waitUntil(() -> true);
		final ComponentName name = new ComponentName(launcher, provider);
		// The drawer cell tagged with the provider's ComponentName places the widget on the
		// current workspace page. If no cell matches, find returns null and this line throws.
		find(launcher.mAppsCustomizeDrawer.mAppsCustomizePane, v -> name.equals(v.getTag())).performClick();
		waitUntil(() -> true);
		// The first view found depth-first whose KiteWidgetInfo names the provider. With two
		// widgets of one provider, this can be the older one rather than the one just placed.
		return (KiteWidgetInfo) find(launcher.getWorkspace(), v -> v.getTag() instanceof KiteWidgetInfo
				&& name.equals(((KiteWidgetInfo) v.getTag()).componentName)).getTag();
	}

	/**
	 * Depth-first, pre-order search: the view itself is tested before its children, and null is
	 * returned when nothing matches.
	 */
	private static View find(View view, Predicate<View> match) {
		if (match.test(view))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), match);
				if (found != null)
					return found;
			}
		return null;
	}

	private static List<ScheduledAlarm> alarms(Context context) {
		// Every alarm currently scheduled through the context's AlarmManager, read from its
		// shadow.
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** The intent of the scheduled alarm that starts the service. */
	private static Intent alarm(Context context, Class<?> service) {
		// The first alarm whose PendingIntent's saved intent names the service class; null when
		// none does.
		for (ScheduledAlarm alarm : alarms(context)) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (intent.getComponent().getClassName().equals(service.getName()))
				return intent;
		}
		return null;
	}

	private static void setOnline(Context context, boolean online) {
		// Online installs a connected Wi-Fi NetworkInfo; offline installs none, which the tests
		// use as no network.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
						0, true, NetworkInfo.State.CONNECTED) : null);
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	/** The clock shows the time (12-hour) and date of now, or of before when a minute turned meanwhile. */
	private static void assertClock(View widget, long before) {
		// Time and unit are joined with nothing between them, so any space the format puts before
		// "aa" must come from the views' own texts.
		String shown = text(widget, R.id.time_View) + text(widget, R.id.time_unit_View) + ", " + text(widget, R.id.date_View);
		String format = "hh:mm aa, EEE, dd MMM, yy";
		// If the shown text matches the time taken before the refresh, the check passes. Otherwise
		// it must match now, which covers a minute turning in between.
		if (!shown.equals(DateFormat.format(format, before).toString()))
			assertEquals(DateFormat.format(format, System.currentTimeMillis()).toString(), shown);
	}

	private static Intent tap(Launcher launcher, KiteWidgetInfo info) {
		// Returns the activity the tap started, or null when the tap started none.
		info.megaWidgetView.performClick();
		return shadowOf(launcher).getNextStartedActivity();
	}

	@Test
	public void allAppsWidgetShowsIconWhenThemeLacksItReThemesOnAlarmAndOpensDrawer() {
		// The applied theme holds none of the launcher's drawables (list_back, ic_allapps): its own are used
		installApp("com.kite.theme.bare", "Bare", false);
		// The system Resources stand for a theme without the launcher's drawables; choosing it in
		// the PACKAGE preference before start makes it the applied theme.
		ShadowPackageManager.resources.put("com.kite.theme.bare", Resources.getSystem());
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("PACKAGE", "com.kite.theme.bare").commit();
		Launcher launcher = startLauncher();
		KiteWidgetInfo info = addWidget(launcher, CustomWidgetProvider.class);
		ImageView icon = (ImageView) info.megaWidgetView.findViewById(R.id.widget_image_view);
		assertNotNull(icon.getDrawable());
		assertEquals(View.GONE, launcher.mAppsCustomizeDrawer.getVisibility());

		// Clearing the icon makes the alarm's redraw visible.
		icon.setImageDrawable(null);
		// startCommand(0, 1) passes no flags and start id 1, with the same intent the alarm would
		// deliver.
		Robolectric.buildService(CustomWidgetService.class, alarm(launcher, CustomWidgetService.class)).create()
				.startCommand(0, 1);
		assertNotNull(icon.getDrawable());

		// a tap opens the drawer on its apps, as the Apps button does
		assertNull(tap(launcher, info));
		assertEquals(View.VISIBLE, launcher.mAppsCustomizeDrawer.getVisibility());
		assertEquals(AppsCustomizeDrawerLayout.APPS_TAB_TAG, launcher.mAppsCustomizeDrawer.getCurrentTabTag());
	}

	@Test
	public void themeWidgetShowsServerSlidesFlipsDislikesReloadsAndOpensStorePage() {
		Launcher launcher = startLauncher();
		installApp("com.kite.theme.forest", "Forest", false);
		// The dislike list is stored before the widget is placed, so its first load already leaves
		// Midnight out.
		launcher.getSharedPreferences(LauncherApplication.getSharedPreferencesKey(), Context.MODE_PRIVATE).edit()
				.putString(KiteThemeWidget.DISLIKE_PACKAGE, "com.kite.theme.midnight").commit();
		// Offline when placed: the widget shows a reload button and no slides, and a tap opens
		// nothing.
		setOnline(launcher, false);
		KiteWidgetInfo info = addWidget(launcher, KiteThemeWidgetProvider.class);
		final View widget = info.megaWidgetView;
		final ViewFlipper flipper = (ViewFlipper) widget.findViewById(R.id.widget_viewFlipper);
		assertEquals("No Internet", text(widget, R.id.reload_text_view));
		assertEquals(View.VISIBLE, widget.findViewById(R.id.reload_button).getVisibility());
		assertEquals(0, flipper.getChildCount());
		assertNull(tap(launcher, info));

		setOnline(launcher, true);
		widget.findViewById(R.id.reload_button).performClick();
		waitUntil(() -> flipper.getChildCount() > 0);
		// slide_more is forest, midnight, desert, lime, ice: forest is installed, midnight disliked
		assertEquals("[com.kite.theme.desert, com.kite.theme.lime, com.kite.theme.ice]", slides(flipper).toString());
		// The slide on show is Lime, so its web store page opens.
		assertEquals(storePage("com.kite.theme.lime"), tap(launcher, info).getData().toString());
		// Scrolling up moves to Ice, and scrolling down returns to Lime.
		widget.findViewById(R.id.widget_scroll_up).performClick();
		assertEquals(storePage("com.kite.theme.ice"), tap(launcher, info).getData().toString());
		widget.findViewById(R.id.widget_scroll_down).performClick();
		assertEquals("com.kite.theme.lime", flipper.getCurrentView().getTag());

		// Disliking removes the slide on show (Lime) and appends its package to DISLIKE_PACKAGE,
		// joined to the earlier entry with ";".
		widget.findViewById(R.id.widget_dislike_view).performClick();
		assertEquals("[com.kite.theme.desert, com.kite.theme.ice]", slides(flipper).toString());
		assertEquals("com.kite.theme.midnight;com.kite.theme.lime", launcher.getSharedPreferences(
				LauncherApplication.getSharedPreferencesKey(), Context.MODE_PRIVATE).getString(KiteThemeWidget.DISLIKE_PACKAGE, null));

		// its alarm reloads the slides: the same ones, the disliked one still left out
		final View shown = flipper.getChildAt(0);
		Robolectric.buildService(KiteThemeWidgetService.class, alarm(launcher, KiteThemeWidgetService.class)).create()
				.startCommand(0, 1);
		waitUntil(() -> flipper.getChildCount() != 2 || flipper.getChildAt(0) != shown);
		assertEquals("[com.kite.theme.desert, com.kite.theme.ice]", slides(flipper).toString());
	}

	@Test
	public void weatherWidgetShowsPlaceOrWhyNotAndClockRefreshesOnAlarmsAndNetworkChange() {
		Launcher launcher = startLauncher();
		setOnline(launcher, false);
		// Taken before the widget is added, so assertClock accepts a minute turning while it is
		// placed.
		long before = System.currentTimeMillis();
		KiteWidgetInfo info = addWidget(launcher, KiteWeatherWidgetProvider.class);
		View widget = info.megaWidgetView;
		assertEquals("No internet", text(widget, R.id.descrWeatherWidget));
		assertClock(widget, before);
		// its screen says so too
		Intent opened = tap(launcher, info);
		assertEquals(WeatherMainActivity.class.getName(), opened.getComponent().getClassName());
		View main = Robolectric.buildActivity(WeatherMainActivity.class, opened).setup().get().getWindow().getDecorView();
		assertEquals("No internet", text(main, R.id.weather_main_description));

		// back online with no place stored: widget and screen ask again
		setOnline(launcher, true);
		// The widget reacts to the connectivity broadcast. Online with no stored place, both
		// widget and screen ask for a location.
		launcher.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil(() -> text(widget, R.id.descrWeatherWidget).equals("Set location"));
		assertEquals("Set location", text(main, R.id.weather_main_description));

		// the hourly alarm fetches the weather of the stored place
		PreferenceManager.getDefaultSharedPreferences(launcher).edit().putString(KiteWeather.TEMP_WOEID, "44418").commit();
		Robolectric.buildService(KiteWeatherService.class, alarm(launcher, KiteWeatherService.class)).create()
				.startCommand(0, 1);
		waitUntil(() -> text(widget, R.id.descrWeatherWidget).equals("Cloudy"));
		assertEquals("London 54 F", text(widget, R.id.locationWidget) + " " + text(widget, R.id.tempWidget) + " "
				+ text(widget, R.id.tempUnitWidget));

		// the minute alarm redraws the clock
		((TextView) widget.findViewById(R.id.time_View)).setText("");
		before = System.currentTimeMillis();
		Robolectric.buildService(KiteClockService.class, alarm(launcher, KiteClockService.class)).create()
				.startCommand(0, 1);
		assertClock(widget, before);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY) // the typeface tells its font file
	public void weatherSettingsStorePlaceUnitColourAndFontForTheNextRefresh() {
		Launcher launcher = startLauncher();
		KiteWidgetInfo info = addWidget(launcher, KiteWeatherWidgetProvider.class);
		View widget = info.megaWidgetView;
		ActivityController<WeatherMainActivity> main = Robolectric.buildActivity(WeatherMainActivity.class,
				tap(launcher, info)).setup();
		assertEquals("Set location", text(main.get().getWindow().getDecorView(), R.id.weather_main_description));
		main.get().findViewById(R.id.weather_main_settings).performClick();
		ActivityController<WeatherSettingsActivity> settings = Robolectric.buildActivity(WeatherSettingsActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup();
		WeatherSettingsActivity screen = settings.get();

		// The location row opens the city finder. The search for "par" returns one city, and
		// picking it finishes the finder.
		screen.findViewById(R.id.locationView).performClick();
		CityFinderActivity finder = Robolectric.buildActivity(CityFinderActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		((EditText) finder.findViewById(R.id.city_edit)).setText("par");
		finder.findViewById(R.id.city_search_button).performClick();
		final ListView cities = (ListView) finder.findViewById(R.id.city_list);
		waitUntil(() -> cities.getCount() > 0);
		assertEquals(1, cities.getCount());
		assertEquals("Paris, France", cities.getItemAtPosition(0));
		cities.performItemClick(null, 0, 0);
		assertTrue(finder.isFinishing());
		// Pausing and resuming makes the settings screen re-read the stored place.
		settings.pause().resume();
		assertEquals("Paris, France", text(screen.getWindow().getDecorView(), R.id.current_location));

		screen.findViewById(R.id.tempUnitView).performClick();
		// Item 0 of the unit dialog is Celsius.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals("Celsius", text(screen.getWindow().getDecorView(), R.id.current_temp_unit));
		screen.findViewById(R.id.tempColorView).performClick();
		AlertDialog colours = (AlertDialog) ShadowDialog.getLatestDialog();
		// The colour dialog's swatches are tagged with their colour ints, and the positive button
		// confirms the pick.
		find(colours.getWindow().getDecorView(), v -> Integer.valueOf(0xFFF44336).equals(v.getTag())).performClick();
		colours.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		screen.findViewById(R.id.tempFontView).performClick();
		ListView fonts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.backup_file_List);
		// Item 1 of the font list is Serif.
		fonts.performItemClick(null, 1, 1);
		assertEquals("Serif", text(screen.getWindow().getDecorView(), R.id.current_temp_font));
		screen.findViewById(R.id.done_button).performClick();
		assertTrue(screen.isFinishing());

		// The weather screen refetches on resume and shows the new unit. The widget takes the
		// place, unit, colour and font on its next alarm.
		main.pause().resume();
		waitUntil(() -> text(main.get().getWindow().getDecorView(), R.id.weather_main_temp).equals("14\u00b0C"));
		Robolectric.buildService(KiteWeatherService.class, alarm(launcher, KiteWeatherService.class)).create()
				.startCommand(0, 1);
		waitUntil(() -> text(widget, R.id.locationWidget).equals("Paris"));
		TextView temp = (TextView) widget.findViewById(R.id.tempWidget);
		assertEquals("14 C", temp.getText() + " " + text(widget, R.id.tempUnitWidget));
		assertEquals(0xFFF44336, temp.getCurrentTextColor());
		// In legacy graphics mode the shadow typeface records the font file it was made from.
		assertEquals("DejaVuSerif.ttf", ((ShadowLegacyTypeface) Shadow.extract(temp.getTypeface())).getFontDescription()
				.getFamilyName());
	}

	@Test
	public void removingAHomeScreenDeletesItsWidgetsAndCancelsTheirAlarmsButThoseOfWidgetsLeft() {
		Launcher launcher = startLauncher();
		KiteWidgetInfo kept = addWidget(launcher, KiteThemeWidgetProvider.class);
		launcher.findViewById(R.id.menu_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.add_screen_menu).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		// Adds a second home screen, which the three widgets below are placed on.
		edit.findViewById(R.id.add_screen_button).performClick();
		edit.findViewById(R.id.done_button).performClick();
		launcher.getWorkspace().setCurrentItem(1);
		KiteWidgetInfo[] widgets = { addWidget(launcher, CustomWidgetProvider.class),
				addWidget(launcher, KiteThemeWidgetProvider.class), addWidget(launcher, KiteWeatherWidgetProvider.class) };
		// the theme widgets' alarm refills each of them
		final List<ViewFlipper> flippers = new ArrayList<ViewFlipper>();
		// Both theme widgets, the one on each screen, are found by their provider.
		for (int id : KiteWidgetManager.getInstance().getAppWidgetIds(widgets[1].componentName))
			flippers.add((ViewFlipper) KiteWidgetManager.getInstance().getAppWidgetViews(id).findViewById(R.id.widget_viewFlipper));
		assertEquals(2, flippers.size());
		waitUntil(() -> flippers.get(0).getChildCount() > 0 && flippers.get(1).getChildCount() > 0);
		flippers.get(0).removeAllViews();
		flippers.get(1).removeAllViews();
		// One start of the theme service refills both flippers: it serves every theme widget.
		Robolectric.buildService(KiteThemeWidgetService.class, alarm(launcher, KiteThemeWidgetService.class)).create()
				.startCommand(0, 1);
		waitUntil(() -> flippers.get(0).getChildCount() > 0 && flippers.get(1).getChildCount() > 0);
		// Four alarms in all; after the removal, only the theme service's is left, since a theme
		// widget remains on the first screen.
		assertEquals(4, alarms(launcher).size());

		launcher.findViewById(R.id.menu_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.add_screen_menu).performClick();
		waitUntil(() -> true);
		// The screen grid is looked up in the dialog held from the first opening.
		GridView screens = (GridView) edit.findViewById(R.id.screen_grid);
		assertEquals(2, screens.getChildCount());
		// Removes the second screen, which holds the three widgets added to it.
		screens.getChildAt(1).findViewById(R.id.remove_screen).performClick();
		waitUntil(() -> true);
		assertEquals(1, launcher.getWorkspace().getScreenCount());
		assertEquals(1, alarms(launcher).size());
		assertNotNull(alarm(launcher, KiteThemeWidgetService.class));
		// The theme provider keeps only the first screen's widget id; the other providers keep
		// none.
		for (KiteWidgetInfo widget : widgets)
			assertArrayEquals(widget.componentName.equals(kept.componentName) ? new int[] { kept.appWidgetId } : new int[0],
					KiteWidgetManager.getInstance().getAppWidgetIds(widget.componentName));
	}

	private static String storePage(String pkg) {
		// The web store page the theme widget's tap opens, unlike the store screen's market
		// intent.
		return "https://play.google.com/store/apps/details?id=" + pkg;
	}

	private static List<Object> slides(ViewFlipper flipper) {
		// Slide tags in flipper order; each tag is a theme package name.
		List<Object> tags = new ArrayList<Object>();
		for (int i = 0; i < flipper.getChildCount(); i++)
			tags.add(flipper.getChildAt(i).getTag());
		return tags;
	}
}
