/*
 * Draws a page indicator from two ints the pane sets. setPageCount and setCurrentPage store them
 * and invalidate, and onDraw lays out the dots from the view's own width and height on every draw.
 */
package com.home.kite.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of the drawer's pane, centred; the current page's dot is white and
 * larger, the others grey.
 */
public class MyPageIndicator extends View {
	private int mPageCount;
	private int mCurrentPage;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyPageIndicator(Context context) {
		this(context, null);
	}

	public MyPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(getResources().getColor(R.color.light_grey));
		mCurrentPaint.setColor(getResources().getColor(R.color.white_color));
	}

	public void setPageCount(int count) {
		mPageCount = count;
		// Keeps the current page inside the new count. A count of 0 puts it at 0, and onDraw then
		// draws nothing.
		if (mCurrentPage >= count) {
			mCurrentPage = Math.max(0, count - 1);
		}
		invalidate();
	}

	public int getPageCount() {
		return mPageCount;
	}

	public void setCurrentPage(int page) {
		mCurrentPage = page;
		invalidate();
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mPageCount <= 0) {
			return;
		}
		// Dot size follows the view height. For a height of 30 px the radius is 5, centres are 20
		// apart, and the current page's dot is drawn with radius 7.
		float radius = getHeight() / 6f;
		float spacing = radius * 4;
		// Centres the row of dots. With width 200 and three pages the centres span 40, so the
		// first is at x = 80, then 100 and 120.
		float startX = (getWidth() - spacing * (mPageCount - 1)) / 2f;
		float cy = getHeight() / 2f;
		for (int i = 0; i < mPageCount; i++) {
			float cx = startX + i * spacing;
			if (i == mCurrentPage) {
				canvas.drawCircle(cx, cy, radius * 1.4f, mCurrentPaint);
			} else {
				canvas.drawCircle(cx, cy, radius, mPaint);
			}
		}
	}
}
