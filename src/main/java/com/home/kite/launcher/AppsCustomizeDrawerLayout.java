/*
 * Runs the launcher's app drawer: a slide-out drawer with a function menu and a carousel of theme
 * slides, a paged grid of apps or widgets, and an alphabetic search list of apps. intit must run
 * once after inflation, because it binds the views, reads preferences and sets up the search list
 * that every later call relies on. Apps enter mItems through addItemsToSearchList, searchAppsAdded
 * and removeSearchApps, and typing in the search field filters mItems. Each result is rebuilt one
 * at a time by Poplulate into mListItems, appNameList and mListSectionPos, the lists that the
 * pinned header list, its adapter and the index bar share. GetThemes fetches theme slides while a
 * network is connected, skipping installed or disliked packages, and the launcher's transition
 * callbacks switch sibling visibility and a hardware layer on and off.
 */
package com.home.kite.launcher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.home.kite.launcher.search.IndexBarView;
import com.home.kite.launcher.search.PinnedHeaderAdapter;
import com.home.kite.launcher.search.PinnedHeaderListView;
import com.home.kite.launcher.settings.AppDrawerSetFrag;
import com.home.kite.launcher.settings.AppManagerActivity;
import com.home.kite.launcher.settings.IndicatorSetFrag;
import com.home.kite.launcher.settings.RamBoosterActivity;
import com.home.kite.launcher.settings.SettingsFragmentActivity;
import com.home.kite.launcher.themes.CustomImageView;
import com.home.kite.launcher.themes.RequestToServer;
import com.home.kite.launcher.themes.RetainCache;
import com.home.kite.launcher.themes.ThemeCache;
import com.home.kite.launcher.themes.ThemeDetails;
import com.home.kite.launcher.themes.ThemeSelectionActivity;
import com.home.kite.launcher.util.NewEffects;
import com.home.kite.launcher.widget.theme.KiteThemeWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View fields stay null until intit runs, so no other method should be called before it.
 */
