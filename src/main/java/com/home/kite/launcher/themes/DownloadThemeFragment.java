/*
 * Builds the download screen: an auto-scrolling pager of trending themes on top and a staggered
 * grid of featured themes below, both filled from lists and the cache held by
 * ThemeSelectionActivity. Tapping a grid theme opens its store listing when it is not installed;
 * when it is, it is saved as the chosen PACKAGE, appended to the stored installed list and removed
 * from the grid. checkConnectivity shows or hides an error panel, and its reload button asks the
 * activity to query the server again.
 */
package com.home.kite.launcher.themes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.etsy.android.grid.StaggeredGridView;
import com.home.kite.launcher.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("ValidFragment")
public class DownloadThemeFragment extends Fragment {

	ThemeSelectionActivity activity;
	CirclePageIndicator circular_indicator;
	AutoScrollViewPager autoScrollViewPager;
	RelativeLayout.LayoutParams lp2;
	LinearLayout.LayoutParams lp1;
	TextView no_internet;
	RelativeLayout reload, rel_netconnect;
	FeaturedThemeAdapter themeAdapter;
	AutoscrollPagerAdapter autoscrollPagerAdapter;
	/**
	 * pos holds the last tapped grid position; width and height are the screen size read in
	 * onCreateView.
	 */
	int height, width, pos;
	RelativeLayout rel_pager;
	SharedPreferences preferences;

	SharedPreferences.Editor pref_editor;
	List<String> download_list;

	/**
	 * getActivity() returns null before the fragment is attached, so activity stays null here
	 * until onCreateView sets it.
	 */
	public DownloadThemeFragment() {
		activity = (ThemeSelectionActivity) getActivity();
	}

	/**
	 * Only this constructor sets themeAdapter; a fragment created through the no-argument
	 * constructor has a null adapter, and checkConnectivity then shows the retrieval error text.
	 */
	@SuppressLint("ValidFragment")
	public DownloadThemeFragment(Activity context,
			FeaturedThemeAdapter themeAdapter, List<String> downloaded_package_arr) {
		activity = (ThemeSelectionActivity) context;
		this.themeAdapter = themeAdapter;
		this.download_list = downloaded_package_arr;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {

		activity = (ThemeSelectionActivity) getActivity();
		View v = inflater.inflate(R.layout.theme_layout, container, false);
		autoScrollViewPager = (AutoScrollViewPager) v
				.findViewById(R.id.view_pager);
		// rel_pager is looked up before the pager adapter is attached because that adapter's pages
		// resize it through this fragment.
		rel_pager = (RelativeLayout) v.findViewById(R.id.rel_pager);
		circular_indicator = (CirclePageIndicator) v
				.findViewById(R.id.indicator);
		autoscrollPagerAdapter = new AutoscrollPagerAdapter(activity,
				activity.pagerarrList, activity.mCache);
		autoScrollViewPager.setAdapter(autoscrollPagerAdapter);
		autoscrollPagerAdapter.notifyDataSetChanged();
		autoScrollViewPager.startAutoScroll();
		// The pager advances every 4000 ms toward the right.
		autoScrollViewPager.setInterval(4000);
		autoScrollViewPager.setBorderAnimation(false);
		autoScrollViewPager.setDirection(AutoScrollViewPager.RIGHT);
		circular_indicator.setViewPager(autoScrollViewPager);

		DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		pref_editor = preferences.edit();
		StaggeredGridView themeGridView = (StaggeredGridView) v
				.findViewById(R.id.gridview);

		// Thirds and halves of the screen, e.g. a 1080 by 1920 screen gives 360 by 640 and 540 by
		// 960.
		lp1 = new LinearLayout.LayoutParams(width / 3, height / 3);
		lp2 = new RelativeLayout.LayoutParams(width / 2, height / 2);		

		no_internet = (TextView) v.findViewById(R.id.no_internet);
		rel_netconnect = (RelativeLayout) v.findViewById(R.id.rel_netconnect);
		reload = (RelativeLayout) v.findViewById(R.id.reload);
		reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After asking the server again, both adapters are refreshed and the error panel
				// is re-evaluated.
				activity.initialCallToServer();
				themeAdapter.notifyDataSetChanged();
				autoscrollPagerAdapter.notifyDataSetChanged();
				checkConnectivity();
			}
		});

		themeGridView.setAdapter(themeAdapter);
		checkConnectivity();
		v.invalidate();
		themeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pos = position;
				// The saved PACKAGE preference, or the current value when none is saved, becomes
				// the current theme package.
				Constant.currentPackage=
						preferences.getString("PACKAGE",Constant.currentPackage);
				Log.d("ItemClick", "pck:"+themeAdapter.list.get(position).getPackageName());
				if(!ThemeSelectionActivity. isPackageInstalled(themeAdapter.list.get(position).getPackageName(),activity)){
					// Same store URI and pre-encoded referrer as the pager pages use.
					Uri uri=Uri.parse("market://details?id="+themeAdapter.list.get(position).getPackageName()+"&referrer=utm_source%3Dkbthemestore%26utm_medium%3Dappredirect%26utm_term%3D"+activity.getPackageName()+"%26utm_content%3Dinhouse%26utm_campaign%3Dabcd");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(intent);
				}
				
				Log.d("Click", "pos:" + position + "  pckg: "
						+ themeAdapter.list.get(position).getPackageName());
				if (ThemeSelectionActivity.isPackageInstalled(
						themeAdapter.list.get(position).getPackageName(),
						activity)) {
					pref_editor.putString("PACKAGE",
							themeAdapter.list.get(position).getPackageName())
							.commit();
					// The stored array is copied into an ArrayList because the list from
					// Arrays.asList has a fixed size and add would throw.
					String[] downarr_string = activity.loadArray(
							Constant.INSTALLED_PACKAGES,
							activity.getApplicationContext());
					download_list = new ArrayList<String>(
							Arrays.asList(downarr_string));
					download_list.add(themeAdapter.list.get(position).getPackageName());
					activity.saveArray(download_list.toArray(),Constant.INSTALLED_PACKAGES, activity);
					// Removing the theme shifts later grid positions down by one, which is why the
					// grid is notified right after.
					themeAdapter.list.remove(position);
					pref_editor.commit();
				} else {
					Constant.currentPackage =preferences.getString("PACKAGE",Constant.currentPackage);
				}
				themeAdapter.notifyDataSetChanged();
			}
		});
		return v;
	}

	/**
	 * Three outcomes: offline shows "No Internet Connection"; online without a grid adapter shows
	 * the retrieval error; online with an adapter hides this panel and the featured fragment's
	 * one.
	 */
	void checkConnectivity() {
		if (ThemeSelectionActivity.checkInternetConnection(getActivity())) {
			if (themeAdapter == null) {												
				no_internet.setText("Error while retrieving data!!!!!\nPlease check your internet connection or try again later.");
				rel_netconnect.setVisibility(View.VISIBLE);
			} else {
				rel_netconnect.setVisibility(View.GONE);
				// The featured fragment's panel may not exist yet, so it is hidden only when it
				// has been created.
				if(((ThemeSelectionActivity)getActivity()).featuredThemeFragment.rel_netconnect!=null)
				((ThemeSelectionActivity)getActivity()).featuredThemeFragment.rel_netconnect.setVisibility(View.GONE);
			}
		} else {
			no_internet.setText("No Internet Connection");
			rel_netconnect.setVisibility(View.VISIBLE);

		}
	}
}
