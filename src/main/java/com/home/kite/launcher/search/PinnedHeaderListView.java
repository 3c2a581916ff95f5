/*
 * Draws an app list as a grid with three overlays on top of its items: a section header pinned at
 * the top, an index bar along the right edge, and a centred preview of the section being jumped
 * to. The three overlay views are set from outside, then measured and placed in onMeasure and
 * onLayout, and drawn in dispatchDraw after the grid's own items. configureHeaderView asks the
 * IPinnedHeader adapter which header state fits the first visible position. A touch that starts on
 * the index bar is routed to the bar until it ends. filterList updates the preview text, scrolls
 * the grid to the section, and keeps the preview shown until a delayed hide runs after the touch
 * ends.
 */
package com.home.kite.launcher.search;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.home.kite.launcher.ApplicationInfo;
import com.home.kite.launcher.AppsCustomizeDrawerLayout;

import java.util.ArrayList;

/**
 * The drawer's search list: a grid four cells across (a section head takes the first cell of its
 * row). It draws the pinned header the adapter describes at the top, the index bar along the end
 * edge, which gets the touches that start on it, and the preview of the section being jumped to.
 */
public class PinnedHeaderListView extends GridView implements IIndexBarFilter {

	/**
	 * Milliseconds the preview stays up after the index-bar touch ends.
	 */
	private static final long PREVIEW_HIDE_DELAY = 300;

	/**
	 * The same object as the grid's adapter, cast in setAdapter; the adapter must implement
	 * IPinnedHeader or setAdapter throws.
	 */
	private IPinnedHeader mAdapter;
	private View mHeaderView;
	/**
	 * Set only by configureHeaderView; dispatchDraw draws the header only while this is true.
	 */
	private boolean mHeaderVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	private IndexBarView mIndexBarView;
	private View mPreviewView;
	private boolean mPreviewVisible;
	/**
	 * True from an ACTION_DOWN the index bar accepted until the following UP or CANCEL.
	 */
	private boolean mIndexing;

	/**
	 * Posted when an index touch ends and cancelled by filterList, so the preview hides only after
	 * the finger has stayed off the bar for the delay.
	 */
	private final Runnable mHidePreview = new Runnable() {
		@Override
		public void run() {
			mPreviewVisible = false;
			invalidate();
		}
	};

	public PinnedHeaderListView(Context context) {
		this(context, null);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Column count comes from the drawer layout, so the search grid and the drawer always have
		// the same number of columns.
		setNumColumns(AppsCustomizeDrawerLayout.COLUMN_COUNT);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setNumColumns(AppsCustomizeDrawerLayout.COLUMN_COUNT);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		requestLayout();
	}

	public void setIndexBarView(IndexBarView indexBarView) {
		mIndexBarView = indexBarView;
		requestLayout();
	}

	public void setPreviewView(View previewView) {
		mPreviewView = previewView;
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = (IPinnedHeader) adapter;
		super.setAdapter(adapter);
	}

	public void setData(ArrayList<ApplicationInfo> items, ArrayList<Integer> sectionPos,
			ArrayList<String> names) {
		if (mIndexBarView != null) {
			// The bar receives this view as well as the data, so it can call back into filterList.
			mIndexBarView.setData(this, items, sectionPos, names);
		}
		requestLayout();
		invalidate();
	}