@SuppressLint("NewApi")
public class AppsCustomizeDrawerLayout extends DrawerLayout implements
		LauncherTransitionable {
	/**
	 * Cells per row of the search list; Poplulate fills sections to multiples of this, reserving
	 * the first cell of each row for a section header or a blank.
	 */
	public static final int COLUMN_COUNT=4;
	public static final String APPS_TAB_TAG = "APPS";
	public static final String WIDGETS_TAB_TAG = "WIDGETS";
	public static final String NONE_TAB_TAG = "";
	public static final String RECENT_APP_LIST = "RECENT_APP_LIST";
	protected static final String TAG = "DrawerLayout";
	/**
	 * An empty value (NONE_TAB_TAG) means no page tab is active; selectAppsTab and
	 * selectWidgetsTab compare against it so that choosing the same tab again skips the reload.
	 */
	public String currentTag = "";
	private ImageView drawerButton;
	private ImageView listButton;
	private ImageView searchButton;
	private ImageView uninstallButton;
	private TextView drawerHeading;
	public AppsCustomizePagedView mAppsCustomizePane;
	public RelativeLayout mDrawerContent;
	public MyPageIndicator myPageIndicator;
	public DrawerFunctionAdapter drawerFunctionAdapter;
	private SharedPreferences preferences;
	Launcher mLauncher;
	boolean mInTransition;
	EditText mSearchView;
	ProgressBar mLoadingView;
	TextView mEmptyView;
	ImageButton gridAppsButton;
	private boolean searchViewVisible = true;
	RelativeLayout pagerLayout;
	ViewFlipper viewFlipper;
	RelativeLayout reloadLayout;
	ImageView reloadButton;
	TextView reloadTextView;
	/**
	 * Visible apps that feed search; the filter reads it, and each rebuild gets either this list
	 * or a filtered subset of it.
	 */
	ArrayList<ApplicationInfo> mItems = new ArrayList<ApplicationInfo>();
	/**
	 * One label for each cell of mListItems at the same index: the app title, or the section
	 * letter for header and blank cells.
	 */
	ArrayList<String> appNameList = new ArrayList<String>();
	/**
	 * Index in mListItems of each section header, in section order.
	 */
	ArrayList<Integer> mListSectionPos = new ArrayList<Integer>();
	/**
	 * Flattened grid cells shown by the pinned list: section headers, apps and blank padding
	 * cells.
	 */
	ArrayList<ApplicationInfo> mListItems = new ArrayList<ApplicationInfo>();
	// The rebuilds share the lists above, so they run one at a time, and only the latest one
	// shows its result.
	private static final Executor POPULATE_EXECUTOR = Executors.newSingleThreadExecutor();
	/**
	 * Raised by every Poplulate when it is constructed on the UI thread; a task shows its result
	 * only while its own number still equals this.
	 */
	int populateRuns;
	PinnedHeaderListView pinnedListView;
	PinnedHeaderAdapter pinnedAdapter;
	PackageManager pm;
	public ListView mDrawerList;
	LinearLayout searchLayout;
	ImageButton searchDrawarButton;
	ImageButton searchUninstallButton;

	public AppsCustomizeDrawerLayout(Context context) {
		super(context);
	}

	public AppsCustomizeDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppsCustomizeDrawerLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The order of calls matters: preferences load before setIndicatorPosition, which picks
	 * myPageIndicator before setIndicatorVisible uses it, and setupSearchViews needs mLauncher to
	 * be set first.
	 */
	public void intit(Launcher context) {
		this.mLauncher = context;
		setCurrentTabTag(NONE_TAB_TAG);
		preferences = mLauncher.getSharedPreferences(
				LauncherApplication.getSharedPreferencesKey(), Context.MODE_PRIVATE);
		mAppsCustomizePane = (AppsCustomizePagedView) findViewById(R.id.apps_customize_pane_content);
		mDrawerContent = (RelativeLayout) findViewById(R.id.apps_customize_content);
		pagerLayout = (RelativeLayout) findViewById(R.id.pager_Layout);
		drawerButton = (ImageView) findViewById(R.id.drawer_button);
		listButton = (ImageView) findViewById(R.id.list_button);
		searchButton = (ImageView) findViewById(R.id.drawer_search);
		uninstallButton = (ImageView) findViewById(R.id.uninstall_button);
		drawerHeading = (TextView) findViewById(R.id.drawer_heading);
		mDrawerList = (ListView) findViewById(R.id.drawer_list);
		drawerFunctionAdapter = new DrawerFunctionAdapter(mLauncher);
		mDrawerList.setAdapter(drawerFunctionAdapter);
		mAppsCustomizePane.invalidate();
		// reloadLayout is assigned only when the drawer adapter's getView inflates its row, so
		// this branch is skipped until that has happened.
		if(reloadLayout!=null){
			reloadTextView.setText("No Internet");
			reloadButton.setVisibility(View.VISIBLE);
		}
		setIndicatorPosition();
		setIndicatorVisible();
		setupSearchViews();
		// The grid starts hidden, and the heading shows the empty tag until a tab is chosen.
		hidePageView();
		drawerHeading.setText(getCurrentTabTag());
		drawerButton.setOnClickListener(buttonClickListener);
		listButton.setOnClickListener(buttonClickListener);
		searchButton.setOnClickListener(buttonClickListener);
		uninstallButton.setOnClickListener(buttonClickListener);
	}
	public void setSearchViewVisible(boolean searchViewVisible) {
		this.searchViewVisible = searchViewVisible;
	}

	public boolean isSearchViewVisible() {
		return searchViewVisible;
	}

	/**
	 * INVISIBLE rather than GONE keeps the space of the search layout in the layout.
	 */
	public void hideSearchView() {
		setSearchViewVisible(false);
		searchLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Resetting the tab to none makes the next selectAppsTab or selectWidgetsTab reload its pages;
	 * the search query is also cleared.
	 */
	public void showSearchView() {
		setCurrentTabTag(NONE_TAB_TAG);
        setSearchViewVisible(true);
        clearSeachText();
        searchLayout.setVisibility(View.VISIBLE);
	}

	public void clearSeachText() {
		mSearchView.setText("");
	}

	public void hidePageView() {
		mAppsCustomizePane.setPageViewVisiblity(false);
		pagerLayout.setVisibility(View.INVISIBLE);
	}

	public void showPageView() {
		mAppsCustomizePane.setPageViewVisiblity(true);
		pagerLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Gives the dialog 80% of each screen dimension on a transparent background; on a 1080x1920
	 * screen the window is 864x1536.
	 */
	public void setDialogProperties(Dialog dialog){
		int windowWidth=getResources().getDisplayMetrics().widthPixels;
		int windowHeight=getResources().getDisplayMetrics().heightPixels;
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout((int)(windowWidth*0.8), (int)(windowHeight*0.8));
	}

	/**
	 * Does nothing when uninstall mode is already off, so every button can call it without
	 * checking first.
	 */
	public void disableUninstall() {
		if (mAppsCustomizePane.isShowUnstallIcon()) {
			mAppsCustomizePane.setShowUnstallIcon(false);
			uninstallButton.setImageResource(R.drawable.uninstall_icon);
		}
	}

	/**
	 * Routes the top bar buttons. The list and search buttons both switch to the search list, and
	 * every path except the uninstall toggle also turns uninstall mode off.
	 */
	OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.drawer_button:
				if (isDrawerOpen(mDrawerList))
					closeDrawer(mDrawerList);
				else
					openDrawer(mDrawerList);
				disableUninstall();
				break;
			case R.id.list_button:
			case R.id.drawer_search:
				hidePageView();
				showSearchView();
				disableUninstall();
				break;
			case R.id.uninstall_button:
				if (mAppsCustomizePane.isShowUnstallIcon())
					disableUninstall();
				else 
					enableUninstall();
				break;
			}
		}
	};

	/**
	 * Counterpart of disableUninstall: it acts only when uninstall mode is off, and then swaps in
	 * the enabled icon.
	 */
	public void enableUninstall() {
		if (!mAppsCustomizePane.isShowUnstallIcon()) {
			mAppsCustomizePane.setShowUnstallIcon(true);
			uninstallButton.setImageResource(R.drawable.uninstall_enable_icon);
		}
	}

	/**
	 * Reads the saved indicator position (bottom by default), shows only that indicator and pads
	 * the pane on the same side by the indicator height. The chosen indicator goes to the pane and
	 * is kept for setIndicatorVisible.
	 */
	public void setIndicatorPosition() {
		int position = preferences.getInt(IndicatorSetFrag.INDICATOR_POSITION,
				IndicatorSetFrag.INDICATOR_POSITION_BOTTOM);
		int padding = (int) getResources().getDimension(R.dimen.indicator_height);
		MyPageIndicator topIndicator = (MyPageIndicator) findViewById(R.id.drawer_top_page_indicator);
		MyPageIndicator bottomIndicator = (MyPageIndicator) findViewById(R.id.drawer_bottom_page_indicator);
		if (position == IndicatorSetFrag.INDICATOR_POSITION_BOTTOM) {
			topIndicator.setVisibility(View.INVISIBLE);
			bottomIndicator.setVisibility(View.VISIBLE);
			myPageIndicator = bottomIndicator;
			mAppsCustomizePane.setPadding(0, 0, 0,padding);
		} else {
			topIndicator.setVisibility(View.VISIBLE);
			bottomIndicator.setVisibility(View.INVISIBLE);
			myPageIndicator = topIndicator;
			mAppsCustomizePane.setPadding(0, padding, 0, 0);

		}
		mAppsCustomizePane.setMyPageIndicator(myPageIndicator);
	}
	/**
	 * Before the drawer shows, removes slides for packages disliked since they were added, then
	 * moves to the next slide and restarts automatic flipping.
	 */
	@Override
	public void openDrawer(View view){
		super.openDrawer(view);
		checkChildAvailability();
		drawerFunctionAdapter.startFlippingNext();
	}
	/**
	 * Stops automatic slide flipping while the drawer is closed; openDrawer starts it again.
	 */
	@Override
	public void closeDrawer(View view){
		super.closeDrawer(view);
		if(viewFlipper.isFlipping())
			viewFlipper.stopFlipping();
	}

	/**
	 * Defaults to shown; hiding uses INVISIBLE, so the padding reserved by setIndicatorPosition
	 * stays in place.
	 */
	public void setIndicatorVisible() {
		boolean showIndicator = preferences.getBoolean(AppDrawerSetFrag.INDICATOR_VISIBLITY, true);
		if (showIndicator) {
			myPageIndicator.setVisibility(View.VISIBLE);
		} else {
			myPageIndicator.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Adapter for the drawer list with a single row holding the function menu and the theme
	 * carousel. The row's flipper and reload views are stored in the outer class's fields, where
	 * the outer class and GetThemes read them.
	 */
	public class DrawerFunctionAdapter extends BaseAdapter {
		int width,height;
		Animation leftIn,leftOut,rightIn,rightOut;
		Context mContext;
		RelativeLayout headingLayout;
		LinearLayout.LayoutParams layoutParams;
		Runnable runnable;
		int topMargine;
		int themeVisible = 0;
		public DrawerFunctionAdapter(Context context) {
			mContext = context;
			// The screen size is captured once here; getView sizes the menu from it.
			width = mContext.getResources().getDisplayMetrics().widthPixels;
			height = mContext.getResources().getDisplayMetrics().heightPixels;		        	       
	        leftIn = AnimationUtils.loadAnimation(mContext, R.anim.left_in);
	        leftOut = AnimationUtils.loadAnimation(mContext, R.anim.left_out);
	        rightIn = AnimationUtils.loadAnimation(mContext, R.anim.right_in);
	        rightOut = AnimationUtils.loadAnimation(mContext, R.anim.right_out);
		}

		/**
		 * Always one row, so the content is inflated once and later calls reuse it.
		 */
		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * Looks up the platform's status bar height dimension by name and returns 0 when that
		 * resource is not found.
		 */
		public int getStatusBarHeight() { 
		      int result = 0;
		      int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
		      if (resourceId > 0)
		      {
		          result = mContext.getResources().getDimensionPixelSize(resourceId);
		      } 
		      return result;
		}
		String TAG = "DrawerFunctionAdapter";
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views and listeners are bound only on a fresh inflation; a recycled view is returned
			// as it is. The menu column gets 75% of the screen width, e.g. 810 px on a 1080 px
			// screen, and at least the full screen height.
			View newView = convertView;
			if(newView==null){
			newView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.content_main_item, null);
			headingLayout = (RelativeLayout) newView.findViewById(R.id.heading_layout);
			viewFlipper = (ViewFlipper) newView.findViewById(R.id.viewFlipper);
			reloadLayout = (RelativeLayout) newView.findViewById(R.id.reload_layout);
			reloadTextView = (TextView) newView.findViewById(R.id.reload_text_view);
			reloadButton = (ImageView) newView.findViewById(R.id.reload_button);
			LinearLayout listcontent = (LinearLayout) newView.findViewById(R.id.list_content);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams((int) (width * 0.75), LayoutParams.FILL_PARENT);
			listcontent.setLayoutParams(layoutParams);
			listcontent.setMinimumHeight(height);
			TextView appsLayout = (TextView) newView.findViewById(R.id.apps_layout);
			TextView  widgetsLayout= (TextView) newView.findViewById(R.id.widgets_layout);
			TextView  settingsLayout= (TextView) newView.findViewById(R.id.settings_layout);
			TextView  appManagerLayout= (TextView) newView.findViewById(R.id.app_manager_layout);
			TextView  ramBoosterLayout= (TextView) newView.findViewById(R.id.ram_boost_layout);
			TextView  themeStoreLayout= (TextView) newView.findViewById(R.id.theme_store_layout);
			ImageView themePrev = (ImageView) newView.findViewById(R.id.theme_prev);
			ImageView themeNext = (ImageView) newView.findViewById(R.id.theme_next);			
			themePrev.setOnClickListener(scrollClickListener);
			themeNext.setOnClickListener(scrollClickListener);
			reloadButton.setOnClickListener(scrollClickListener);
			headingLayout.setOnClickListener(onItemClickListener);
			appsLayout.setOnClickListener(onItemClickListener);
			widgetsLayout.setOnClickListener(onItemClickListener);
			settingsLayout.setOnClickListener(onItemClickListener);
			appManagerLayout.setOnClickListener(onItemClickListener);
			ramBoosterLayout.setOnClickListener(onItemClickListener);
			themeStoreLayout.setOnClickListener(onItemClickListener);
			// The slides are fetched once their flipper exists; fetched earlier they had nowhere to go.
			reloadThemesLayout();
			}
			return newView;
		}
		
		/**
		 * Handles the two carousel arrows and the retry button next to the status text.
		 */
		View.OnClickListener scrollClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.reload_button:
					reloadThemesLayout();
					break;
				case R.id.theme_prev: 
					startFlippingPrev();
					break;
				case R.id.theme_next:
					startFlippingNext();
					break;
				}
			}
		};
		/**
		 * Every menu entry closes the drawer after acting, including the heading, which matches no
		 * case and so only closes it.
		 */
		OnClickListener onItemClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.theme_store_layout:
					mContext.startActivity(new Intent(mContext, ThemeSelectionActivity.class));
					break;
				// The apps entry opens the search list, not the paged grid.
				case R.id.apps_layout:
					showSearchView();
					hidePageView();
					break;
				case R.id.widgets_layout:
					selectWidgetsTab();
					break;
				case R.id.app_manager_layout:
					mContext.startActivity(new Intent(mContext, AppManagerActivity.class));
					break;
				case R.id.ram_boost_layout:
					mContext.startActivity(new Intent(mContext, RamBoosterActivity.class));
					break;
				case R.id.settings_layout:
					mContext.startActivity(new Intent(mContext, SettingsFragmentActivity.class));
					break;
				}
				closeDrawer(mDrawerList);
			}
		};
		/**
		 * Starts a theme fetch only while a network is connected, on the thread pool from
		 * Honeycomb on. Otherwise, once the row exists, it shows the no-connection text and the
		 * retry button.
		 */
		public void reloadThemesLayout(){
			if(checkInternetConnection(mContext)){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					new GetThemes().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
		        else{
		        	new GetThemes().execute();
		        }
			}else if(reloadLayout!=null){
				reloadTextView.setText("No Internet");
				reloadButton.setVisibility(View.VISIBLE);
			}
		}
		/**
		 * Stops any running flip so the interval restarts now, shows the next slide with the
		 * left-sliding animations and resumes flipping every 4000 ms. Does nothing before the row
		 * is inflated.
		 */
		public void startFlippingNext() {
			if (viewFlipper != null) {
				if (viewFlipper.isFlipping())
					viewFlipper.stopFlipping();
				viewFlipper.showNext();
				viewFlipper.setAutoStart(true);
				viewFlipper.setFlipInterval(4000);
				viewFlipper.setInAnimation(leftIn);
				viewFlipper.setOutAnimation(leftOut);
				viewFlipper.startFlipping();
			}
		}

		/**
		 * Like startFlippingNext but steps back with the right-sliding animations; automatic
		 * flipping then goes on every 4000 ms.
		 */
		public void startFlippingPrev() {
			if (viewFlipper != null) {
				if (viewFlipper.isFlipping())
					viewFlipper.stopFlipping();
				viewFlipper.showPrevious();
				viewFlipper.setAutoStart(true);
				viewFlipper.setFlipInterval(4000);
				viewFlipper.setInAnimation(rightIn);
				viewFlipper.setOutAnimation(rightOut);
				viewFlipper.startFlipping();
			}
		}

	}

	/**
	 * Fetches the theme list and adds one slide per remaining theme to the flipper. The reply is a
	 * JSON object with a themes array, and each entry must carry id, name, package, source, width
	 * and height.
	 */
	class GetThemes extends AsyncTask<Void, Void, Void> {
		public ArrayList<ThemeDetails> arrList;
		private static final String THEME_URL = "https://www.launcher-themes.example/slides.php";
		JSONObject json = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh list for each run, filled on the background thread and read in
			// onPostExecute.
			arrList = new ArrayList<ThemeDetails>();
			if(reloadLayout!=null){
				reloadButton.setVisibility(View.INVISIBLE);
				reloadTextView.setText("Loading...");
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A null reply leaves json null, which onPostExecute treats as failure. A malformed
			// entry throws JSONException and ends the loop, keeping the entries parsed before it,
			// while json stays set.
			String jsonval = RequestToServer.requestServer(mLauncher, THEME_URL);
			try {
				if (jsonval != null) {
					json = new JSONObject(jsonval);
					JSONArray jsonarr = json.getJSONArray("themes");
					for (int i = 0; i < jsonarr.length(); i++) {
						JSONObject jo = (JSONObject) jsonarr.get(i);
						String id = jo.getString("id");
						String name = jo.getString("name");
						String mpackage = jo.getString("package");
						String source = jo.getString("source");
						int width = jo.getInt("width");
						int height = jo.getInt("height");
						
						// Leaves out themes whose package is already installed or is on the
						// disliked list.
						if (!isPackageInstalled(mpackage, mLauncher) && !dislikeContainsPackage(mpackage)) {
							ThemeDetails themeDetails = new ThemeDetails(id, name, mpackage, source, height, width);
							arrList.add(themeDetails);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * The package counts as installed when getPackageInfo resolves its name, and as not
		 * installed on NameNotFoundException.
		 */
		private boolean isPackageInstalled(String packagename, Context context) {
			PackageManager packageManager = context.getPackageManager();
			boolean installed = false;
			try {
				packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
				installed = true;
			} catch (PackageManager.NameNotFoundException e) {
				installed = false;
			}
			return installed;
		}

		/**
		 * On success, gets the retained theme image cache, creating and retaining it on first use,
		 * and adds the slides to the flipper. On failure, shows the retry text and button.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (json != null) {
				RetainCache c = RetainCache.getOrCreateRetainableCache();
				ThemeCache mCache = c.mRetainedCache;
				if (mCache == null) {
					mCache = ThemeCache.getInstance();
					c.mRetainedCache = mCache;
				}
				if (viewFlipper != null) {
					for (int i = 0; i < arrList.size(); i++) {
						viewFlipper.addView(getFlipperView(arrList.get(i),mCache, viewFlipper));
					}
					return;
				}
			}else if(reloadLayout!=null){
				reloadButton.setVisibility(View.VISIBLE);
				reloadTextView.setText("Retry later");
			}
		}

		/**
		 * Inflates one slide sized by the theme's width-to-height ratio, e.g. 720x1280 gives
		 * 0.5625, and loads its image through the cache. The package name goes into the row tag,
		 * which checkChildAvailability reads, and a click opens that package's store page.
		 */
		private View getFlipperView(final ThemeDetails categorydetail,ThemeCache mCache, ViewFlipper viewFlipper) {
			LayoutInflater inflater = (LayoutInflater) mLauncher.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(R.layout.view_flipper_item, viewFlipper,false);
			float widthImg = 1.0f * categorydetail.getWidth();
			float heightImg = 1.0f * categorydetail.getHeight();
			float aspectratio = widthImg / heightImg;
			CustomImageView source = (CustomImageView) row.findViewById(R.id.item);
			source.setAspectRatio(aspectratio);
			source.invalidate();
			mCache.loadBitmap(mLauncher, categorydetail.getSource(), source,false, aspectratio, reloadLayout);
			row.setTag(categorydetail.getPackageName());
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+ categorydetail.getPackageName()));
					mLauncher.startActivity(intent);
				}
			});
			return row;
		}
	}

	/**
	 * Shows the unblurred bitmap at once, then replaces it with a Gaussian-blurred copy computed
	 * off the UI thread.
	 */
	public void setBlurBackground(final ImageView imageView,final Bitmap backgroundBitmap, final int radius) {
		AsyncTask<Void, Void, Void> asyn = new AsyncTask<Void, Void, Void>() {
			Bitmap resultBitmap;
			@Override
			protected void onPreExecute() {
				imageView.setImageBitmap(backgroundBitmap);
			}

			@Override
			protected Void doInBackground(Void... params) {
				resultBitmap = NewEffects.applyGaussianBlur(backgroundBitmap,radius);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				imageView.setImageBitmap(resultBitmap);
			};
		};
		asyn.execute();
	}

	/**
	 * An unknown content type sets the tag to null.
	 */
	public void setCurrentTabFromContent(AppsCustomizePagedView.ContentType type) {
		currentTag = getTabTagForContentType(type);
	}

	public void setCurrentTabTag(String tag) {
		this.currentTag = tag;
	}

	public String getCurrentTabTag() {
		return currentTag;
	}
	
	/**
	 * Any tag other than the widgets tag, the empty one included, selects applications.
	 */
	public void setContentTypeFromTab(String tabTag) {
        if (tabTag.equals(WIDGETS_TAB_TAG)) {
        	mAppsCustomizePane.setContentType(AppsCustomizePagedView.ContentType.Widgets);
        } else {
        	mAppsCustomizePane.setContentType(AppsCustomizePagedView.ContentType.Applications);
        }
    }

	/**
	 * Switches from the search list to the paged grid. The pane reloads and the heading and
	 * buttons change only when the apps tab was not already current, so repeated calls only switch
	 * visibility.
	 */
	public void selectAppsTab() {
		hideSearchView();
		showPageView();
		if (!getCurrentTabTag().equals(APPS_TAB_TAG)) {
			setCurrentTabTag(APPS_TAB_TAG);
			mAppsCustomizePane.onAppsUpdated();
			drawerHeading.setText(getCurrentTabTag());
			uninstallButton.setVisibility(View.VISIBLE);
			listButton.setVisibility(View.VISIBLE);
			searchButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * From Jelly Bean on, shows the widget pages in the drawer and hides the apps-only buttons,
	 * again only when the tab changes. On older versions it allocates a widget id and opens the
	 * system widget picker, whose result returns to the launcher under REQUEST_PICK_APPWIDGET.
	 */
	public void selectWidgetsTab() {
		hideSearchView();
		showPageView();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if (!getCurrentTabTag().equals(WIDGETS_TAB_TAG)) {
				uninstallButton.setVisibility(View.GONE);
				listButton.setVisibility(View.GONE);
				searchButton.setVisibility(View.GONE);
				setCurrentTabTag(WIDGETS_TAB_TAG);
				mAppsCustomizePane.onWidgetsUpdated();
				drawerHeading.setText(getCurrentTabTag());
			}
		} else {
			int appWidgetId = mLauncher.getAppWidgetHost().allocateAppWidgetId();
			Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
			pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			addEmptyData(pickIntent);
			mLauncher.startActivityForResult(pickIntent,R.id.REQUEST_PICK_APPWIDGET);
		}
	}
	/**
	 * Puts empty custom provider and extras lists on the picker intent, so the picker offers no
	 * custom entries beyond the system's own.
	 */
	void addEmptyData(Intent pickIntent) {
		ArrayList<AppWidgetProviderInfo> customInfo = new ArrayList<AppWidgetProviderInfo>();
		pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO,customInfo);
		ArrayList<Bundle> customExtras = new ArrayList<Bundle>();
		pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS,customExtras);
	}

	/**
	 * True only when an active network exists and reports itself both available and connected; any
	 * exception is printed and counts as no connection.
	 */
	public static boolean checkInternetConnection(Context ctx) {
		try {
			ConnectivityManager connect = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connect.getActiveNetworkInfo() != null
					&& connect.getActiveNetworkInfo().isAvailable()
					&& connect.getActiveNetworkInfo().isConnected()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Hides the drawer content and drops the widget pages; onWindowVisible reverses this.
	 */
	public void onTrimMemory() {
		mDrawerContent.setVisibility(View.GONE);
		mAppsCustomizePane.clearAllWidgetPages();
	}

	/**
	 * Restores the content and reloads the pages around the current one, but only when this layout
	 * is itself visible.
	 */
	public void onWindowVisible() {
		if (getVisibility() == View.VISIBLE) {
			mDrawerContent.setVisibility(View.VISIBLE);
			mAppsCustomizePane.loadAssociatedPages(mAppsCustomizePane.getCurrentPage());
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
	}

	/**
	 * True from onLauncherTransitionPrepare until onLauncherTransitionEnd.
	 */
	boolean isTransitioning() {
		return mInTransition;
	}

	@Override
	public View getContent() {
		return mDrawerContent;
	}

	/**
	 * Going to the workspace makes the views behind the drawer visible again so they show while it
	 * animates away; going to the drawer makes its content visible.
	 */
	@Override
	public void onLauncherTransitionPrepare(Launcher l, boolean animated,
			boolean toWorkspace) {
		mAppsCustomizePane.onLauncherTransitionPrepare(l, animated, toWorkspace);
		mInTransition = true;
		if (toWorkspace) {
			setVisibilityOfSiblingsWithLowerZOrder(VISIBLE);
		} else {
			mDrawerContent.setVisibility(VISIBLE);
		}
	}

	@Override
	public void onLauncherTransitionStart(Launcher l, boolean animated,
			boolean toWorkspace) {
		// Only animated transitions get a hardware layer, and onLauncherTransitionEnd removes it.
		if (animated) {
			enableAndBuildHardwareLayer();
		}
	}

	/**
	 * Builds the layer at once instead of on the first animated frame; does nothing without
	 * hardware acceleration.
	 */
	private void enableAndBuildHardwareLayer() {
		if (isHardwareAccelerated()) {
			setLayerType(LAYER_TYPE_HARDWARE, null);
			buildLayer();
		}
	}

	@Override
	public void onLauncherTransitionStep(Launcher l, float t) {
	}

	@Override
	public void onLauncherTransitionEnd(Launcher l, boolean animated,
			boolean toWorkspace) {
		mAppsCustomizePane.onLauncherTransitionEnd(l, animated, toWorkspace);
		mInTransition = false;
		if (animated) {
			setLayerType(LAYER_TYPE_NONE, null);
		}
		// Once the drawer has fully arrived, hides the siblings beneath it.
		if (!toWorkspace) {
			setVisibilityOfSiblingsWithLowerZOrder(INVISIBLE);
		}
	}

	/**
	 * Treats every sibling with a lower child index as lying beneath this view, applying the
	 * visibility to each until it reaches itself and skipping GONE ones. It throws when this
	 * layout reports a custom child drawing order, because the index order would then not give the
	 * z-order.
	 */
	private void setVisibilityOfSiblingsWithLowerZOrder(int visibility) {
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			final int count = parent.getChildCount();
			boolean occlude = !isChildrenDrawingOrderEnabled();
			if (!occlude) {
				throw new RuntimeException("Failed; can't get z-order of views");
			}
			for (int i = 0; i < count; i++) {
				View child = parent.getChildAt(i);
				if (child == this) {
					break;
				} else {
					if (child.getVisibility() != View.GONE) {
						child.setVisibility(visibility);
					}
				}
			}
		}
	}

	/**
	 * On small screens, flashes the scroll indicator before reloading the pages around the current
	 * one.
	 */
	public void reloadCurrentPage() {
		if (!LauncherApplication.isScreenLarge()) {
			mAppsCustomizePane.flashScrollingIndicator(true);
		}
		mAppsCustomizePane.loadAssociatedPages(mAppsCustomizePane.getCurrentPage());
	}

	/**
	 * Returns null for any other tag, the empty one included.
	 */
	public AppsCustomizePagedView.ContentType getContentTypeForTabTag(String tag) {
		if (tag.equals(APPS_TAB_TAG)) {
			return AppsCustomizePagedView.ContentType.Applications;
		} else if (tag.equals(WIDGETS_TAB_TAG)) {
			return AppsCustomizePagedView.ContentType.Widgets;
		}
		return null;
	}

	public String getTabTagForContentType(AppsCustomizePagedView.ContentType type) {
		if (type == AppsCustomizePagedView.ContentType.Applications) {
			return APPS_TAB_TAG;
		}
		else if (type == AppsCustomizePagedView.ContentType.Widgets) {
			return WIDGETS_TAB_TAG;
		}
		return null;
	}

	/**
	 * Removes slides whose package, stored as the view tag, is now on the disliked list.
	 */
	public void checkChildAvailability() {
		if(viewFlipper!=null){
			// The index only advances when the current child is kept
			for (int i = 0; i < viewFlipper.getChildCount();) {
				View view = viewFlipper.getChildAt(i);
				String pkgName = (String) view.getTag();
				if (dislikeContainsPackage(pkgName)) {
					viewFlipper.removeView(view);
				} else {
					i++;
				}
			}
		}
	}

	/**
	 * The disliked packages are stored as one preference string separated by semicolons; the test
	 * is an exact match against its pieces.
	 */
	public boolean dislikeContainsPackage(String packageName) {
		String disLikePackageNames = preferences.getString(KiteThemeWidget.DISLIKE_PACKAGE, "");
		ArrayList<String> list = new ArrayList<String>(Arrays.asList(disLikePackageNames.split(";")));
		return list.contains(packageName);
	}

	/**
	 * Filters mItems by a substring of the title and passes the result to a rebuild. An empty
	 * query returns mItems itself rather than a copy, with its size as the count.
	 */
	public class ListFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Both the query and the titles are lowercased in the default locale, so "cam" matches
			// "Camera".
			constraint = (constraint.toString()).toLowerCase(Locale.getDefault());
			FilterResults result = new FilterResults();
			if (constraint == null || constraint.toString().length() <= 0) {
				synchronized (this) {
					result.count = mItems.size();
					result.values = mItems;
				}
			} else {
				ArrayList<ApplicationInfo> filterItems = new ArrayList<ApplicationInfo>();
				synchronized (this) {
					for (ApplicationInfo item : mItems) {
						if (item.title.toLowerCase(Locale.getDefault()).contains(constraint)) {
							filterItems.add(item);
						}
					}
					result.count = filterItems.size();
					result.values = filterItems;
				}
			}
			return result;
		}

		/**
		 * A rebuild starts only while the launcher's progressBar is null; otherwise the filtered
		 * result is dropped. From Honeycomb on it runs on the single-thread executor.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,FilterResults results) {
			ArrayList<ApplicationInfo> filtered = (ArrayList<ApplicationInfo>) results.values;
			if (mLauncher.progressBar == null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new Poplulate().executeOnExecutor(POPULATE_EXECUTOR,filtered);
				} else {
					new Poplulate().execute(filtered);
				}
			}
		}

	}

	/**
	 * Replaces the search source with the items whose isHidden is 0, rebuilds under the same
	 * progressBar condition as the filter, then clears the query.
	 */
	public void addItemsToSearchList(ArrayList<ApplicationInfo> items) {
		mItems = new ArrayList<ApplicationInfo>();
		for (ApplicationInfo info : items) {
			if (info.isHidden == 0) {
				mItems.add(info);
			}
		}
		if (mLauncher.progressBar == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new Poplulate().executeOnExecutor(POPULATE_EXECUTOR,mItems);
			} else {
				new Poplulate().execute(mItems);
			}
		}
		clearSeachText();
	}

	/**
	 * Adds the visible items to mItems and rebuilds without the progressBar check, then clears the
	 * query.
	 */
	public void searchAppsAdded(ArrayList<ApplicationInfo> items) {
		for (ApplicationInfo info : items) {
			if (info.isHidden == 0) {
				mItems.add(info);
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new Poplulate().executeOnExecutor(POPULATE_EXECUTOR,mItems);
		} else {
			new Poplulate().execute(mItems);
		}
		clearSeachText();
	}

	/**
	 * Removes the given visible items from mItems by equals, then rebuilds and clears the query.
	 * Items with isHidden set are skipped, since the add methods never put them in.
	 */
	public void removeSearchApps(ArrayList<ApplicationInfo> items) {
		for (ApplicationInfo info : items) {
			if (info.isHidden == 0) {
				mItems.remove(info);
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new Poplulate().executeOnExecutor(POPULATE_EXECUTOR,mItems);
		} else {
			new Poplulate().execute(mItems);
		}
		clearSeachText();
	}

	/**
	 * Every edit refilters through the adapter's filter; while pinnedAdapter is unset, edits are
	 * ignored.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			if (pinnedAdapter != null) {
				if (str != null)
					pinnedAdapter.getFilter().filter(str);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	};

	/**
	 * Called from intit after mLauncher is set, because the package manager and the adapter's
	 * context come from it.
	 */
	private void setupSearchViews() {
		searchLayout = (LinearLayout) findViewById(R.id.search_layout);
		mSearchView = (EditText) findViewById(R.id.search_view);
		mLoadingView = (ProgressBar) findViewById(R.id.loading_view);
		gridAppsButton = (ImageButton) findViewById(R.id.grid_apps_button);
		searchUninstallButton = (ImageButton) findViewById(R.id.search_uninstall_button);
		searchDrawarButton = (ImageButton) findViewById(R.id.search_drawer_button);
		pinnedListView = (PinnedHeaderListView) findViewById(R.id.list_view);
		mEmptyView = (TextView) findViewById(R.id.empty_view);
		pm = mLauncher.getPackageManager();
		setListAdaptor();
		mSearchView.addTextChangedListener(filterTextWatcher);
		mSearchView.setHintTextColor(getResources().getColor(R.color.light_grey));
		// Cells with no intent are ignored. Otherwise a tap uninstalls the app in uninstall mode,
		// or launches it.
		pinnedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ApplicationInfo info = (ApplicationInfo) pinnedAdapter.getItem(position);
						if (info.intent != null) {
							if (pinnedAdapter.isUninstall()) {
								mLauncher.startApplicationUninstallActivity(info);
							} else {
								mLauncher.startActivity(info.intent);
							}
						}
					}

				});
		// A long press on an app sets the app as the view tag, starts a workspace drag from this
		// pane and shows the workspace; cells without an intent are not consumed.
		pinnedListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						ApplicationInfo info = (ApplicationInfo) pinnedAdapter
								.getItem(position);
						if (info.intent != null) {
							view.setTag(info);
							mLauncher.getWorkspace().onDragStartedWithItem(view);
							mLauncher.getWorkspace().beginDragShared(view,
											mAppsCustomizePane);
							mLauncher.showWorkspace(true);
							return true;
						}
						return false;
					}
				});
		searchDrawarButton.setOnClickListener(onsearchClickListener);
		searchUninstallButton.setOnClickListener(onsearchClickListener);
		gridAppsButton.setOnClickListener(onsearchClickListener);
	}

	OnClickListener onsearchClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_drawer_button:
				if (isDrawerOpen(mDrawerList))
					closeDrawer(mDrawerList);
				else
					openDrawer(mDrawerList);
				break;
			case R.id.search_uninstall_button:
				if (pinnedAdapter.isUninstall()) {
					disableSearchUninstall();
				} else {
					enableSearchUninstall();
				}
				break;
			// When the pane already has pages of applications, the tag is set to apps so
			// selectAppsTab only switches views; otherwise it is cleared so selectAppsTab reloads
			// the apps.
			case R.id.grid_apps_button:
				if(mAppsCustomizePane.getPageCount()>0){
					 if (mAppsCustomizePane.getContentType().equals(AppsCustomizePagedView.ContentType.Applications)) {
		                    setCurrentTabTag(APPS_TAB_TAG);
		                } else {
		                    setCurrentTabTag(NONE_TAB_TAG);
		                }
				}
				selectAppsTab();
				break;
			}

		}

	};

	/**
	 * Leaves uninstall mode in the search list and redraws the rows so their icons change.
	 */
	public void disableSearchUninstall() {
		pinnedAdapter.setUninstall(false);
		searchUninstallButton.setImageResource(R.drawable.uninstall_icon);
		pinnedAdapter.notifyDataSetChanged();
	}

	public void enableSearchUninstall() {
		pinnedAdapter.setUninstall(true);
		searchUninstallButton.setImageResource(R.drawable.uninstall_enable_icon);
		pinnedAdapter.notifyDataSetChanged();
	}
	/**
	 * Hands the adapter and index bar the same three list objects that Poplulate later clears and
	 * refills. The adapter also serves as the scroll listener.
	 */
	private void setListAdaptor() {
		pinnedAdapter = new PinnedHeaderAdapter(mLauncher, mListItems,mListSectionPos, appNameList);
		pinnedListView.setAdapter(pinnedAdapter);
		LayoutInflater inflater = (LayoutInflater) mLauncher.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View pinnedHeaderView = inflater.inflate(R.layout.section_row_view, pinnedListView, false);
		pinnedListView.setPinnedHeaderView(pinnedHeaderView);
		IndexBarView indexBarView = (IndexBarView) inflater.inflate(R.layout.index_bar_view, pinnedListView, false);
		indexBarView.setData(pinnedListView, mListItems, mListSectionPos, appNameList);
		pinnedListView.setIndexBarView(indexBarView);
		View previewTextView = inflater.inflate(R.layout.preview_view, pinnedListView, false);
		pinnedListView.setPreviewView(previewTextView);
		pinnedListView.setOnScrollListener(pinnedAdapter);
	}
	/**
	 * Rebuilds the sectioned grid from a list of apps. It shows the loading view first, fills the
	 * shared lists in the background, then shows the list or the empty text if it is still the
	 * newest run.
	 */
	private class Poplulate extends
	AsyncTask<ArrayList<ApplicationInfo>, Void, Void> {
		/**
		 * Taken at construction, so the numbers follow the order in which tasks are created.
		 */
		final int run = ++populateRuns;

		private void showLoading(View contentView, View loadingView,
				View emptyView) {
			contentView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}

		private void showContent(View contentView, View loadingView,
				View emptyView) {
			contentView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}

		private void showEmptyText(View contentView, View loadingView,
				View emptyView) {
			contentView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPreExecute() {
			showLoading(pinnedListView, mLoadingView, mEmptyView);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(ArrayList<ApplicationInfo>... params) {
			mListItems.clear();
			appNameList.clear();
			mListSectionPos.clear();
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			ArrayList<ApplicationInfo> items = new ArrayList<ApplicationInfo>(params[0]);
			if (mItems.size() > 0) {
				// Sorts a copy, so the caller's list (mItems, which the filter reads on its own
				// thread, or the filtered copy) keeps its order.
				Collections.sort(items, new SortIgnoreAppInfo());
				String prev_section = "";
				// Rows hold four cells; blank cells pad each section to a full row
				for (int i = 0; i < items.size();) {
					ApplicationInfo current_item = items.get(i);
					// The section is the first character of the title in upper case. Trace with
					// Alarm, Atlas, Book: header A and Alarm fill cells 0 and 1, Atlas cell 2; B
					// differs with 3 cells used, so a blank fills cell 3, then header B and Book
					// start the next row and 4 is recorded as B's position.
					String current_section = current_item.title.substring(0, 1).toUpperCase(Locale.getDefault());
					if (prev_section.equals(current_section)) {
						// Inside a section, a full row makes the next row start with a blank cell
						// labeled with the section, so apps only ever sit in columns 1 to 3.
						if (mListItems.size() % COLUMN_COUNT == 0) {
							mListItems.add(new ApplicationInfo());
							appNameList.add(current_section);
						}else{
							mListItems.add(current_item);
							appNameList.add(current_item.title);
							i++;
						}
					} else {
						if (mListItems.size() % COLUMN_COUNT != 0) {
							mListItems.add(new ApplicationInfo());
							appNameList.add(prev_section);
						} else {
							mListItems.add(new ApplicationInfo(current_section));
							mListItems.add(current_item);
							appNameList.add(current_section);
							appNameList.add(current_item.title);
							// appNameList and mListItems grow in step in every branch, so the
							// header's index in one is also its index in the other.
							mListSectionPos.add(appNameList.indexOf(current_section));
							prev_section = current_section;
							i++;
						}
					}
				}
			}else{
				return null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!isCancelled() && run == populateRuns) {
				// An empty result shows the empty text instead of the list. A cancelled task, or
				// one that a later rebuild follows, leaves the loading view as it is.
				if (mListItems.size() <= 0) {
					showEmptyText(pinnedListView, mLoadingView, mEmptyView);
				} else {
					showContent(pinnedListView, mLoadingView, mEmptyView);
					pinnedListView.setData(mListItems, mListSectionPos,
							appNameList);
					pinnedAdapter.setData(mListItems, mListSectionPos,
							appNameList);
				}

			}
		}

	}

	/**
	 * Orders apps by title ignoring case, so "alarm" sorts before "Book".
	 */
	public class SortIgnoreAppInfo implements Comparator<ApplicationInfo> {

		@Override
		public int compare(ApplicationInfo object1, ApplicationInfo object2) {
			return object1.title.compareToIgnoreCase(object2.title);
		}

	}
	/**
	 * Returns the cached icon for the intent, with or without the icon base according to the saved
	 * setting (on by default), or null when no IconCache exists yet.
	 */
	public Drawable getIcon(Intent intent) {
		SharedPreferences preferences = mLauncher.getSharedPreferences(LauncherApplication.getSharedPreferencesKey(),Context.MODE_PRIVATE);
		boolean showBase = preferences.getBoolean(AppDrawerSetFrag.SHOW_ICON_BASE,true);
		BitmapDrawable draw = null;
		if (IconCache.instanceNotNull()) {
			Bitmap b = IconCache.getInstance().getIcon(intent, showBase);
			draw = new BitmapDrawable(getResources(), b);
		}
		return draw;
	}
	
}
