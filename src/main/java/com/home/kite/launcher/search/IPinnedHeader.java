/*
 * Reports per list position whether the pinned header is gone, visible or pushed up, and fills it.
 */
package com.home.kite.launcher.search;

import android.view.View;

public interface IPinnedHeader {
	public int PINNED_HEADER_GONE = 0;
	public int PINNED_HEADER_VISIBLE = 1;
	public int PINNED_HEADER_PUSHED_UP = 2;

	int getPinnedHeaderState(int position);

	void configurePinnedHeader(View header, int position);
}
