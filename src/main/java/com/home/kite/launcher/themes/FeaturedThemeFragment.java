/*
 * Fills an endless list with featured themes through DobList. The activity owns the fetching and
 * the adapter's data. Each load-more request increments page and asks the activity for that page;
 * with no connection, nothing is asked for and a banner with a reload button is shown. Loading
 * starts when the view is created or when the tab becomes visible with nothing yet asked for.
 * Tapping a theme opens its store page.
 */
package com.home.kite.launcher.themes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.home.kite.launcher.R;
import com.zendarel.doblist.DobList;

import java.util.List;

/**
 * The "Free" tab: an endless list of the featured themes. Each page is fetched by the activity
 * (callAsynTask), which calls dobList.finishLoading() when the page has arrived, and sets page back
 * when it failed, so that it is asked again. A tap opens the theme's store page.
 */
@SuppressLint("ValidFragment")
public class FeaturedThemeFragment extends Fragment {

	/**
	 * Set again from getActivity in onCreateView, so it is not null after the no-argument
	 * constructor.
	 */
	ThemeSelectionActivity activity;
	FeaturedThemeAdapter featuredAdapter;
	List<String> installed_list;
	DobList dobList;
	TextView no_internet;
	RelativeLayout rel_netconnect, reload;
	/**
	 * Number of pages asked for so far; 0 means the first page has not been asked for yet.
	 */
	int page;

	public FeaturedThemeFragment() {
	}

	@SuppressLint("ValidFragment")
	public FeaturedThemeFragment(Activity context, FeaturedThemeAdapter featuredAdapter, List<String> installed_list) {
		activity = (ThemeSelectionActivity) context;
		this.featuredAdapter = featuredAdapter;
		this.installed_list = installed_list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (ThemeSelectionActivity) getActivity();
		View v = inflater.inflate(R.layout.theme_featured_layout, container, false);
		ListView listView = (ListView) v.findViewById(R.id.featured_list);
		no_internet = (TextView) v.findViewById(R.id.no_internet);
		rel_netconnect = (RelativeLayout) v.findViewById(R.id.rel_netconnect);
		reload = (RelativeLayout) v.findViewById(R.id.reload);

		listView.setAdapter(featuredAdapter);
		dobList = new DobList();
		// DobList watches the ListView and calls onLoadMore when the user reaches the end.
		dobList.register(listView);
		dobList.setOnLoadMoreListener(new DobList.OnLoadMoreListener() {

			@Override
			public void onLoadMore(int totalItemCount) {
				// Offline nothing is asked for: the footer stays and the banner says why; reload asks again.
				if (!ThemeSelectionActivity.checkInternetConnection(activity)) {
					checkConnectivity();
					return;
				}
				// Incremented before the request, so the first request is page 1.
				page++;
				activity.callAsynTask(page);
			}
		});
		if (!activity.moreitems) {
			// When the activity reports no more items, the list is capped at its current count, so
			// scrolling to the end does not trigger another load.
			dobList.setMaxItemsCount(featuredAdapter.list.size());
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes the adapter's list directly, and the store link is
				// built from that theme's package name.
				Uri uri = Uri.parse("market://details?id=" + featuredAdapter.list.get(position).getPackageName());
				activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		});

		reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkConnectivity();
				// Loading restarts only if the device is online and the activity still has items
				// to load.
				if (ThemeSelectionActivity.checkInternetConnection(activity) && activity.moreitems) {
					dobList.startLoading();
				}
			}
		});

		checkConnectivity();
		// The first page is asked for once; later pages come as the list is scrolled to its end.
		if (page == 0 && ThemeSelectionActivity.checkInternetConnection(activity)) {
			dobList.startLoading();
		}
		return v;
	}

	// Shown with nothing asked for yet (the store opened offline, the Trending tab's reload hid this
	// banner): ask for the first page now.
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && dobList != null && page == 0 && ThemeSelectionActivity.checkInternetConnection(activity)) {
			checkConnectivity();
			dobList.startLoading();
		}
	}

	void checkConnectivity() {
		// Online, the banner is hidden. Offline, its message and the banner are shown.
		if (ThemeSelectionActivity.checkInternetConnection(activity)) {
			rel_netconnect.setVisibility(View.GONE);
		} else {
			no_internet.setText("No Internet Connection");
			no_internet.setVisibility(View.VISIBLE);
			rel_netconnect.setVisibility(View.VISIBLE);
		}
	}
}
