package com.home.kite.launcher.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.home.kite.launcher.R;

/**
 * Single-choice list of the font_names, each name drawn in its own font: row 0 (the theme font)
 * in the default typeface, row n above 0 in the asset font_files[n - 1]. Only the row at selected
 * shows a check.
 */
public class FontFileAdapter extends BaseAdapter {

	Context ctx;
	LayoutInflater lInflater;
	String[] data;
	Typeface[] typefaces;
	int selected;

	public FontFileAdapter(Context context, int positionSelected) {
		ctx = context;
		data = context.getResources().getStringArray(R.array.font_names);
		String[] fontfiles = context.getResources().getStringArray(R.array.font_files);
		typefaces = new Typeface[data.length];
		typefaces[0] = Typeface.DEFAULT;
		for (int i = 1; i < data.length; i++)
			typefaces[i] = Typeface.createFromAsset(context.getAssets(), fontfiles[i - 1]);
		selected = positionSelected;
		lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			view = lInflater.inflate(R.layout.single_choice_items, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) view.findViewById(R.id.file_name_view);
			viewHolder.inertCheckBox = (CheckBox) view.findViewById(R.id.singleitemCheckBox);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.name.setText(data[pos]);
		viewHolder.name.setTypeface(typefaces[pos]);
		// Set both ways because a recycled row keeps the previous check state.
		viewHolder.inertCheckBox.setChecked(pos == selected);
		return view;
	}

	/**
	 * Sets the checked row and redraws the list.
	 */
	public void setSelectedItem(int positionSelected) {
		selected = positionSelected;
		notifyDataSetChanged();
	}

	class ViewHolder {
		CheckBox inertCheckBox;
		TextView name;
	}
}
