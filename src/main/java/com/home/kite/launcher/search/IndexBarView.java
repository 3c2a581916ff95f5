/*
 * Draws a vertical strip of section labels spaced evenly between top and bottom margins, and turns
 * touches on it into jumps. Each slot's label is the text of the list row whose position
 * mListSections holds for that slot. Labels found in visibleItems are drawn with the larger bold
 * paint. A touch is mapped from its y coordinate back to a slot, and that slot's row position and
 * text go to the filter given in setData. setData must come first, since touch handling uses the
 * lists and filter it sets.
 */
package com.home.kite.launcher.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.home.kite.launcher.ApplicationInfo;
import com.home.kite.launcher.R;

import java.util.ArrayList;

public class IndexBarView extends View {

	/**
	 * List positions of the section header rows, one per bar slot in top-to-bottom order; a
	 * negative entry leaves its slot blank and untouchable.
	 */
	public ArrayList<Integer> mListSections;
	ArrayList<ApplicationInfo> mListItems;
	/**
	 * appNameList maps a list position to its row text, which is the label drawn for a slot;
	 * visibleItems holds the labels of rows on screen, drawn with mSelectedPaint.
	 */
	ArrayList<String> appNameList, visibleItems;
	Paint mIndexPaint, mSelectedPaint;
	IIndexBarFilter mIndexBarFilter;
	float mIndexbarMargin, mSideIndexY;
	boolean mIsIndexing = false;
	/**
	 * Slot index under the finger during a drag, or -1 when none is active.
	 */
	int mCurrentSectionPosition = -1;
	String TAG="IndexBarView";
	Context mContext;

	public IndexBarView(Context context) {
		super(context);
		mContext=context;
	}

	public IndexBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
	}

	public IndexBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
	}

	/**
	 * Also builds both paints from resources; the lists are kept by reference, so later changes to
	 * those same lists show on the next draw.
	 */
	public void setData(PinnedHeaderListView pinnedListView, ArrayList<ApplicationInfo> mListItems, ArrayList<Integer> listSections, ArrayList<String> appNameList) {
		this.mListItems = mListItems;
		this.mListSections = listSections;
		this.appNameList = appNameList;
		visibleItems = new ArrayList<String>();
		mIndexBarFilter = pinnedListView;
		mIndexbarMargin = mContext.getResources().getDimension(R.dimen.index_bar_view_margin);
		mIndexPaint = new Paint();
		mIndexPaint.setColor(mContext.getResources().getColor(R.color.light_grey));
		mIndexPaint.setAntiAlias(true);
		mIndexPaint.setTextSize(mContext.getResources().getDimension(R.dimen.index_bar_view_text_size));
		mSelectedPaint = new Paint();
		mSelectedPaint.setColor(mContext.getResources().getColor(R.color.white_color));
		mSelectedPaint.setAntiAlias(true);
		mSelectedPaint.setFakeBoldText(true);
		mSelectedPaint.setTextSize(mContext.getResources().getDimension(R.dimen.index_bar_view_selected_text_size));
	}
	
	public void setCurrentSelectedItems(ArrayList<String> visibleItems) {
		this.visibleItems = visibleItems;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With 0 or 1 section nothing is drawn. Example: height 520, margin 10 and 25 sections
		// give (520 - 20) / 25 = 20 px per slot, and slot i sits at 10 + 20 i plus the padding
		// that centers the text height in the slot.
		if (mListSections != null && mListSections.size() > 1) {
			float sectionHeight = (getMeasuredHeight() - 2 * mIndexbarMargin) / mListSections.size();
			float paddingTop = (sectionHeight - (mIndexPaint.descent() - mIndexPaint.ascent())) / 2;
			for (int i = 0; i < mListSections.size(); i++) {
				int textSectionPosition = mListSections.get(i);
				if (textSectionPosition >= 0) {
					String current = getSectionText(textSectionPosition);
					// Centers the label horizontally by its width as measured with the normal
					// paint.
					float paddingLeft = (getMeasuredWidth() - mIndexPaint.measureText(current)) / 2;

					if (visibleItems.contains(current)){
						canvas.drawText(getSectionText(textSectionPosition), paddingLeft, mIndexbarMargin + (i * sectionHeight) + paddingTop + mIndexPaint.descent(), mSelectedPaint);
					} else{
						canvas.drawText(getSectionText(textSectionPosition), paddingLeft, mIndexbarMargin + (i * sectionHeight) + paddingTop + mIndexPaint.descent(), mIndexPaint);
					}
				}
			}
		}
			super.onDraw(canvas);
	}

	public String getSectionText(int sectionPosition) {
		return appNameList.get(sectionPosition);
	}

	boolean contains(float x, float y) {
		// Determine if the point is in index bar region, which includes the
		// right margin of the bar
		return (x >= getLeft() && y >= getTop() && y <= getTop() + getMeasuredHeight());
	}

	/**
	 * Inverts the onDraw layout. With getTop() 0, margin 10, height 520 and 25 sections, y = 75
	 * gives (75 - 10) / 20 = 3.25, cast to slot 3, whose row position and text go to the filter.
	 */
	public void filterListItem(float y) {
		mSideIndexY = y;
		mCurrentSectionPosition = (int) ((mSideIndexY - getTop() - mIndexbarMargin)
				/ ((getMeasuredHeight() - (2 * mIndexbarMargin)) / mListSections.size()));
		// Touches in the top or bottom margin fall outside the slot range and are ignored, and so
		// are slots with a negative entry, which onDraw leaves empty.
		if (mCurrentSectionPosition >= 0 && mCurrentSectionPosition < mListSections.size()
				&& mListSections.get(mCurrentSectionPosition) >= 0) {
			int selectedSectionPosition = mListSections.get(mCurrentSectionPosition);
			String previewText = appNameList.get(selectedSectionPosition);
			mIndexBarFilter.filterList(mSideIndexY, selectedSectionPosition, previewText);
		}
	}


	public void setmCurrentSectionPosition(int mCurrentSectionPosition) {
		this.mCurrentSectionPosition = mCurrentSectionPosition;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false for a down outside the bar leaves the gesture to other views, so this
		// view gets no moves for it; a down inside sets mIsIndexing, and moves jump to the slot
		// under the finger only while it is set.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (contains(ev.getX(), ev.getY())) {
				mIsIndexing = true;
				filterListItem(ev.getY());
				return true;
			} else {
				mCurrentSectionPosition = -1;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (mIsIndexing) {
				// Determine if the point is in index bar region, which includes
				// the right margin of the bar
				if (contains(ev.getX(), ev.getY())) {
					filterListItem(ev.getY());
					return true;
				} else {
					mCurrentSectionPosition = -1;
				}
			}
			break;
		// Ends the drag; the up event itself is not consumed.
		case MotionEvent.ACTION_UP:
			if (mIsIndexing) {
				mIsIndexing = false;
				mCurrentSectionPosition = -1;
			}
			break;
		}
		return false;
	}
}
