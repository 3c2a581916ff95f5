/*
 * Supplies the pages of the auto-scrolling theme pager: each page is a griditem layout whose
 * ListImageView is sized to the theme's width-to-height ratio and filled through the shared
 * ThemeCache, and tapping a page opens the store listing for that theme's package. instantiateItem
 * also resizes the pager container held by the hosting activity's downloadThemeFragment, so the
 * context passed in must be a ThemeSelectionActivity whose fragment views already exist. Pages are
 * rebuilt whenever notifyDataSetChanged is called.
 */
package com.home.kite.launcher.themes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.home.kite.launcher.R;

import java.util.List;

class AutoscrollPagerAdapter extends PagerAdapter {
	Context mContext;
	LayoutInflater mLayoutInflater;
	List<ThemeDetails> appList;
	/**
	 * Overwritten by every instantiateItem call, so it only points at the image view of the most
	 * recently built page.
	 */
	ListImageView source;
	SharedPreferences preferences;
	ThemeCache mCache;

	public AutoscrollPagerAdapter(Context context, List<ThemeDetails> detailList,ThemeCache cache) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		appList = detailList;
		mCache=cache;
	}

	@Override
	public int getCount() {
		// A null list yields zero pages instead of throwing.
		return appList != null ? appList.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated root view itself as the page key, so an identity
		// check is enough; the cast requires griditem's root to be a RelativeLayout.
		return (view == (RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		if (appList == null)
			Toast.makeText(mContext, appList + " " + getCount(),
					Toast.LENGTH_LONG).show();
		View itemView = mLayoutInflater.inflate(R.layout.griditem, container,
				false);
		source = (ListImageView) itemView.findViewById(R.id.item);

		ThemeDetails categorydetail = appList.get(position);
		if (categorydetail != null) {
			float widthImg, heightImg;
			widthImg = 1.0f * categorydetail.getWidth();
			heightImg = 1.0f * categorydetail.getHeight();
			// For example, a 1080 by 540 image gives 2.0.
			float aspectratio = widthImg / heightImg;
			
					preferences = PreferenceManager
					.getDefaultSharedPreferences(mContext
							.getApplicationContext());
			// The pager container height becomes screen width divided by the ratio, e.g. 1080 /
			// 2.0 = 540 px; each instantiated page overwrites it, so the last page built sets the
			// height.
			int widthPixels = mContext.getResources().getDisplayMetrics().widthPixels;			
			(((ThemeSelectionActivity) mContext).downloadThemeFragment.rel_pager
						.getLayoutParams()).height = (int) (widthPixels / aspectratio);			 
			source.setAspectRatio(aspectratio);
			// Passing false for scrolling lets a cache miss start a download, and passing this
			// adapter lets the cache refresh the pages afterwards.
			mCache.loadBitmapforPager(this,appList.get(position).getSource(),source,false,aspectratio);
			source.invalidate();

						
		container.addView(itemView);

		itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("ItemClick", "pck:"+appList.get(position).getPackageName());
				// The referrer value is already percent-encoded (%3D, %26) so it stays a single
				// referrer parameter inside the market URI.
				Uri uri=Uri.parse("market://details?id="+appList.get(position).getPackageName()+"&referrer=utm_source%3Dkbthemestore%26utm_medium%3Dappredirect%26utm_term%3D"+mContext.getPackageName()+"%26utm_content%3Dinhouse%26utm_campaign%3Dabcd");
				// The activity records which pager page was tapped, as "pager:" plus the position,
				// before the store is launched.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				((ThemeSelectionActivity)mContext).currentPosition="pager:"+position;
				mContext.startActivity(intent);
			}
		});
	}

		return itemView;
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages are made again on notifyDataSetChanged, so a loaded image or a removed theme shows.
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same root view that instantiateItem added, using the same RelativeLayout
		// cast.
		container.removeView((RelativeLayout) object);

	}
}
