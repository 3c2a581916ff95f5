package com.home.kite.launcher.hide;

/**
 * Callback given the index of a view about to be removed.
 */
public interface OnViewRemovedListner {
	public abstract void onViewRemoved(int indexToBeRemoved);
}
