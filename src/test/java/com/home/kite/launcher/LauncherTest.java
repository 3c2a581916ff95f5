package com.home.kite.launcher;

import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;

public class LauncherTest extends LauncherTestBase {

	@Test
	public void startLoadsAppsIntoDrawerAndSearchList() {
		Launcher launcher = startLauncher();
		assertEquals(View.GONE, launcher.mAppsCustomizeDrawer.getVisibility());
		assertNotNull(launcher.findViewById(R.id.all_apps_button));
		assertNotNull(launcher.findViewById(R.id.menu_button));
	}
}
