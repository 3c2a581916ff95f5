package com.home.kite.launcher.search;

/**
 * index is the touch y coordinate, sectionPosition is the list position of the touched section's
 * row, and previewText is that row's text.
 */
public interface IIndexBarFilter {
	public void filterList(float index, int sectionPosition, String previewText);
}
