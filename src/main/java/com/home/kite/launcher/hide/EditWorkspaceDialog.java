/*
 * Shows the launcher's home screens as a grid of tiles and edits them through the Workspace. The
 * add button appends a screen, and a tile's remove button calls onViewRemoved with its position.
 * After each change the adapter is notified so the tiles re-read the count from the workspace. The
 * dialog keeps no screen list of its own.
 */
package com.home.kite.launcher.hide;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.home.kite.launcher.Launcher;
import com.home.kite.launcher.R;
import com.home.kite.launcher.Workspace;

/**
 * Adds and removes home screens. Each screen is a tile with a remove button; the add button puts
 * an empty screen after the others. The workspace keeps at least one screen.
 */
public class EditWorkspaceDialog extends Dialog implements OnViewRemovedListner {

	Launcher launcher;
	ScreenAdapter screenAdapter;

	public EditWorkspaceDialog(Launcher launcher) {
		super(launcher);
		this.launcher = launcher;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_workspace_layout);
		// Full-screen window with a transparent background, so only the layout's own views are
		// drawn.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		screenAdapter = new ScreenAdapter();
		((GridView) findViewById(R.id.screen_grid)).setAdapter(screenAdapter);

		findViewById(R.id.add_screen_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getWorkspace().addScreen();
				screenAdapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void show() {
		super.show();
		// The screens may have changed since the dialog was last open.
		screenAdapter.notifyDataSetChanged();
	}

	@Override
	public void onViewRemoved(int indexToBeRemoved) {
		// The workspace ignores a removal when it has one screen, so the refresh then shows the
		// same single tile.
		getWorkspace().removeScreen(indexToBeRemoved);
		screenAdapter.notifyDataSetChanged();
	}

	Workspace getWorkspace() {
		return launcher.getWorkspace();
	}

	class ScreenAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counted from the workspace on each call, so after a notify the tiles match its
			// screens.
			return getWorkspace().getScreenCount();
		}

		@Override
		public Object getItem(int position) {
			// Items are just positions: a tile stands for the screen at that index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated only when there is no view to reuse.
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.edit_screen_item, parent, false);
			}
			((TextView) convertView.findViewById(R.id.screen_name)).setText("Screen " + (position + 1));
			View remove = convertView.findViewById(R.id.remove_screen);
			// The last screen stays, so it has no remove button.
			remove.setVisibility(getCount() > 1 ? View.VISIBLE : View.INVISIBLE);
			// Tiles are recycled, so the listener is set again on every bind to capture this
			// tile's current position.
			remove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onViewRemoved(position);
				}
			});
			return convertView;
		}
	}
}