	public void setCurrentSelectedItems(ArrayList<String> visibleItems) {
		if (mIndexBarView != null) {
			mIndexBarView.setCurrentSelectedItems(visibleItems);
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int indexBarWidth = 0;
		if (mIndexBarView != null) {
			// The bar's width is whatever its layout params hold, and its height is the grid's
			// full measured height.
			indexBarWidth = mIndexBarView.getLayoutParams().width;
			measureChild(mIndexBarView,
					MeasureSpec.makeMeasureSpec(indexBarWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
		if (mHeaderView != null) {
			// One column wide, so the header covers the first column's section cell.
			mHeaderView.measure(MeasureSpec.makeMeasureSpec(getColumnWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
		if (mPreviewView != null) {
			// The preview is measured with the grid's own specs, and filterList re-measures it
			// whenever its text changes.
			measureChild(mPreviewView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			// The header's position depends on the current scroll, so its state is worked out
			// again on every layout.
			configureHeaderView(getFirstVisiblePosition());
		}
		if (mIndexBarView != null) {
			// The bar sits flush against the right edge and spans the grid's full height.
			mIndexBarView.layout(getMeasuredWidth() - mIndexBarView.getMeasuredWidth(), 0,
					getMeasuredWidth(), getMeasuredHeight());
		}
		if (mPreviewView != null) {
			// The preview is centred: on a 1080 × 1600 grid, a 200 × 200 preview gets left 440 and
			// top 700.
			int left = (getMeasuredWidth() - mPreviewView.getMeasuredWidth()) / 2;
			int top = (getMeasuredHeight() - mPreviewView.getMeasuredHeight()) / 2;
			mPreviewView.layout(left, top, left + mPreviewView.getMeasuredWidth(),
					top + mPreviewView.getMeasuredHeight());
		}
	}

	/** Shows, hides or pushes up the pinned header for the first visible position. */
	public void configureHeaderView(int position) {
		// With no header view or no adapter there is nothing to configure, and the invalidate at
		// the end is skipped as well.
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		switch (mAdapter.getPinnedHeaderState(position)) {
		case IPinnedHeader.PINNED_HEADER_GONE:
			mHeaderVisible = false;
			break;
		case IPinnedHeader.PINNED_HEADER_VISIBLE:
			mAdapter.configurePinnedHeader(mHeaderView, position);
			// The header is moved back to the top only when a push-up left it elsewhere, which
			// avoids a layout on every scroll.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderVisible = true;
			break;
		case IPinnedHeader.PINNED_HEADER_PUSHED_UP:
			// The row above the next section's row is leaving; the header moves up with it.
			View firstView = getChildAt(0);
			// With no child on screen, bottom equals the header height, so y stays 0.
			int bottom = firstView != null ? firstView.getBottom() : mHeaderViewHeight;
			// Example: header 40 px tall, first row's bottom at 25 → y = -15, so the header is
			// drawn from -15 to 25 and its bottom follows the leaving row.
			int y = bottom < mHeaderViewHeight ? bottom - mHeaderViewHeight : 0;
			mAdapter.configurePinnedHeader(mHeaderView, position);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}
			mHeaderVisible = true;
			break;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The overlays are drawn after the grid items so they sit over them; the preview is drawn
		// last and so lies above the bar and the header.
		super.dispatchDraw(canvas);
		long time = getDrawingTime();
		if (mHeaderView != null && mHeaderVisible) {
			drawChild(canvas, mHeaderView, time);
		}
		if (mIndexBarView != null) {
			drawChild(canvas, mIndexBarView, time);
		}
		if (mPreviewView != null && mPreviewVisible) {
			drawChild(canvas, mPreviewView, time);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taking the DOWN here keeps grid items from receiving touches that land on the bar; the
		// event then goes to this view's onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mIndexBarView != null
				&& mIndexBarView.contains(ev.getX(), ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN && mIndexBarView != null
				&& mIndexBarView.onTouchEvent(ev)) {
			mIndexing = true;
			return true;
		}
		if (mIndexing) {
			// Everything after a touch that began on the index bar belongs to it.
			mIndexBarView.onTouchEvent(ev);
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mIndexing = false;
				// The preview hides after the delay rather than right away, so the last section
				// letter stays readable briefly.
				postDelayed(mHidePreview, PREVIEW_HIDE_DELAY);
			}
			// Every event in an index touch is consumed, so the grid does not scroll or click
			// while the bar is in use.
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void filterList(float y, int sectionPosition, String previewText) {
		if (mPreviewView instanceof TextView) {
			((TextView) mPreviewView).setText(previewText);
			// The new text may need another size.
			measureChild(mPreviewView,
					MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
			int left = (getMeasuredWidth() - mPreviewView.getMeasuredWidth()) / 2;
			int top = (getMeasuredHeight() - mPreviewView.getMeasuredHeight()) / 2;
			mPreviewView.layout(left, top, left + mPreviewView.getMeasuredWidth(),
					top + mPreviewView.getMeasuredHeight());
		}
		// Cancels any pending hide from an earlier touch, which would otherwise clear the preview
		// in the middle of the drag.
		removeCallbacks(mHidePreview);
		mPreviewVisible = true;
		// sectionPosition is an adapter position, so the grid jumps straight to that section's
		// first cell.
		setSelection(sectionPosition);
		invalidate();
	}
}
