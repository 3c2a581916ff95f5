/*
 * Feeds the featured-theme grid: each row inflates theme_listitem, sets its image view to the
 * theme's width-to-height ratio and asks the shared ThemeCache to load the theme's image, passing
 * this adapter along with it. The list field is read directly by other code, which removes items
 * from it and then notifies this adapter.
 */
package com.home.kite.launcher.themes;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.home.kite.launcher.R;

import java.util.ArrayList;
import java.util.List;

public class FeaturedThemeAdapter extends BaseAdapter {
	int i=0;
	ArrayList<ThemeDetails> list;
	Context context;
	ListImageView listImgView;
	FeaturedThemeAdapter adapter;
	float widthPixels;
	private ThemeCache mCache;
	List<String> installed;
	
	int prevsize,newsize;
	
	
	public FeaturedThemeAdapter(ThemeCache cache,Context context,ArrayList<ThemeDetails> list)
	{

		this.context=context;
		this.list=list;
		mCache=cache;
		listImgView=new ListImageView(context);
		widthPixels = context.getResources().getDisplayMetrics().widthPixels;
	}


	@Override
	public int getCount() {
	   if(list!=null)
	   {
		   // prevsize records the count most recently reported to the grid.
		   prevsize=list.size();
		   return list.size();
	   }
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Items and ids are not provided; click handlers read the theme from the list field by
		// position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is ignored, so each row starts from
		// a fresh image view.
		View row = inflater.inflate(R.layout.theme_listitem, parent, false);

		ThemeDetails categorydetail= list.get(position);
		float widthImg, heightImg;

		widthImg = 1.0f *categorydetail.getWidth();
		heightImg = 1.0f *categorydetail.getHeight();
		// For example, a 600 by 900 image gives about 0.667, so its view is laid out taller than
		// wide.
		float aspectratio = widthImg / heightImg;
		Log.d("tag","Adapter ar:  "+aspectratio);
		ListImageView source = (ListImageView) row.findViewById(R.id.item);
		source.setAspectRatio(aspectratio);
		source.invalidate();
		Log.i("tag", "Listimageview "+" imagewidth"+widthImg+"image "+" height "+heightImg+" "+position);
		
		// Passing false for scrolling lets a missing image start loading, and the adapter is
		// handed to the cache along with the row's view.
		mCache.loadBitmap(this,list.get(position).getSource(),source,false,aspectratio);		
				
		return row;

	}
}
