package com.home.kite.launcher.themes;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The list and pager image: a CustomImageView of its own type, since ThemeCache loads the two
 * kinds through different overloads.
 */
public class ListImageView extends CustomImageView {

	public ListImageView(Context context) {
		super(context);
	}

	public ListImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
