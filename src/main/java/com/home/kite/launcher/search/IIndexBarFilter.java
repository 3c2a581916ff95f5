package com.home.kite.launcher.search;

/**
 * y is the touch y coordinate, sectionPosition is the list position of the touched section's
 * row, and previewText is that row's text.
 */
public interface IIndexBarFilter {
	public void filterList(float y, int sectionPosition, String previewText);
}
