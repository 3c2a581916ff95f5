/*
 * Builds the view for the launcher's own widget by putting the theme's "ic_allapps" icon, drawn as
 * an icon bitmap, into widget_image_view. bindWidget inflates custom_widget and passes the filled
 * view to KiteWidgetManager.bindAppWidget. UpdateCustomWidget refills the view already stored for
 * each id of a provider and stores it back.
 */
package com.home.kite.launcher.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.home.kite.launcher.GetThemeResourses;
import com.home.kite.launcher.Log;
import com.home.kite.launcher.R;
import com.home.kite.launcher.util.Utilities;

public class CustomWidget {
	
	Context mContext;
	
	String TAG = "KiteThemeWidget";
	
	public CustomWidget(Context context) {
		mContext = context;
	}
	
	public View updateCustomView(View view) {
		ImageView imageView = (ImageView) view.findViewById(R.id.widget_image_view);
		
		// The Resources and the id both come from the theme lookup for the same name, so
		// getDrawable resolves the id in the theme's resources.
		Resources res = GetThemeResourses.getResourses(mContext, "ic_allapps");
		int resseId = GetThemeResourses.getResourseId("ic_allapps",mContext);
		
		Drawable d = res.getDrawable(resseId);
		Bitmap allapp = Utilities.createIconBitmap(d,mContext);
		imageView.setImageBitmap(allapp);
		return view;
	}

	public void UpdateCustomWidget(ComponentName thisWidget,
			KiteWidgetManager appWidgetManager) {
		// Only ids still held in the manager's map are returned; deleted widgets are skipped.
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		Log.d(TAG, "update Custom Widgets "
				+ allWidgetIds.length);

		for (int widgetId : allWidgetIds) {
			View view = appWidgetManager.getAppWidgetViews(widgetId);
			// An id can be registered before its view is bound, so a missing view is skipped
			// rather than updated.
			if (view != null) {
				appWidgetManager.updateAppWidget(widgetId, updateCustomView(view));
			}
		}

	}
	
	public void bindWidget(int appWidgetId, KiteWidgetManager kiteWidgetManager) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.custom_widget, null);
		Log.d(TAG, "bindWidget id: " + appWidgetId + " view: " + view);
		kiteWidgetManager.bindAppWidget(appWidgetId, updateCustomView(view));
		
	}
	

}
