package com.home.kite.launcher.hide;

/**
 * Callback told that an item moved from oldIndex to newIndex.
 */
public interface OnRearrangeListener {
    public abstract void onRearrange(int oldIndex, int newIndex);
}
