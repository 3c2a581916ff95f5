// Small replacement for the unserved library DobList (com.zendarel.doblist): makes a ListView endless.
// When the list is scrolled to its end it asks its OnLoadMoreListener for more and shows the
// `loading` layout as a footer until finishLoading(); it stops asking once setMaxItemsCount is reached.
package com.zendarel.doblist;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class DobList {

	public interface OnLoadMoreListener {
		/** More items are wanted; totalItemCount is how many the list holds now. */
		void onLoadMore(int totalItemCount);
	}

	private ListView listView;
	private View footer;
	private OnLoadMoreListener onLoadMoreListener;
	private boolean loading;
	private int maxItemsCount = Integer.MAX_VALUE;

	public void register(ListView listView) {
		this.listView = listView;
		footer = LayoutInflater.from(listView.getContext()).inflate(R.layout.loading, listView, false);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int items = itemCount();
				if (!loading && items > 0 && items < maxItemsCount
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					startLoading();
				}
			}
		});
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	/** Shows the footer and asks the listener for more. */
	public void startLoading() {
		if (!loading) {
			listView.addFooterView(footer, null, false);
		}
		loading = true;
		footer.findViewById(R.id.loading).setVisibility(View.VISIBLE);
		if (onLoadMoreListener != null) {
			onLoadMoreListener.onLoadMore(itemCount());
		}
	}

	/** The asked-for items have arrived (or none will): hides the footer. */
	public void finishLoading() {
		loading = false;
		listView.removeFooterView(footer);
	}

	/** No more is asked for once the list holds this many items. */
	public void setMaxItemsCount(int maxItemsCount) {
		this.maxItemsCount = maxItemsCount;
	}

	private int itemCount() {
		if (listView.getAdapter() == null) {
			return 0;
		}
		return listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
	}
}
