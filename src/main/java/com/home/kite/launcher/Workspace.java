/*
 * Holds the home screens as a list of GridLayouts, each wrapped in its own ScrollView, and pages
 * through the wrappers with an adapter that reads that list directly. Adding or removing a screen
 * edits the list and then notifies the adapter. Shortcuts and widgets always go onto the screen
 * shown now. Shortcuts are TextViews tagged with their ApplicationInfo and styled from the
 * launcher preferences.
 */
package com.home.kite.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.home.kite.launcher.settings.AppDrawerSetFrag;
import com.home.kite.launcher.settings.IconSetFrag;
import com.home.kite.launcher.widget.KiteWidgetManager;

import java.util.ArrayList;

/**
 * The home screens: pages side by side, each a scrolling grid of app shortcuts four across, with widgets
 * spanning a whole row. A widget sits in a frame whose tag is its KiteWidgetInfo (launcher widget)
 * or its Integer app widget id (system widget), so removing a page can release it.
 */
public class Workspace extends ViewPager {

	/**
	 * One entry per screen, in page order. The ScrollView around each grid is reached through
	 * getParent.
	 */
	private final ArrayList<GridLayout> mScreens = new ArrayList<GridLayout>();
	/**
	 * Tag of the view a drag started on. beginDragShared uses it when the dragged view has no tag
	 * of its own and clears it after each use.
	 */
	private Object mDragInfo;

	public Workspace(Context context) {
		this(context, null);
	}

	public Workspace(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A workspace always starts with one screen, and removeScreen never takes the last one.
		mScreens.add(newScreen());
		setAdapter(new ScreenAdapter());
	}

	private GridLayout newScreen() {
		GridLayout screen = new GridLayout(getContext());
		// Shares the column count with the drawer; the shortcut width in addShortcut divides by
		// the same number.
		screen.setColumnCount(AppsCustomizeDrawerLayout.COLUMN_COUNT);
		// The page scrolls when its shortcuts and widgets are taller than the screen
		ScrollView page = new ScrollView(getContext());
		// Only the grid goes into the list. The adapter hands the pager this ScrollView, found as
		// the grid's parent.
		page.addView(screen);
		return screen;
	}

	public int getScreenCount() {
		return mScreens.size();
	}

	public int getCurrentScreen() {
		return getCurrentItem();
	}

	/** Adds an empty home screen after the others and returns its index. */
	public int addScreen() {
		mScreens.add(newScreen());
		// Makes the pager read the new count from the list.
		getAdapter().notifyDataSetChanged();
		return mScreens.size() - 1;
	}

	/** Removes the home screen at index and releases its widgets. The last screen is kept. */
	public void removeScreen(int index) {
		if (mScreens.size() <= 1) {
			return;
		}
		// Taking the grid out of the list first makes getItemPosition return POSITION_NONE for its
		// ScrollView, so the pager drops that page on the notify below.
		GridLayout screen = mScreens.remove(index);
		for (int i = 0; i < screen.getChildCount(); i++) {
			Object tag = screen.getChildAt(i).getTag();
			// The frame tag tells the kind of widget. A KiteWidgetInfo goes back to the launcher
			// widget manager and an Integer id back to the app widget host. Shortcut tags match
			// neither and need no release.
			if (tag instanceof KiteWidgetInfo) {
				KiteWidgetManager.getInstance().deleteKiteWidget((KiteWidgetInfo) tag, getContext());
			} else if (tag instanceof Integer) {
				((Launcher) getContext()).getAppWidgetHost().deleteAppWidgetId((Integer) tag);
			}
		}
		getAdapter().notifyDataSetChanged();
	}

	public void onDragStartedWithItem(View v) {
		mDragInfo = v.getTag();
	}

