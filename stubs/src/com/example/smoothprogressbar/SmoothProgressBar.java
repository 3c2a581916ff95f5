// Small replacement for the unserved library SmoothProgressBar: a plain ProgressBar that layouts can name.
package com.example.smoothprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SmoothProgressBar extends ProgressBar {

	public SmoothProgressBar(Context context) {
		super(context);
	}

	public SmoothProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
