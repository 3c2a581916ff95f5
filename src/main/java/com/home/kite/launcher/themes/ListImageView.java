package com.home.kite.launcher.themes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The list and pager image: an ImageView whose height follows its width by the aspect ratio
 * (width / height) last set. With no usable ratio it measures as a plain ImageView.
 */
public class ListImageView extends ImageView {
	float aspectRatio;

	public ListImageView(Context context) {
		super(context);
	}

	public ListImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAspectRatio(float aspectRatio) {
		if (this.aspectRatio != aspectRatio) {
			this.aspectRatio = aspectRatio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (aspectRatio > 0 && !Float.isInfinite(aspectRatio)) {
			int width = getMeasuredWidth();
			setMeasuredDimension(width, (int) (width / aspectRatio));
		}
	}
}
