/*
 * Adapts a list of ApplicationInfo entries into rows that each show one app's icon above its
 * title. The constructor reads two settings once from the launcher's private preferences: whether
 * icons are drawn with a base, and the label color. Changing either setting therefore only shows
 * up in a newly built adapter. getView reuses convertView rows through a ViewHolder tag and
 * rebinds icon, title and color on every call. Count and items are read from the list passed to
 * the constructor.
 */
package com.home.kite.launcher.hide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.home.kite.launcher.ApplicationInfo;
import com.home.kite.launcher.GetThemeResourses;
import com.home.kite.launcher.LauncherApplication;
import com.home.kite.launcher.R;
import com.home.kite.launcher.settings.AppDrawerSetFrag;
import com.home.kite.launcher.settings.IconSetFrag;

import java.util.ArrayList;
import java.util.List;

public class HiddenAppsListAdapter extends ArrayAdapter<ApplicationInfo>{

	List<ApplicationInfo> instApps;
	PackageManager manager;
	Context context;
	Resources resources;
	LayoutInflater inflater;
	SharedPreferences preferences;
	boolean showBase;
	int textColor;
	
	public HiddenAppsListAdapter(Context context, int textViewResourceId,
			ArrayList<ApplicationInfo> mApps) {
		super(context, textViewResourceId, mApps);

		// The same list object goes to super, and getCount and getItem read it directly through
		// this reference.
		instApps = mApps;
		this.context = context;
		manager = context.getPackageManager();
		resources = GetThemeResourses.getResourses(context);
		// The cast requires the context to be an Activity; any other Context type throws
		// ClassCastException here.
		inflater = ((Activity)context).getLayoutInflater();
		preferences = context.getSharedPreferences(
        		LauncherApplication.getSharedPreferencesKey(), Context.MODE_PRIVATE);
		showBase = preferences.getBoolean(AppDrawerSetFrag.SHOW_ICON_BASE, true);
		textColor = preferences.getInt(IconSetFrag.APP_LABEL_COLOR, Color.WHITE);
	}
	
	@Override
	public final int getCount() {
		return instApps.size();
	}

	@Override
	public final ApplicationInfo getItem(int position) {
		return instApps.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The id is only the position, so ids do not stay with an app when the list changes.
		return position;
	}
	
	static class ViewHolder {
		TextView name;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final ApplicationInfo info = instApps.get(position);
		
			if (row == null) {
			
				row = inflater.inflate(R.layout.hidden_list_item, null);
				// The holder keeps the label view so that rebinding a recycled row skips
				// findViewById.
				ViewHolder holder = new ViewHolder();				
				holder.name = (TextView)row.findViewById(R.id.installedTextView);

				row.setTag(holder);
			}
			
			ViewHolder h = (ViewHolder) row.getTag();
			// A new drawable is built on every bind, from the icon with or without its base
			// according to showBase.
			BitmapDrawable bd =new BitmapDrawable(getContext().getResources(), info.getIcon(showBase));
			h.name.setCompoundDrawablesWithIntrinsicBounds(null, bd, null, null);
			h.name.setText(info.title);
			h.name.setTextColor(textColor);
		
		return row;
	}
}
