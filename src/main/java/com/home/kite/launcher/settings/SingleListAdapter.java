/*
 * Adapts a string array to a single-choice list: each row shows one string, and only the row at
 * the selected position has its checkbox ticked. The selection is kept in the adapter rather than
 * in the views, and setSelectedItem moves it and redraws. A selection outside 0 to length-1 leaves
 * every row unchecked.
 */
package com.home.kite.launcher.settings;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.home.kite.launcher.R;

public class SingleListAdapter extends BaseAdapter {

	Context ctx;
	LayoutInflater lInflater;
	String[] data;
	/**
	 * Index of the ticked row, compared against each position as it is bound.
	 */
	int selected ; 

	public SingleListAdapter(Context context, String[] names , int positionSelected) {
		
		ctx = context;
		data = names;
		selected = positionSelected;
		lInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// кол-во элементов
	@Override
	public int getCount() {
		return data.length;
	}

	// элемент по позиции
	@Override
	public Object getItem(int position) {
		return data[position];
	}

	// id по позиции
	@Override
	public long getItemId(int position) {
		return position;
	}

	// пункт списка

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			view = lInflater.inflate(R.layout.single_choice_items, parent,
					false);
			// Child views are looked up once per inflated row and kept in the tag for reuse.
			viewHolder = new ViewHolder();

			viewHolder.name = (TextView) view
					.findViewById(R.id.file_name_view);
			viewHolder.inertCheckBox = (CheckBox) view
					.findViewById(R.id.singleitemCheckBox);
			viewHolder.checkableRelativeLayout = (RelativeLayout)view
					.findViewById(R.id.checkableLayout);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.name.setText(data[pos]);
		// Both branches are needed because a recycled row may still be ticked from another
		// position.
		if (pos == selected) {
			viewHolder.inertCheckBox.setChecked(true);
		} else
			viewHolder.inertCheckBox.setChecked(false);
		return view;
	}

	/**
	 * Set a new selected item from the list. Also notifies the data set changed.
	 * @param positionSelected selected item
	 */
	public void setSelectedItem(int positionSelected) {
		selected = positionSelected;
		notifyDataSetChanged();
		Log.d("SingleListAdapter", "setSelectedItem called");
	}
	
	class ViewHolder {
		CheckBox inertCheckBox;
		TextView name;
		RelativeLayout checkableRelativeLayout;
	}

}
