/*
 * Feeds an alphabetized app list in which the positions in mListSectionPos are header rows showing
 * a section label and all other positions are app rows with icon and label. Both row kinds use one
 * layout under separate view types. appNameList is indexed by the same positions as mListItems,
 * and a row's header is found by looking up the row's uppercased first letter in it. As the scroll
 * listener of a PinnedHeaderListView, each scroll reconfigures the pinned header and hands over
 * the first letters now on screen. Label font, color and icon base come from preferences, read at
 * construction and again in setData.
 */
package com.home.kite.launcher.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.home.kite.launcher.ApplicationInfo;
import com.home.kite.launcher.AppsCustomizeDrawerLayout;
import com.home.kite.launcher.GetThemeResourses;
import com.home.kite.launcher.IconCache;
import com.home.kite.launcher.Launcher;
import com.home.kite.launcher.LauncherApplication;
import com.home.kite.launcher.R;
import com.home.kite.launcher.settings.AppDrawerSetFrag;
import com.home.kite.launcher.settings.IconSetFrag;

import java.util.ArrayList;
import java.util.Locale;

public class PinnedHeaderAdapter extends BaseAdapter implements AbsListView.OnScrollListener, IPinnedHeader, Filterable {

	/**
	 * Header rows and app rows report separate view types; TYPE_MAX_COUNT is the 2 that
	 * getViewTypeCount returns, and getItemViewType must stay below it.
	 */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SECTION = 1;
	private static final int TYPE_MAX_COUNT = TYPE_SECTION + 1;

	Context mContext;
	ArrayList<ApplicationInfo> mListItems;
	/**
	 * List positions of header rows, in ascending order since getNextSectionPosition takes the
	 * following entry as the next header; a position is a header exactly when it is in this list.
	 */
	ArrayList<Integer> mListSectionPos;
	/**
	 * Row text indexed by list position; header rows' entries are what the first-letter lookups
	 * must match.
	 */
	ArrayList<String> appNameList;
	LayoutInflater mLayoutInflater;
	Drawable transparentDrawable, listSelectDrawable;
	/**
	 * Both are written by getPinnedHeaderState, and the first also by configurePinnedHeader.
	 */
	int mCurrentSectionPosition = 0;
	int mNextSectionPostion = 0;
	public boolean uninstall = false;
	/**
	 * font indexes typefaceArray and textColor is an ARGB label color.
	 */
	public int font, textColor;
	public boolean showBase;
	ArrayList<Typeface> typefaceArray;
	SharedPreferences preferences;

	public PinnedHeaderAdapter(Context context, ArrayList<ApplicationInfo> list,
							   ArrayList<Integer> listSectionPos, ArrayList<String> appNameList) {
		mContext = context;
		this.mListItems = list;
		this.mListSectionPos = listSectionPos;
		this.appNameList=appNameList;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		preferences = context.getSharedPreferences(
				LauncherApplication.getSharedPreferencesKey(), Context.MODE_PRIVATE);
		// Must run before getView, whose rows look up typefaceArray by the font preference.
		setTypeface();

		font = preferences.getInt(IconSetFrag.APP_LABEL_FONT, 0);
		showBase = preferences.getBoolean(AppDrawerSetFrag.SHOW_ICON_BASE, true);
		textColor = preferences.getInt(IconSetFrag.APP_LABEL_COLOR, Color.WHITE);

		// The theme's list_back image becomes the header background, scaled to icon size.
		transparentDrawable = getTransparentDrawable(mContext.getResources(), R.drawable.transparent);
		listSelectDrawable = getTransparentDrawable(GetThemeResourses.getResourses(context, "list_back"),
				GetThemeResourses.getResourseId("list_back", context));
	}

	/**
	 * Index 0 is the default typeface and index n is font_files[n - 1], so a font preference of 0
	 * means the system default; each call reloads every asset font.
	 */
	public void setTypeface() {
		String[] fontfiles = mContext.getResources().getStringArray(R.array.font_files);
		typefaceArray = new ArrayList<Typeface>();
		typefaceArray.add(Typeface.DEFAULT);

		for (int i = 0; i < fontfiles.length; i++) {
			typefaceArray.add(Typeface.createFromAsset(mContext.getAssets(),fontfiles[i]));
		}
	}

