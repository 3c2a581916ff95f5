/*
 * Shows the drawer's content as pages of grid cells built ahead of time. setApps and
 * setContentType rebuild mPages through invalidatePageData, and the PageAdapter serves those same
 * views. A page change or a transition end calls loadAssociatedPages. In Widgets mode, that call
 * starts one AsyncTask per page within one of the current page; the task is tracked in
 * mRunningTasks until its UI-thread callback fills the cells and adds the page to mLoadedPages,
 * and pages further off are cleared. Every rebuild cancels running tasks first, and the
 * post-execute callback drops results for pages no longer in mPages.
 */
package com.home.kite.launcher;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.home.kite.launcher.settings.AppDrawerSetFrag;
import com.home.kite.launcher.settings.IconSetFrag;
import com.home.kite.launcher.widget.CustomWidgetProvider;
import com.home.kite.launcher.widget.KiteWidgetManager;
import com.home.kite.launcher.widget.theme.KiteThemeWidgetProvider;
import com.home.kite.launcher.widgets.weather.KiteWeatherWidgetProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

/**
 * The drawer's paged pane. Applications: pages of app icons four across, labelled in the
 * colour and font the settings store, with NLService's notification counts while the
 * icon-notification setting is on. Widgets: the launcher's own widgets and the system's
 * installed providers, two across, their previews drawn off the UI thread for the current page
 * and its neighbours.
 */