	/** Puts the app carried in the view's tag on the current screen as a shortcut. */
	public void beginDragShared(View child, Object source) {
		Object tag = child.getTag();
		if (tag == null) {
			tag = mDragInfo;
		}
		mDragInfo = null;
		// Only apps become shortcuts; any other tag is dropped.
		if (tag instanceof ApplicationInfo) {
			addShortcut((ApplicationInfo) tag);
		}
	}

	void addShortcut(final ApplicationInfo info) {
		TextView shortcut = (TextView) LayoutInflater.from(getContext()).inflate(
				R.layout.workspace_shortcut, null);
		shortcut.setText(info.title);
		shortcut.setTag(info);
		showLabelSettings(shortcut);
		shortcut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getContext().startActivity(info.intent);
			}
		});
		GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
		// Each shortcut gets one column's share of the display width. On a 1080 px wide display
		// with 4 columns that is 270 px.
		lp.width = getResources().getDisplayMetrics().widthPixels
				/ AppsCustomizeDrawerLayout.COLUMN_COUNT;
		mScreens.get(getCurrentItem()).addView(shortcut, lp);
	}

	/** Draws the shortcuts of every screen again in the label colour, label font and icon base set now. */
	public void updateShortcuts() {
		for (GridLayout screen : mScreens) {
			for (int i = 0; i < screen.getChildCount(); i++) {
				// Widget frames carry other tags and are skipped.
				if (screen.getChildAt(i).getTag() instanceof ApplicationInfo) {
					showLabelSettings((TextView) screen.getChildAt(i));
				}
			}
		}
	}

	/** Draws a shortcut as the drawer draws its icons: label colour, label font and icon base as set. */
	private void showLabelSettings(TextView shortcut) {
		// Read on every call, so a changed setting shows on the next update. The label colour
		// defaults to white, the font index to 0 and the icon base to shown.
		SharedPreferences preferences = getContext().getSharedPreferences(
				LauncherApplication.getSharedPreferencesKey(), Context.MODE_PRIVATE);
		boolean showBase = preferences.getBoolean(AppDrawerSetFrag.SHOW_ICON_BASE, true);
		shortcut.setTextColor(preferences.getInt(IconSetFrag.APP_LABEL_COLOR, Color.WHITE));
		shortcut.setTypeface(AppsCustomizePagedView.getLabelTypeface(getContext(),
				preferences.getInt(IconSetFrag.APP_LABEL_FONT, 0)));
		shortcut.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(),
				((ApplicationInfo) shortcut.getTag()).getIcon(showBase)), null, null);
	}

	/** Puts a launcher widget's view on the current screen. */
	void addKiteWidget(KiteWidgetInfo info, View widgetView) {
		addWidgetFrame(info, widgetView);
	}

	/** Puts a system widget's view on the current screen. */
	void addAppWidget(int appWidgetId, AppWidgetHostView widgetView) {
		addWidgetFrame(Integer.valueOf(appWidgetId), widgetView);
	}

	private void addWidgetFrame(Object tag, View widgetView) {
		FrameLayout frame = new FrameLayout(getContext());
		frame.setTag(tag);
		frame.addView(widgetView);
		// An undefined row puts the frame on the next free row. Spanning all columns with weight 1
		// and width 0 stretches it to the full row width.
		GridLayout.LayoutParams lp = new GridLayout.LayoutParams(
				GridLayout.spec(GridLayout.UNDEFINED),
				GridLayout.spec(0, AppsCustomizeDrawerLayout.COLUMN_COUNT, 1f));
		lp.width = 0;
		mScreens.get(getCurrentItem()).addView(frame, lp);
	}

	private class ScreenAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mScreens.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pager pages are the ScrollViews, not the grids, so the same object is added here,
			// returned, and matched in isViewFromObject.
			View page = (View) mScreens.get(position).getParent();
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Reports where the page now sits, so the remaining pages move after a removal instead
			// of being rebuilt.
			int index = mScreens.indexOf(((ScrollView) object).getChildAt(0));
			return index < 0 ? POSITION_NONE : index;
		}
	}
}
