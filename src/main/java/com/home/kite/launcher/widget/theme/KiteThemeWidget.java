/*
 * Downloads a list of themes from a server, drops any whose package is installed or disliked, and
 * shows the rest as image slides in a ViewFlipper that advances every 4 seconds. updateCustomView
 * stores the widget's child views in fields and calls loadThemes. When a network is up, loadThemes
 * runs a GetThemes task off the main thread, and the task's onPostExecute fills the flipper and
 * wires the arrow buttons. Each slide's tag holds its package name, which is passed to the widget
 * manager as the widget's pending package whenever the shown slide changes. Disliking removes the
 * shown slide and adds its package to a ";"-joined preference string that later loads check. The
 * outer instance and its tasks share the view fields, so one instance drives one widget's views.
 */
package com.home.kite.launcher.widget.theme;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.home.kite.launcher.LauncherApplication;
import com.home.kite.launcher.Log;
import com.home.kite.launcher.R;
import com.home.kite.launcher.themes.CustomImageView;
import com.home.kite.launcher.themes.RequestToServer;
import com.home.kite.launcher.themes.RetainCache;
import com.home.kite.launcher.themes.ThemeCache;
import com.home.kite.launcher.themes.ThemeDetails;
import com.home.kite.launcher.widget.KiteWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KiteThemeWidget {

	ImageView moveUp, moveDown, reloadButton, dislikeView;;
	RelativeLayout reloadLayout;
	TextView reloadTextView;
	public static int MOVE_DIST = 50;
	public static int LONG_PRESS_TIME = 500;

	ViewFlipper viewFlipper;
	String TAG = "KiteThemeWidget";
	Context mContext;
	/**
	 * Preference key whose value joins disliked package names with ";", for example "a.b;c.d".
	 */
	public static String DISLIKE_PACKAGE = "dislike_store_packages";

	float downYValue;
	long downTime;
	SharedPreferences preferences;
	Animation slideInUp, slideOutUp, slideInBottom, slideOutBottom;
	KiteWidgetManager megaWidgetManager;

	/**
	 * Loads the four slide animations once. Forward steps use the "up" pair and backward steps use
	 * the "bottom" pair.
	 */
	public KiteThemeWidget(Context context) {
		mContext = context;
		megaWidgetManager = KiteWidgetManager.getInstance();
		preferences = mContext.getSharedPreferences(
				LauncherApplication.getSharedPreferencesKey(), Context.MODE_PRIVATE);
		slideInUp =  AnimationUtils.loadAnimation(mContext, R.anim.slide_in_up);
		slideOutUp =  AnimationUtils.loadAnimation(mContext, R.anim.slide_out_up);

		slideInBottom =  AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
		slideOutBottom =  AnimationUtils.loadAnimation(mContext, R.anim.slide_out_bottom);
	}

	/**
	 * The view lookups must come before loadThemes, because loadThemes and the task's callbacks
	 * read these fields. The view passed in is returned as it is, with its children now wired.
	 */
	public View updateCustomView(View view, final int appWidgetId) {
		viewFlipper = (ViewFlipper) view.findViewById(R.id.widget_viewFlipper);
		moveUp = (ImageView) view.findViewById(R.id.widget_scroll_up);
		moveDown = (ImageView) view.findViewById(R.id.widget_scroll_down);
		reloadLayout = (RelativeLayout) view.findViewById(R.id.reload_layout);
		reloadTextView = (TextView) view.findViewById(R.id.reload_text_view);
		reloadButton = (ImageView) view.findViewById(R.id.reload_button);
		dislikeView = (ImageView) view.findViewById(R.id.widget_dislike_view);

		loadThemes(appWidgetId);
		dislikeView.setOnClickListener(onClickListener);
		reloadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadThemes(appWidgetId);
			}
		});
		return view;
	}
	
	/**
	 * Without a network no task starts; the reload row says "No Internet" and shows its button.
	 * The reload texts are only touched once reloadLayout has been bound by updateCustomView.
	 */
	public void loadThemes(int appWidgetId) {
		if (checkInternetConnection(mContext)) {
			// From Honeycomb on, execute() runs tasks one at a time on a shared serial executor,
			// so the thread pool lets this load run alongside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new GetThemes(appWidgetId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new GetThemes(appWidgetId).execute();
			}
		} else if (reloadLayout != null) {
			reloadTextView.setText("No Internet");
			reloadButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Rebuilds every bound instance of the component, each through a KiteThemeWidget of its own, so
	 * that each load fills its own widget's views. Ids with no view are skipped.
	 */
	public void UpdateCustomWidget(ComponentName thisWidget) {
		int[] allWidgetIds = megaWidgetManager.getAppWidgetIds(thisWidget);
		Log.d(TAG, "update Custom Widgets " + allWidgetIds.length);

		for (int widgetId : allWidgetIds) {

			View view = megaWidgetManager.getAppWidgetViews(widgetId);
			if (view != null) {
				megaWidgetManager.updateAppWidget(widgetId, new KiteThemeWidget(mContext).updateCustomView(view, widgetId));
			}
		}
	}

	/**
	 * Only the dislike view is handled. The shown slide is removed from the flipper, and its tag,
	 * the package name set in getFlipperView, is then recorded as disliked.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.widget_dislike_view:
				if (viewFlipper != null) {
					View currView = viewFlipper.getCurrentView();
					if (currView != null) {
						viewFlipper.removeView(currView);
						String pkgName = (String) currView.getTag();
						addItemTodislike(pkgName);
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Appends the package and does not check for duplicates. Starting from nothing, "a.b" is
	 * stored as "a.b", and a later "c.d" makes it "a.b;c.d". commit() writes to disk before
	 * returning.
	 */
	public void addItemTodislike(String pkgName) {
		Log.d(TAG, "addItemTodislike: " + pkgName);
		String dislikes = preferences.getString(DISLIKE_PACKAGE, "");
		if (dislikes.isEmpty()) {
			dislikes = dislikes.concat(pkgName);
		}
		else {
			dislikes = dislikes.concat(";" + pkgName);
		}
		preferences.edit().putString(DISLIKE_PACKAGE, dislikes).commit();
	}

	/**
	 * Matches only whole entries between ";" separators, so "a.b" does not match a stored "a.bc".
	 */
	public boolean dislikeContainsPackage(String pkgName) {
		String dislikes = preferences.getString(DISLIKE_PACKAGE, "");
		ArrayList<String> dislikeList = new ArrayList<String>(Arrays.asList(dislikes.split(";")));

		return dislikeList.contains(pkgName);

	}

	/**
	 * Fetches and filters the theme list on a worker thread, then applies it on the main thread. A
	 * non-null json marks a response that parsed as a JSON object. themeWidgetId ties the pending
	 * package to the widget that started this load.
	 */
	class GetThemes extends AsyncTask<Void, Void, Void> {
		private static final String THEME_URL = "https://www.themes-server.example/MegaLauncher/kite_slide_more.php";
		public ArrayList<ThemeDetails> arrList;
		JSONObject json = null;
		int themeWidgetId;

		public GetThemes(int appWidgetId) {
			this.themeWidgetId = appWidgetId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh list on each run, created on the main thread before doInBackground fills it.
			arrList = new ArrayList<ThemeDetails>();
			if (reloadLayout != null) {
				reloadButton.setVisibility(View.INVISIBLE);
				reloadTextView.setText("Loading...");
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String jsonval = RequestToServer.requestServer(mContext, THEME_URL);
			try {
				if (jsonval != null) {
					// json is set before "themes" is read, so a reply without that array still
					// counts as success and leaves the flipper empty. A bad entry ends the loop,
					// but the entries added before it are kept and shown.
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

						// skip themes that are already installed or were disliked
						if (!isPackageInstalled(mpackage, mContext) && !dislikeContainsPackage(mpackage)) {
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
		 * getPackageInfo throws NameNotFoundException for a package that is not installed, and
		 * that exception is the only signal checked.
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

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// A null json means no response or one that did not parse, and the reload row then
			// says "Retry later". The theme image cache is kept in RetainCache so that later loads
			// reuse it.
			if (json != null) {
				RetainCache retainCache = RetainCache.getOrCreateRetainableCache();
				ThemeCache mCache = retainCache.mRetainedCache;
				if (mCache == null) {
					mCache = ThemeCache.getInstance();
					Log.d("mcache", "mcache " + mCache);
					retainCache.mRetainedCache = mCache;

				}
				if (viewFlipper != null) {
					// A reload (the reload button, the widget's alarm) replaces the slides shown.
					viewFlipper.removeAllViews();
					for (int i = 0; i < arrList.size(); i++)
						viewFlipper.addView(getFlipperView(arrList.get(i), mCache, viewFlipper));
					// Called right after the slides are added, so the flipper moves from slide 0
					// to slide 1 at once. With three themes the second one shows first, and with a
					// single theme it wraps back to itself.
					startFlippingNext();
					slideInUp.setAnimationListener(animationListener);
					slideInBottom.setAnimationListener(animationListener);
					moveUp.setOnClickListener(clickListener);
					moveDown.setOnClickListener(clickListener);
				}
			} else if (reloadLayout != null) {
				reloadButton.setVisibility(View.VISIBLE);
				reloadTextView.setText("Retry later");
			}
		}

		/**
		 * The up arrow steps forward and the down arrow steps back; both restart the automatic
		 * flipping.
		 */
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.widget_scroll_up:
					startFlippingNext();
					break;
				case R.id.widget_scroll_down:
					startFlippingPrev();
					break;

				}
			}
		};

		Animation.AnimationListener animationListener = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			// Timed flips do not call setShownPackage, so each finished in-animation records the
			// newly shown slide's package.
			@Override
			public void onAnimationEnd(Animation animation) {
				setShownPackage();

			}
		};

		/**
		 * The package of the slide shown becomes the widget's pending package, so a tap opens its
		 * store page. Also run on each step, since the first slide shows without an animation.
		 */
		void setShownPackage() {
			View view = viewFlipper.getCurrentView();
			if (view != null)
				megaWidgetManager.setPendingPackageName(themeWidgetId, (String) view.getTag());
		}

		/**
		 * Stopping and restarting the flipping resets the 4000 ms timer, so a slide reached by
		 * hand gets a full interval before the next timed flip. showNext runs before the
		 * animations are set, so this step uses the animations set by the previous step.
		 */
		public void startFlippingNext() {
			if (viewFlipper != null) {
				if (viewFlipper.isFlipping()) {
					viewFlipper.stopFlipping();
				}
				viewFlipper.showNext();
				setShownPackage();
				viewFlipper.setAutoStart(true);
				viewFlipper.setFlipInterval(4000);
				viewFlipper.setInAnimation(slideInUp);
				viewFlipper.setOutAnimation(slideOutUp);
				viewFlipper.startFlipping();
			}
		}

		public void startFlippingPrev() {
			if (viewFlipper != null) {
				if (viewFlipper.isFlipping()) {
					viewFlipper.stopFlipping();
				}
				viewFlipper.showPrevious();
				setShownPackage();
				viewFlipper.setAutoStart(true);
				viewFlipper.setFlipInterval(4000);
				viewFlipper.setInAnimation(slideInBottom);
				viewFlipper.setOutAnimation(slideOutBottom);
				viewFlipper.startFlipping();
			}
		}

		/**
		 * The ratio is width over height, so a 720 by 1280 image gives 0.5625. With a height of 0,
		 * float division gives an infinite ratio rather than throwing. The row is inflated against
		 * the flipper without being attached to it, because the caller adds it.
		 */
		private View getFlipperView(ThemeDetails categorydetail, ThemeCache mCache, ViewFlipper viewFlipper) {
			float widthImg, heightImg, aspectratio;
			View row;
			CustomImageView source;
			LayoutInflater rowInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = rowInflater.inflate(R.layout.view_flipper_item, viewFlipper, false);

			widthImg = 1.0f * categorydetail.getWidth();
			heightImg = 1.0f * categorydetail.getHeight();
			aspectratio = (widthImg / heightImg);
			source = (CustomImageView) row.findViewById(R.id.item);
			source.setAspectRatio(aspectratio);
			source.invalidate();
			Log.i(TAG, "getFlipperView: " + categorydetail.getPackageName());
			mCache.loadBitmap(mContext, categorydetail.getSource(), source, false, aspectratio, reloadLayout);
			row.setTag(categorydetail.getPackageName());
			return row;
		}
	}

	/**
	 * Inflates a new copy of the widget layout with no parent, wires it through updateCustomView,
	 * and hands it to the manager as the view for this id.
	 */
	public void bindWidget(int appWidgetId) {

		View view = LayoutInflater.from(mContext).inflate(R.layout.custom_theme_widget, null);
		Log.d(TAG, "bindWidget id: " + appWidgetId + " view: " + view);
		megaWidgetManager.bindAppWidget(appWidgetId, updateCustomView(view, appWidgetId));
	}

	/**
	 * Returns true only when an active network exists and is both available and connected. Any
	 * exception during the check gives false.
	 */
	public static boolean checkInternetConnection(Context ctx) {
		ConnectivityManager conMgr = null;
		try {
			conMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable()
					&& conMgr.getActiveNetworkInfo().isConnected()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