public class AppsCustomizePagedView extends ViewPager implements View.OnClickListener,
		View.OnLongClickListener {

	public enum ContentType {
		Applications, Widgets
	}

	private static final int WIDGET_COLUMN_COUNT = 2;
	private static final int DEFAULT_ROW_COUNT = 4;

	private final Launcher mLauncher;
	private final LayoutInflater mLayoutInflater;
	private final PackageManager mPackageManager;
	/**
	 * Decides which list the pages are built from and whether preview loading runs at all.
	 */
	private ContentType mContentType = ContentType.Applications;
	/**
	 * Every app the Launcher passed, hidden ones included; hidden apps are filtered out only when
	 * pages are built.
	 */
	private final ArrayList<ApplicationInfo> mApps = new ArrayList<ApplicationInfo>();
	/**
	 * A mixed list: ComponentName entries for the launcher's own widgets and AppWidgetProviderInfo
	 * for system providers. Cell tags carry these items, and onClick dispatches on their type.
	 */
	private final ArrayList<Object> mWidgets = new ArrayList<Object>();
	/**
	 * Pages in adapter order, so an index here is also the pager position.
	 */
	private final ArrayList<PagedViewGridLayout> mPages = new ArrayList<PagedViewGridLayout>();
	/**
	 * Pages whose previews are currently set. Together with mRunningTasks, it keeps
	 * loadAssociatedPages from starting the same page twice.
	 */
	private final HashSet<PagedViewGridLayout> mLoadedPages = new HashSet<PagedViewGridLayout>();
	private final ArrayList<AppsCustomizeAsyncTask> mRunningTasks = new ArrayList<AppsCustomizeAsyncTask>();
	/**
	 * Holds the scratch bitmap that getWidgetPreview reuses from one preview to the next.
	 */
	private final BitmapCache mCachedPreviewBitmap = new BitmapCache();
	private MyPageIndicator mPageIndicator;
	private boolean mShowUninstallIcon;
	/**
	 * The last laid-out content size, 0 until the first layout; while it is 0, the sizing helpers
	 * fall back to defaults.
	 */
	private int mContentWidth;
	private int mContentHeight;
	private final int mAppCellHeight;
	private final int mWidgetCellHeight;

	/** NLService's counts changed: the app cells show the new ones. */
	private final BroadcastReceiver mCountsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only app cells have a count badge and an ApplicationInfo tag, so widget pages are
			// skipped.
			if (mContentType != ContentType.Applications) {
				return;
			}
			// The setting is read once per broadcast, not once per cell.
			boolean show = isIconNotificationOn();
			for (PagedViewGridLayout page : mPages) {
				for (int i = 0; i < page.getPageChildCount(); i++) {
					View cell = page.getChildOnPageAt(i);
					updateNotificationCount(cell, (ApplicationInfo) cell.getTag(), show);
				}
			}
		}
	};

	public AppsCustomizePagedView(Context context) {
		this(context, null);
	}

	public AppsCustomizePagedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLauncher = (Launcher) context;
		mLayoutInflater = LayoutInflater.from(context);
		mPackageManager = context.getPackageManager();
		mAppCellHeight = getResources().getDimensionPixelSize(R.dimen.apps_cell_height);
		mWidgetCellHeight = getResources().getDimensionPixelSize(R.dimen.widget_cell_height);
		// The adapter is set before any page exists, so its count is 0 until the first
		// invalidatePageData.
		setAdapter(new PageAdapter());
		// Keeps one page on either side attached, matching the one-neighbour range for which
		// loadAssociatedPages draws previews.
		setOffscreenPageLimit(1);
		setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (mPageIndicator != null) {
					mPageIndicator.setCurrentPage(position);
				}
				// Starts preview loading for the new page and its neighbours, and frees pages
				// further away.
				loadAssociatedPages(position);
			}
		});
	}

	/** The Launcher hands over every loaded app; hidden ones are not shown. */
	public void setApps(ArrayList<ApplicationInfo> apps) {
		mApps.clear();
		mApps.addAll(apps);
		// In Widgets mode the apps are only stored; they are used at the next switch to
		// Applications.
		if (mContentType == ContentType.Applications) {
			invalidatePageData();
		}
	}

	public ContentType getContentType() {
		return mContentType;
	}

	public void setContentType(ContentType type) {
		mContentType = type;
		// The widget list is read again on every switch to Widgets, so newly installed providers
		// appear.
		if (type == ContentType.Widgets) {
			loadWidgetList();
		}
		invalidatePageData();
	}

	public void onAppsUpdated() {
		setContentType(ContentType.Applications);
	}

	public void onWidgetsUpdated() {
		setContentType(ContentType.Widgets);
	}

	public void setPageViewVisiblity(boolean visible) {
		setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public boolean isShowUnstallIcon() {
		return mShowUninstallIcon;
	}

	public void setShowUnstallIcon(boolean show) {
		mShowUninstallIcon = show;
		// Widget cells have neither an uninstall badge nor an ApplicationInfo tag.
		if (mContentType != ContentType.Applications) {
			return;
		}
		for (PagedViewGridLayout page : mPages) {
			for (int i = 0; i < page.getPageChildCount(); i++) {
				View cell = page.getChildOnPageAt(i);
				updateUninstallBadge(cell, (ApplicationInfo) cell.getTag());
			}
		}
	}

	private void updateUninstallBadge(View cell, ApplicationInfo info) {
		// System apps never get the badge, which matches onClick ignoring taps on them in
		// uninstall mode.
		cell.findViewById(R.id.uninstall).setVisibility(
				mShowUninstallIcon && !info.isSystemApp ? View.VISIBLE : View.INVISIBLE);
	}

	/** The icon-notification setting: this launcher's notification listener has access. */
	private boolean isIconNotificationOn() {
		// The secure setting holds all enabled listener components as one string; null means none
		// are enabled.
		String listeners = Settings.Secure.getString(mLauncher.getContentResolver(),
				"enabled_notification_listeners");
		return listeners != null && listeners.contains(mLauncher.getPackageName());
	}

	private void updateNotificationCount(View cell, ApplicationInfo info, boolean show) {
		// With counts off, the badge gets 0 and is hidden, so old counts disappear at the next
		// refresh or rebuild.
		int count = show ? NLService.getCount(info.componentName.getPackageName()) : 0;
		TextView badge = (TextView) cell.findViewById(R.id.notification_count);
		badge.setText(String.valueOf(count));
		badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered on every attach and removed in onDetachedFromWindow, so count updates arrive
		// only while the pane is in a window.
		mLauncher.registerReceiver(mCountsReceiver, new IntentFilter(NLService.NL_UPDATE));
	}

	@Override
	protected void onDetachedFromWindow() {
		mLauncher.unregisterReceiver(mCountsReceiver);
		super.onDetachedFromWindow();
	}

	public void setMyPageIndicator(MyPageIndicator indicator) {
		mPageIndicator = indicator;
		updatePageIndicator();
	}

	private void updatePageIndicator() {
		if (mPageIndicator != null) {
			mPageIndicator.setPageCount(mPages.size());
			mPageIndicator.setCurrentPage(getCurrentPage());
		}
	}

	public void flashScrollingIndicator(boolean animated) {
		if (mPageIndicator == null) {
			return;
		}
		updatePageIndicator();
		if (animated) {
			// Fades the indicator in from transparent over 300 ms.
			mPageIndicator.setAlpha(0f);
			mPageIndicator.animate().alpha(1f).setDuration(300);
		}
	}

	public int getCurrentPage() {
		return getCurrentItem();
	}

	public int getPageCount() {
		return mPages.size();
	}

	public void onLauncherTransitionPrepare(Launcher l, boolean animated, boolean toWorkspace) {
		if (toWorkspace) {
			// Previews still being drawn are not needed once the drawer closes.
			cancelAllTasks();
		}
	}

	public void onLauncherTransitionEnd(Launcher l, boolean animated, boolean toWorkspace) {
		if (!toWorkspace) {
			// Opening the drawer draws previews for the page in view; outside Widgets mode,
			// loadAssociatedPages returns at once.
			loadAssociatedPages(getCurrentPage());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The content size excludes padding.
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width != mContentWidth || height != mContentHeight) {
			// Cell sizes follow the pane's size, so the pages are built again for the new one.
			mContentWidth = width;
			mContentHeight = height;
			// Posted so that the rebuild, which changes the adapter and adds views, runs after
			// this layout pass rather than inside it.
			post(new Runnable() {
				@Override
				public void run() {
					invalidatePageData();
				}
			});
		}
	}

	private void invalidatePageData() {
		// Tasks are cancelled before their pages are dropped. Their post-execute callback also
		// checks mPages, so results that arrive late are recycled instead of set.
		cancelAllTasks();
		mLoadedPages.clear();
		mPages.clear();
		if (mContentType == ContentType.Applications) {
			syncAppsPages();
		} else {
			syncWidgetPages();
		}
		// The adapter now asks getItemPosition about every page it holds; old pages are gone from
		// mPages, so they get POSITION_NONE and are removed.
		getAdapter().notifyDataSetChanged();
		// Keeps the current page if it still exists, else moves to the last page. For example, at
		// page 5 with 3 pages now, it moves to page 2; with no pages, it moves to 0.
		setCurrentItem(Math.min(getCurrentItem(), Math.max(0, mPages.size() - 1)), false);
		updatePageIndicator();
		loadAssociatedPages(getCurrentPage());
	}

	private int getRowCount(int cellHeight) {
		// Before the first layout, 4 rows are used. After that, rows are the number of whole cells
		// that fit in the height, with a minimum of 1: for example, 1000 px over 180 px cells
		// gives 5 rows.
		if (mContentHeight <= 0) {
			return DEFAULT_ROW_COUNT;
		}
		return Math.max(1, mContentHeight / cellHeight);
	}

	private int getCellWidth(int columns) {
		// Before layout this returns WRAP_CONTENT, which is negative, so a caller testing for a
		// value above 0 knows there is no size yet.
		return mContentWidth > 0 ? mContentWidth / columns : ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	private int getCellHeight(int rows) {
		// Cells share the height evenly: 1000 px over 5 rows gives 200 px each, which fills the
		// space the whole-row count left over.
		return mContentHeight > 0 ? mContentHeight / rows : ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	private void syncAppsPages() {
		ArrayList<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
		for (ApplicationInfo info : mApps) {
			// Hidden apps are dropped here only; they stay in mApps.
			if (info.isHidden == 0) {
				apps.add(info);
			}
		}
		// Apps are ordered by title, ignoring case.
		Collections.sort(apps, new Comparator<ApplicationInfo>() {
			@Override
			public int compare(ApplicationInfo a, ApplicationInfo b) {
				return a.title.compareToIgnoreCase(b.title);
			}
		});
		// Label and icon settings are read once per rebuild. A change therefore shows at the next
		// rebuild, which the Launcher triggers on resume after a settings change.
		SharedPreferences preferences = mLauncher.getSharedPreferences(
				LauncherApplication.getSharedPreferencesKey(), Context.MODE_PRIVATE);
		boolean showBase = preferences.getBoolean(AppDrawerSetFrag.SHOW_ICON_BASE, true);
		int textColor = preferences.getInt(IconSetFrag.APP_LABEL_COLOR, Color.WHITE);
		Typeface typeface = getLabelTypeface(getContext(), preferences.getInt(IconSetFrag.APP_LABEL_FONT, 0));

		boolean showCounts = isIconNotificationOn();
		int rows = getRowCount(mAppCellHeight);
		int cellWidth = getCellWidth(AppsCustomizeDrawerLayout.COLUMN_COUNT);
		int cellHeight = getCellHeight(rows);
		// A new page starts at every multiple of perPage: with 20 per page, apps 0, 20 and 40 each
		// open a page.
		int perPage = rows * AppsCustomizeDrawerLayout.COLUMN_COUNT;
		PagedViewGridLayout page = null;
		for (int i = 0; i < apps.size(); i++) {
			if (i % perPage == 0) {
				page = new PagedViewGridLayout(getContext(), AppsCustomizeDrawerLayout.COLUMN_COUNT, rows);
				mPages.add(page);
			}
			ApplicationInfo info = apps.get(i);
			// Inflated with the page as parent for its layout params, but attached only by
			// page.addCell.
			View cell = mLayoutInflater.inflate(R.layout.row_view, page, false);
			cell.findViewById(R.id.search_head).setVisibility(View.GONE);
			TextView label = (TextView) cell.findViewById(R.id.row_title);
			label.setText(info.title);
			label.setTextColor(textColor);
			label.setTypeface(typeface);
			Bitmap icon = info.getIcon(showBase);
			if (icon != null) {
				// The icon sits above the label as its top compound drawable; without an
				// IconCache, the label stands alone.
				label.setCompoundDrawablesWithIntrinsicBounds(null,
						new BitmapDrawable(getResources(), icon), null, null);
			}
			// The tag is how clicks, long clicks and the refresh loops find the app behind a cell.
			cell.setTag(info);
			updateUninstallBadge(cell, info);
			updateNotificationCount(cell, info, showCounts);
			cell.setOnClickListener(this);
			cell.setOnLongClickListener(this);
			page.addCell(cell, cellWidth, cellHeight);
		}
	}

	/** The launcher's own three widgets first, then every provider installed on the system. */
	private void loadWidgetList() {
		mWidgets.clear();
		// The launcher's own widgets are listed as ComponentNames, so onClick binds them through
		// KiteWidgetManager rather than the AppWidgetHost.
		mWidgets.add(new ComponentName(mLauncher, CustomWidgetProvider.class));
		mWidgets.add(new ComponentName(mLauncher, KiteThemeWidgetProvider.class));
		mWidgets.add(new ComponentName(mLauncher, KiteWeatherWidgetProvider.class));
		mWidgets.addAll(AppWidgetManager.getInstance(mLauncher).getInstalledProviders());
	}

	/** The app label face of the font setting: 0 is the default face; n names font_files[n - 1]. */
	static Typeface getLabelTypeface(Context context, int font) {
		// For example, font 2 loads font_files[1].
		if (font == 0) {
			return Typeface.DEFAULT;
		}
		String[] fontFiles = context.getResources().getStringArray(R.array.font_files);
		return Typeface.createFromAsset(context.getAssets(), fontFiles[font - 1]);
	}

	private String getWidgetLabel(Object item) {
		if (item instanceof AppWidgetProviderInfo) {
			return ((AppWidgetProviderInfo) item).loadLabel(mPackageManager);
		}
		try {
			// The launcher's own widgets are named by their receivers' labels.
			return mPackageManager.getReceiverInfo((ComponentName) item, 0).loadLabel(mPackageManager).toString();
		} catch (PackageManager.NameNotFoundException e) {
			// A missing receiver gives a null label, which setText shows as empty text.
			return null;
		}
	}

	private void syncWidgetPages() {
		int rows = getRowCount(mWidgetCellHeight);
		int cellWidth = getCellWidth(WIDGET_COLUMN_COUNT);
		int cellHeight = getCellHeight(rows);
		// Paged the same way as the apps, but in rows of two, so each page holds rows × 2 widgets.
		int perPage = rows * WIDGET_COLUMN_COUNT;
		PagedViewGridLayout page = null;
		for (int i = 0; i < mWidgets.size(); i++) {
			if (i % perPage == 0) {
				page = new PagedViewGridLayout(getContext(), WIDGET_COLUMN_COUNT, rows);
				mPages.add(page);
			}
			Object item = mWidgets.get(i);
			View cell = mLayoutInflater.inflate(R.layout.apps_customize_widget, page, false);
			((TextView) cell.findViewById(R.id.widget_name)).setText(getWidgetLabel(item));
			// The cell's tag is the list item itself, so the preview task and onClick both read
			// the item from the cell.
			cell.setTag(item);
			cell.setOnClickListener(this);
			page.addCell(cell, cellWidth, cellHeight);
		}
	}

	/** Draws the widget previews of the given page and its neighbours; frees those further off. */
	public void loadAssociatedPages(int page) {
		// App pages have no previews to load.
		if (mContentType != ContentType.Widgets) {
			return;
		}
		for (int i = 0; i < mPages.size(); i++) {
			PagedViewGridLayout layout = mPages.get(i);
			// For example, with page 3 selected, pages 2, 3 and 4 are loaded, and any loaded page
			// at 0, 1, or 5 and beyond is cleared.
			if (Math.abs(i - page) <= 1) {
				if (!mLoadedPages.contains(layout) && !isLoading(layout)) {
					// The page in view loads at default priority and its neighbours at the lowest,
					// so the visible page tends to finish first.
					prepareLoadWidgetPreviewsTask(i, layout, i == page
							? android.os.Process.THREAD_PRIORITY_DEFAULT
							: android.os.Process.THREAD_PRIORITY_LOWEST);
				}
			} else if (mLoadedPages.remove(layout)) {
				// Only pages marked loaded are cleared; a page that is still loading is left to
				// its task.
				clearPreviews(layout);
			}
		}
	}

	private boolean isLoading(PagedViewGridLayout layout) {
		for (AppsCustomizeAsyncTask task : mRunningTasks) {
			if (task.page == layout) {
				return true;
			}
		}
		return false;
	}

	private void prepareLoadWidgetPreviewsTask(int page, PagedViewGridLayout layout,
			int priority) {
		// The tags are collected on the UI thread, so the background work never touches views.
		ArrayList<Object> items = new ArrayList<Object>();
		for (int i = 0; i < layout.getPageChildCount(); i++) {
			items.add(layout.getChildOnPageAt(i).getTag());
		}
		int size = getResources().getDimensionPixelSize(R.dimen.app_icon_size);
		int cellWidth = getCellWidth(WIDGET_COLUMN_COUNT);
		int cellHeight = getCellHeight(layout.getCellCountY());
		// The preview takes most of the cell; the rest is left to the label.
		int maxWidth = cellWidth > 0 ? cellWidth * 4 / 5 : size * 2;
		int maxHeight = cellHeight > 0 ? cellHeight * 3 / 5 : size * 2;
		AsyncTaskPageData data = new AsyncTaskPageData(page, items, maxWidth, maxHeight,
				new AsyncTaskCallback() {
					@Override
					public void run(AppsCustomizeAsyncTask task, AsyncTaskPageData data) {
						task.syncThreadPriority();
						// Cancellation is checked before each item, so a cancelled page stops
						// between previews; images made so far stay in generatedImages for
						// cleanup.
						for (Object item : data.items) {
							if (task.isCancelled()) {
								break;
							}
							data.generatedImages.add(getWidgetPreview(item,
									data.maxImageWidth, data.maxImageHeight));
						}
					}
				}, new AsyncTaskCallback() {
					@Override
					public void run(AppsCustomizeAsyncTask task, AsyncTaskPageData data) {
						// Runs on the UI thread. The task leaves mRunningTasks first, whatever the
						// outcome, so isLoading stops counting it.
						mRunningTasks.remove(task);
						// A page dropped by a rebuild is no longer in mPages even if its task was
						// not cancelled, so its images are recycled rather than set on views that
						// are gone.
						if (task.isCancelled() || !mPages.contains(task.page)) {
							data.cleanup(true);
							return;
						}
						// Images follow item order, so image i belongs to cell i.
						for (int i = 0; i < data.generatedImages.size(); i++) {
							ImageView preview = (ImageView) task.page.getChildOnPageAt(i)
									.findViewById(R.id.widget_preview);
							preview.setImageBitmap(data.generatedImages.get(i));
						}
						mLoadedPages.add(task.page);
						// cleanup(false) only empties the list; the bitmaps now belong to the
						// image views.
						data.cleanup(false);
					}
				});
		AppsCustomizeAsyncTask task = new AppsCustomizeAsyncTask(layout,
				AsyncTaskPageData.Type.LoadWidgetPreviewData);
		task.setThreadPriority(priority);
		mRunningTasks.add(task);
		// THREAD_POOL_EXECUTOR lets the tasks of several pages run in parallel instead of queuing
		// on the serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
	}

	/** Runs off the UI thread: the provider's preview image (else its icon) fitted in max size. */
	private Bitmap getWidgetPreview(Object item, int maxWidth, int maxHeight) {
		Drawable drawable = null;
		if (item instanceof AppWidgetProviderInfo) {
			AppWidgetProviderInfo info = (AppWidgetProviderInfo) item;
			// A previewImage of 0 means the provider declared no preview, so its icon is used.
			if (info.previewImage != 0) {
				drawable = info.loadPreviewImage(mLauncher, 0);
			}
			if (drawable == null) {
				drawable = info.loadIcon(mLauncher, 0);
			}
		} else {
			try {
				drawable = mPackageManager.getReceiverInfo((ComponentName) item, 0)
						.loadIcon(mPackageManager);
			} catch (PackageManager.NameNotFoundException e) {
				drawable = null;
			}
		}
		if (drawable == null) {
			drawable = getResources().getDrawable(R.drawable.default_app_icon);
		}
		// A drawable with no intrinsic size is drawn at the full limits.
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : maxWidth;
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : maxHeight;
		// Only scales down, keeping the aspect ratio: a 600 × 300 image fitted into 432 × 180 gets
		// a scale of 0.6, giving 360 × 180. Smaller images keep their size.
		float scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
		// At least 1 px in each direction, because a bitmap cannot have a zero size.
		width = Math.max(1, (int) (width * scale));
		height = Math.max(1, (int) (height * scale));

		// Drawn on this thread's scratch bitmap, kept between previews, and copied out at size.
		Bitmap scratch = mCachedPreviewBitmap.get();
		// The scratch bitmap is replaced only when a preview does not fit. It is made at least the
		// maximum size, so later previews of the same limits fit in it.
		if (scratch == null || scratch.getWidth() < width || scratch.getHeight() < height) {
			scratch = Bitmap.createBitmap(Math.max(width, maxWidth), Math.max(height, maxHeight),
					Bitmap.Config.ARGB_8888);
			mCachedPreviewBitmap.set(scratch);
		}
		// Cleared each time because it still holds the previous preview.
		scratch.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(scratch);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		canvas.setBitmap(null);
		// Returns a bitmap of just the drawn area, kept apart from the scratch bitmap that the
		// next preview overwrites.
		return Bitmap.createBitmap(scratch, 0, 0, width, height);
	}

	private void clearPreviews(PagedViewGridLayout layout) {
		for (int i = 0; i < layout.getPageChildCount(); i++) {
			((ImageView) layout.getChildOnPageAt(i).findViewById(R.id.widget_preview))
					.setImageDrawable(null);
		}
	}

	private void cancelAllTasks() {
		for (AppsCustomizeAsyncTask task : mRunningTasks) {
			// cancel(false) does not interrupt the worker thread; the background loop stops at its
			// next isCancelled check.
			task.cancel(false);
		}
		// The list is emptied at once, so isLoading treats these pages as free to load again.
		mRunningTasks.clear();
	}

	/** Frees every widget preview; loadAssociatedPages draws them again. */
	public void clearAllWidgetPages() {
		cancelAllTasks();
		for (PagedViewGridLayout layout : mLoadedPages) {
			clearPreviews(layout);
		}
		mLoadedPages.clear();
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (tag instanceof ApplicationInfo) {
			ApplicationInfo info = (ApplicationInfo) tag;
			if (mShowUninstallIcon) {
				// In uninstall mode only apps with the badge respond.
				if (!info.isSystemApp) {
					mLauncher.startApplicationUninstallActivity(info);
				}
			} else {
				mLauncher.startActivity(info.intent);
			}
		} else if (tag instanceof ComponentName) {
			KiteWidgetInfo info = new KiteWidgetInfo();
			info.componentName = (ComponentName) tag;
			// The provider answers the bind broadcast and the Launcher places its view.
			KiteWidgetManager.getInstance().bindKiteWidgetId(info, mLauncher);
			// Closes the drawer so the widget is seen on the workspace.
			mLauncher.showWorkspace(true);
		} else if (tag instanceof AppWidgetProviderInfo) {
			addSystemWidget((AppWidgetProviderInfo) tag);
		}
	}

	/**
	 * Binds a new id of the launcher's AppWidgetHost to the provider and hands it to the
	 * Launcher's REQUEST_PICK_APPWIDGET result, as the system picker would; without the bind
	 * permission the system asks the user first and answers to the same request code.
	 */
	private void addSystemWidget(AppWidgetProviderInfo info) {
		// The id is allocated before binding; if the bind is refused or cancelled,
		// Launcher.onActivityResult deletes it.
		int appWidgetId = mLauncher.getAppWidgetHost().allocateAppWidgetId();
		if (AppWidgetManager.getInstance(mLauncher).bindAppWidgetIdIfAllowed(appWidgetId,
				info.provider)) {
			Intent data = new Intent();
			data.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Calls the Launcher's result handler directly; it builds the host view and adds it to
			// the workspace.
			mLauncher.onActivityResult(R.id.REQUEST_PICK_APPWIDGET, Activity.RESULT_OK, data);
		} else {
			Intent bind = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
			bind.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			bind.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, info.provider);
			mLauncher.startActivityForResult(bind, R.id.REQUEST_PICK_APPWIDGET);
		}
		// The drawer closes in both cases; through the system dialog, the widget appears only when
		// its result arrives.
		mLauncher.showWorkspace(true);
	}

	@Override
	public boolean onLongClick(View v) {
		if (!(v.getTag() instanceof ApplicationInfo)) {
			// Widget cells have no long-press action, so the event is not consumed.
			return false;
		}
		// The view carries the app in its tag, as the search list's long press does.
		mLauncher.getWorkspace().onDragStartedWithItem(v);
		mLauncher.getWorkspace().beginDragShared(v, this);
		mLauncher.showWorkspace(true);
		return true;
	}

	private class PageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mPages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are their own keys, because instantiateItem returns the page view itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are built ahead of time in mPages; the adapter only attaches and detaches
			// them.
			View page = mPages.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages still in the list keep their place; a page dropped by a rebuild gets
			// POSITION_NONE and is removed.
			int index = mPages.indexOf(object);
			return index >= 0 ? index : POSITION_NONE;
		}
	}
}
