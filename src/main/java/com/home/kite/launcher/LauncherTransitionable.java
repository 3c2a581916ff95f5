/*
 * Lets a view take part in the workspace and drawer change through four callbacks. Each gets the
 * launcher, and prepare, start and end also get whether the change is animated and its direction.
 * Step reports the progress t along the way.
 */
package com.home.kite.launcher;

import android.view.View;

/**
 * A view that takes part in the change between the workspace and the app drawer. The launcher
 * calls prepare, start, step and end in that order on every change.
 */
public interface LauncherTransitionable {
	View getContent();

	void onLauncherTransitionPrepare(Launcher l, boolean animated, boolean toWorkspace);

	void onLauncherTransitionStart(Launcher l, boolean animated, boolean toWorkspace);

	void onLauncherTransitionStep(Launcher l, float t);

	void onLauncherTransitionEnd(Launcher l, boolean animated, boolean toWorkspace);
}
