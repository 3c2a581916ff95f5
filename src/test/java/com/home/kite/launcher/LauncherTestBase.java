/*
 * Shared setup for the Launcher tests. A local KiteServer starts once per test class, and its
 * address is published in the kite.server system property. installApp registers fake apps with
 * Robolectric's package manager as launchable activities, and startLauncher builds the Launcher
 * and waits for its first app load. waitUntil is how tests wait on background work: it idles the
 * main looper in a loop. Subclasses use the controller field to pause and resume the started
 * Launcher.
 */
package com.home.kite.launcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.home.kite.launcher.widget.KiteWidgetManager;

import java.util.function.BooleanSupplier;

import kiteserver.KiteServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Starts the server replacement, installs a few apps and starts the Launcher as the program does. */
@RunWith(RobolectricTestRunner.class)
public abstract class LauncherTestBase {

	@BeforeClass
	public static void startServer() throws Exception {
		// The number returned by KiteServer.start(0) becomes the port in the property's URL.
		// BeforeClass runs this before any test of the class, so every Launcher built later sees
		// the property.
		System.setProperty("kite.server", "http://127.0.0.1:" + KiteServer.start(0));
	}

	@AfterClass
	public static void stopServer() {
		KiteServer.stop();
		// The property is cleared after the server stops, so a later test class never sees an
		// address with no server behind it.
		System.clearProperty("kite.server");
	}

	/**
	 * Registers a package with one exported activity named pkg + ".Main" and a MAIN/LAUNCHER
	 * intent filter, so launcher queries find it. Passing system as true sets FLAG_SYSTEM on the
	 * shared ApplicationInfo.
	 */
	protected static void installApp(String pkg, String label, boolean system) {
		android.content.pm.ApplicationInfo app = new android.content.pm.ApplicationInfo();
		app.packageName = pkg;
		app.nonLocalizedLabel = label;
		app.flags = system ? android.content.pm.ApplicationInfo.FLAG_SYSTEM : 0;
		ActivityInfo activity = new ActivityInfo();
		activity.packageName = pkg;
		activity.name = pkg + ".Main";
		activity.nonLocalizedLabel = label;
		activity.exported = true;
		activity.applicationInfo = app;
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "1.0";
		info.applicationInfo = app;
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// The package is installed first; then its activity is added, and the filter is attached
		// to that activity's component name.
		shadowOf(pm).installPackage(info);
		shadowOf(pm).addOrUpdateActivity(activity);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(new ComponentName(pkg, activity.name), filter);
	}

	/**
	 * Set by startLauncher and null before it runs.
	 */
	protected ActivityController<Launcher> controller;

	/** Installs Alpha, Bravo (system), Charlie and delta, starts the Launcher and waits for its app list. */
	protected Launcher startLauncher() {
		installApp("com.example.alpha", "Alpha", false);
		installApp("com.example.bravo", "Bravo", true);
		installApp("com.example.charlie", "Charlie", false);
		installApp("com.example.delta", "delta", false);
		// as in a new process, no widget of an earlier test is placed
		ReflectionHelpers.<java.util.Map<?, ?>>getField(KiteWidgetManager.getInstance(), "hashMap").clear();
		// setup drives the Launcher through create, start, resume and visible.
		controller = Robolectric.buildActivity(Launcher.class).setup();
		final Launcher launcher = controller.get();
		// The Launcher's progressBar field turning null is taken as the end of its app loading.
		// Each test therefore begins with the app list in place.
		waitUntil(() -> launcher.progressBar == null);
		return launcher;
	}

	/** Runs the main looper until the condition holds (background tasks post their results there). */
	protected static void waitUntil(BooleanSupplier condition) {
		// The limit is ten seconds of wall time. Each pass idles the main looper, checks the
		// condition, and then sleeps 20 ms so background threads can post results. Past the limit
		// the assertion fails with "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Rethrown unchecked so callers need no throws clause.
				throw new RuntimeException(e);
			}
		}
	}
}
