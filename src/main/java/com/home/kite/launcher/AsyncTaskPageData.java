/*
 * Carries one page's input and output between threads. Items and size limits are set on the UI
 * thread, the background callback fills generatedImages in item order, and the post-execute
 * callback takes the images and then calls cleanup.
 */
package com.home.kite.launcher;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * The work of one page for AppsCustomizeAsyncTask: the items to draw, the size each image may
 * take, and the callbacks run in the background and then on the UI thread.
 */
class AsyncTaskPageData {
	enum Type {
		LoadWidgetPreviewData
	}

	int page;
	ArrayList<Object> items;
	ArrayList<Bitmap> generatedImages;
	int maxImageWidth;
	int maxImageHeight;
	AsyncTaskCallback doInBackgroundCallback;
	AsyncTaskCallback postExecuteCallback;

	AsyncTaskPageData(int p, ArrayList<Object> l, int cw, int ch, AsyncTaskCallback bgR,
			AsyncTaskCallback postR) {
		page = p;
		items = l;
		generatedImages = new ArrayList<Bitmap>();
		maxImageWidth = cw;
		maxImageHeight = ch;
		doInBackgroundCallback = bgR;
		postExecuteCallback = postR;
	}

	void cleanup(boolean cancelled) {
		// Images of a cancelled page were never shown, so they can be freed at once.
		if (cancelled) {
			for (Bitmap b : generatedImages) {
				b.recycle();
			}
		}
		// Whether or not the bitmaps were recycled, the list is emptied, so this data no longer
		// refers to them.
		generatedImages.clear();
	}
}