	@Override
	public int getCount() {
		return mListItems.size();
	}

	public void setUninstall(boolean uninstall) {
		this.uninstall = uninstall;
	}

	public boolean isUninstall() {
		return uninstall;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows are not clickable.
		return !mListSectionPos.contains(position);
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		return mListSectionPos.contains(position) ? TYPE_SECTION : TYPE_ITEM;
	}

	@Override
	public Object getItem(int position) {
		return mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mListItems.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ApplicationInfo appInfo = mListItems.get(position);
		int type = getItemViewType(position);
		ViewHolder holder;
		// Both view types inflate row_view, so a recycled view can come from either type; each
		// branch below therefore resets the parts the other type sets.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.row_view, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			// A recycled view whose tag is not a ViewHolder gets a fresh holder built by
			// findViewById.
			if (convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
		}

		switch (type) {
		case TYPE_ITEM:
			holder.textView.setText(appInfo.title);
			holder.textView.setTextColor(textColor);
			holder.textView.setTypeface(typefaceArray.get(font));
			holder.searchHead.setText("");
			holder.searchHead.setBackgroundResource(0);
			// Rows without an intent get a transparent icon-sized image, keeping a blank icon
			// slot.
			if (appInfo.intent != null) {
				holder.textView.setCompoundDrawablesWithIntrinsicBounds(null,
						getIcon(showBase, appInfo.intent), null, null);
				// The uninstall badge shows only for non-system apps while uninstall mode is on.
				if (!appInfo.isSystemApp && isUninstall()) {
					holder.uninstallView.setVisibility(View.VISIBLE);
				} else {
					holder.uninstallView.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.textView.setCompoundDrawablesWithIntrinsicBounds(null,
						transparentDrawable, null, null);
				holder.uninstallView.setVisibility(View.INVISIBLE);
			}
			break;

		case TYPE_SECTION:
			holder.textView.setCompoundDrawablesWithIntrinsicBounds(null,
					transparentDrawable, null, null);
			holder.textView.setText("");
			holder.searchHead.setTextColor(Color.WHITE);
			holder.searchHead.setText(appInfo.title);
			holder.searchHead.setBackgroundDrawable(listSelectDrawable);
			holder.uninstallView.setVisibility(View.INVISIBLE);
			break;
		}

		return convertView;
	}

	public class ViewHolder {
		public TextView textView, searchHead;
		public ImageView uninstallView;

		public ViewHolder(View v) {
			uninstallView = (ImageView) v.findViewById(R.id.uninstall);
			textView = (TextView) v.findViewById(R.id.row_title);
			searchHead = (TextView) v.findViewById(R.id.search_head);
		}
	}

	/**
	 * Returns null when no IconCache instance exists, which leaves the row without a top icon.
	 */
	public Drawable getIcon(boolean showBase, Intent intent) {

		BitmapDrawable drawable = null;
		if (IconCache.instanceNotNull()) {

			Bitmap bitIcon = IconCache.getInstance().getIcon(intent, showBase);
			drawable = new BitmapDrawable(mContext.getResources(), bitIcon);

		}
		return drawable;
	}

	/**
	 * Decodes any bitmap resource of res, not only transparent ones, and scales it to a square of
	 * app_icon_size.
	 */
	public Drawable getTransparentDrawable(Resources res, int resId) {
		// The target size comes from this app's resources even when res belongs to a theme.
		int size = (int) mContext.getResources().getDimension(R.dimen.app_icon_size);
		Bitmap src = BitmapFactory.decodeResource(res,resId);
		Bitmap ret = Bitmap.createScaledBitmap(src, size, size, true);
		return new BitmapDrawable(mContext.getResources(), ret);
	}

	/**
	 * Side effect: this updates mCurrentSectionPosition and mNextSectionPostion. A header row
	 * itself gets GONE. PUSHED_UP holds only at exactly one row before the next header. For
	 * example, with the next header at 25, position 21 is pushed up. In the last section, the next
	 * header is the current one, so PUSHED_UP never occurs there.
	 */
	public int getPinnedHeaderState(int position) {

		if (getCount() == 0 || position < 0) {
			return PINNED_HEADER_GONE;
		}

		if (mListSectionPos.indexOf(position) != -1) {
			return PINNED_HEADER_GONE;
		}
		mCurrentSectionPosition = getCurrentSectionPosition(position);
		int nextSectionPosition = getNextSectionPosition(mCurrentSectionPosition);

		mNextSectionPostion = nextSectionPosition;
		if (nextSectionPosition != -1
				&& position == nextSectionPosition - AppsCustomizeDrawerLayout.COLUMN_COUNT) {
			return PINNED_HEADER_PUSHED_UP;
		}

		return PINNED_HEADER_VISIBLE;
	}

	/**
	 * Takes the row's first character uppercased in the default locale and returns the first
	 * position whose entry equals it, so Maps gives M and then the index of the M entry. An empty
	 * or null title looks up the empty string; no match gives -1.
	 */
	public int getCurrentSectionPosition(int position) {
		String listChar="";
		String title = appNameList.get(position);
		if (title != null && title.length() >0) {
			listChar = appNameList.get(position).substring(0, 1).toUpperCase(Locale.getDefault());
		}
		return appNameList.indexOf(listChar);
	}

	public String getPinnedText(int position) {
		String listChar="";
		String title = appNameList.get(position);
		if (title != null && title.length() >0) {
			listChar = title.substring(0, 1).toUpperCase(Locale.getDefault());
		} 
		return listChar;
	}

	/**
	 * Example with headers at [0, 5, 12]: 5 gives 12, while 12, being last, gives 12 itself. A
	 * value that is not a header yields index -1, so the first header is returned when the list is
	 * nonempty.
	 */
	public int getNextSectionPosition(int currentSectionPosition) {
		int pos = mListSectionPos.indexOf(currentSectionPosition);
		if (pos + 1 < mListSectionPos.size()) {
			return mListSectionPos.get(pos + 1);
		} else {
			return mListSectionPos.get(pos);
		}
	}

	@Override
	public void configurePinnedHeader(View v, int position) {
		RelativeLayout layout = (RelativeLayout) v;
		TextView header = (TextView) layout.findViewById(R.id.row_title);
		mCurrentSectionPosition = getCurrentSectionPosition(position);
		header.setText(appNameList.get(mCurrentSectionPosition));
		header.setBackgroundDrawable(listSelectDrawable);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView gets its header moved and the visible letters. Example: rows
		// Apple, Art, B, Book on screen give [A, B], in order and without repeats.
		if (view instanceof PinnedHeaderListView) {
			PinnedHeaderListView listView = (PinnedHeaderListView)view;
			listView.configureHeaderView(firstVisibleItem);
			ArrayList<String> visibleItems = new ArrayList<String>();
			for (int i = firstVisibleItem; i < (firstVisibleItem + visibleItemCount); i++) {
				String current = getPinnedText(i);
				if (!visibleItems.contains(current)){
					visibleItems.add(current);
				}
			}
			listView.setCurrentSelectedItems(visibleItems);
		}
	}

	@Override
	public Filter getFilter() {
		// Requires the context passed in to be a Launcher and returns that Launcher's search
		// filter.
		return ((Launcher)mContext).getsearchListFilter();
	}

	public void setData(ArrayList<ApplicationInfo> mListItem,ArrayList<Integer> mListSectionPos,
						ArrayList<String> appNameList){
		// Preferences are read again so font, color and icon base changes apply when the list is
		// refreshed; notifyDataSetChanged then redraws rows from the new lists.
		font = preferences.getInt(IconSetFrag.APP_LABEL_FONT, 0);
		showBase = preferences.getBoolean(AppDrawerSetFrag.SHOW_ICON_BASE, true);
		textColor = preferences.getInt(IconSetFrag.APP_LABEL_COLOR, Color.WHITE);
		this.mListItems=mListItem;
		this.mListSectionPos=mListSectionPos;
		this.appNameList=appNameList;
		notifyDataSetChanged();
	}
}
