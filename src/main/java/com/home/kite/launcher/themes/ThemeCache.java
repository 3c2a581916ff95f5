/*
 * Keeps downloaded images in a memory-bounded LRU cache keyed by their URL string, and fills image
 * views from that cache. Each load method checks the cache first. On a hit it sets the bitmap on
 * the view at once. On a miss, unless the list is scrolling, it starts an AsyncTask that downloads
 * and decodes the URL on a worker thread and stores the result. The task then either asks the
 * adapter to refresh, so the next bind finds the image cached, or sets it on the given view
 * directly. mCurrentTasks is shared by all tasks, and one instance is created through
 * createInstance and read through getInstance.
 */
package com.home.kite.launcher.themes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.home.kite.launcher.LauncherApplication;
import com.home.kite.launcher.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class ThemeCache {

	private LruCache<String, Bitmap> mBitmapCache;

	Context context;

	private static ThemeCache INSTANCE;

	String TAG = "ThemeCache";

	/**
	 * Cache budget in kilobytes: an eighth of the memory this app may use, so that the full-screen
	 * images of the rows shown fit together.
	 */
	int size = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);// Memory Size

	int which;

	/**
	 * Holds the keys whose download is in flight. Tasks add a key in onPreExecute and remove it in
	 * onPostExecute, and both run on the main thread, so every contains check and update happens
	 * on one thread.
	 */
	private ArrayList<String> mCurrentTasks;

	public ThemeCache(LauncherApplication context) {
		this.context = context;
		// Worked example: with a maxMemory of 256 MB, size is 268,435,456 / 1024 / 8 = 32,768 KB.
		// Four 1080x1920 bitmaps at 8,100 KB each fit, and a fifth evicts the least recently used
		// one. Costs round down, so a 10x10 bitmap (400 bytes) counts as 0.
		mBitmapCache = new LruCache<String, Bitmap>(size) {

			@Override
			protected int sizeOf(String key, Bitmap b) {
				// Counts 4 bytes per pixel, in the same unit as size. For example, a 1080x1920
				// bitmap costs 8,100 kilobytes.
				return b.getHeight() * b.getWidth() * 4 / 1024;
			}
		};
		mCurrentTasks = new ArrayList<String>();
	}

	public static ThemeCache getInstance() {
		// Returns null until createInstance has run; instanceNotNull lets callers check first.
		return INSTANCE;
	}

	public static boolean instanceNotNull() {
		return INSTANCE != null;
	}

	public static void createInstance(LauncherApplication application) {
		if (INSTANCE == null) {
			INSTANCE = new ThemeCache(application);
		}
	}

	private void addBitmapToCache(String key, Bitmap bitmap) {
		// When a key already has a bitmap, the new one is not stored and the cached one stays.
		if (getBitmapFromCache(key) == null) {
			mBitmapCache.put(key, bitmap);
		}
	}

	private Bitmap getBitmapFromCache(String key) {
		// A null key yields the launcher icon, decoded afresh on every call and never cached. The
		// load methods therefore show the icon and start no download for a null key.
		return key == null ? BitmapFactory.decodeResource(
				context.getResources(), R.drawable.ic_launcher) : mBitmapCache
				.get(key);
	}

	public void loadBitmapforPager(PagerAdapter adapter, String imageKey,
			ListImageView imageView, boolean isScrolling, float aspectratio) {
		Bitmap bitmap = getBitmapFromCache(imageKey);
		if (bitmap != null) {
			imageView.setAspectRatio(aspectratio);
			imageView.setImageBitmap(bitmap);

		}

		else {
			Log.d("bitmap", "else");
			// Starts a download only when the pager is not scrolling and no task for this key is
			// already running.
			if (!isScrolling && !mCurrentTasks.contains(imageKey)) {
				BitmapLoaderPagerTask task = new BitmapLoaderPagerTask(
						imageKey, adapter);
				task.execute();
			}
		}

	}

	public void loadBitmap(Adapter adapter, String imageKey,
			ListImageView source, boolean isScrolling, float aspectratio) {
		Bitmap bitmap = getBitmapFromCache(imageKey);
		if (bitmap != null) {
			source.setAspectRatio(aspectratio);
			source.invalidate();
			source.setImageBitmap(bitmap);

		}

		else {
			// While scrolling, a miss starts nothing and the view keeps whatever it showed. The
			// image is fetched when the adapter binds the row again after scrolling stops.
			if (isScrolling) {
			} 
			else {
				if (!mCurrentTasks.contains(imageKey)) {
					// BitmapLoaderTask casts the adapter to BaseAdapter, so the adapter passed
					// here must be one.
					BitmapLoaderTask task = new BitmapLoaderTask(imageKey,
							adapter);
					task.execute();
				}
			}
		}
	}

	@SuppressLint("NewApi")
	public void loadBitmap(Adapter adapter, String imageKey,
			CustomImageView source, boolean isScrolling, float aspectratio) {
		Bitmap bitmap = getBitmapFromCache(imageKey);
		if (bitmap != null) {

			source.setAspectRatio(aspectratio);
			source.invalidate();
			source.setImageBitmap(bitmap);
			// FIT_XY stretches the bitmap to the view's bounds, ignoring the bitmap's own
			// proportions.
			source.setScaleType(ImageView.ScaleType.FIT_XY);

		}

		else {
			if (isScrolling) {
			} else {
				if (!mCurrentTasks.contains(imageKey)) {
					BitmapLoaderTask task = new BitmapLoaderTask(imageKey,
							adapter);
					task.execute();
				}
			}
		}
	}
	
	@SuppressLint("NewApi")
	public void loadBitmap(@SuppressWarnings("unused") Context context, String imageKey,
			CustomImageView imageView, boolean isScrolling, float aspectratio, RelativeLayout reloadLayout) {
		Bitmap bitmap = getBitmapFromCache(imageKey);
		if (bitmap != null) {
			
			imageView.setAspectRatio(aspectratio);
			imageView.invalidate();
			imageView.setImageBitmap(bitmap);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setVisibility(View.VISIBLE);
			// Once the image is shown, the reload placeholder is hidden.
			reloadLayout.setVisibility(View.INVISIBLE);
		} else {
			if (!isScrolling) {
				BitmapLoader task = new BitmapLoader(imageKey, imageView, reloadLayout);
				task.execute();
			}
		}
		
	}

	public void clear() {
		mBitmapCache.evictAll();
	}

	private class BitmapLoader extends AsyncTask<Void, Void, Bitmap> {

		private String mImageKey;
		private ImageView imageView;
		private View mReloadLayout;

		public BitmapLoader(String imageKey, ImageView imageView, RelativeLayout reloadLayout) {
			this.mImageKey = imageKey;
			this.imageView = imageView;
			mReloadLayout = reloadLayout;
		}

		@Override
		protected void onPreExecute() {
			mCurrentTasks.add(mImageKey);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {

			Bitmap bitmap = null;

			// Checks the cache again because another task may have stored this key between the
			// miss and this run.
			Bitmap b = getBitmapFromCache(mImageKey);
			if (b == null) {

				try {

					URL url = new URL(mImageKey);
					InputStream in = url.openConnection().getInputStream();
					b = BitmapFactory.decodeStream(in);
					in.close();
					if (b != null) {
						addBitmapToCache(mImageKey, b);
						bitmap = b;

					}

				} catch (IOException e) {
					// On a failed connection or read, the stack trace is printed and null is
					// returned.
					if (e != null) {
						e.printStackTrace();
					}
				}

			}

			else {

				bitmap = b;
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {

			// Dropping the key even after a failure lets a later bind start a new attempt.
			mCurrentTasks.remove(mImageKey);
			
			if (imageView != null) {
				
				// Shows the view and hides the reload layout whether or not a bitmap arrived; a
				// null result clears the image.
				imageView.setImageBitmap(bitmap);
				imageView.setVisibility(View.VISIBLE);
				mReloadLayout.setVisibility(View.INVISIBLE);
			}
		
		}
		
	}

	private class BitmapLoaderPagerTask extends
			AsyncTask<Void, Void, Bitmap> {
		private String mImageKey;
		private PagerAdapter mListAdapter;

		public BitmapLoaderPagerTask(String imageKey,
				PagerAdapter adapter) {
			this.mListAdapter = adapter;
			this.mImageKey = imageKey;

		}

		@Override
		protected void onPreExecute() {
			mCurrentTasks.add(mImageKey);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {

			Bitmap bitmap = null;

			try {

				URL url = new URL(mImageKey);
				Log.d("check", "Catch URL" + url);
				InputStream in = url.openConnection().getInputStream();
				Bitmap b = BitmapFactory.decodeStream(in);
				in.close();
				if (b != null) {

					int width = b.getWidth();
					int height = b.getHeight();

					Log.d("Bitmapdetail", " insta width " + width + "height"
							+ height);

					addBitmapToCache(mImageKey, b);
					bitmap = b;

				}

			} catch (IOException e) {
				if (e != null) {
					e.printStackTrace();
				}
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {

			mCurrentTasks.remove(mImageKey);
			if (bitmap != null) {
				// Refreshing the adapter makes it bind its items again, and this time the cache
				// lookup hits. On failure nothing is refreshed.
				mListAdapter.notifyDataSetChanged();
			}

		}
	}

	private class BitmapLoaderTask extends AsyncTask<Void, Void, Bitmap> {
		private String mImageKey;
		private BaseAdapter mListAdapter;

		public BitmapLoaderTask(String imageKey, Adapter adapter) {
			this.mListAdapter = (BaseAdapter) adapter;
			this.mImageKey = imageKey;

		}

		@Override
		protected void onPreExecute() {
			mCurrentTasks.add(mImageKey);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {

			Bitmap bitmap = null;

			try {

				URL url = new URL(mImageKey);
				InputStream in = url.openConnection().getInputStream();
				Bitmap b = BitmapFactory.decodeStream(in);
				in.close();
				if (b != null) {

					addBitmapToCache(mImageKey, b);
					bitmap = b;

				}

			} catch (IOException e) {
				if (e != null) {
					e.printStackTrace();
				}
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {

			mCurrentTasks.remove(mImageKey);
			if (bitmap != null) {
				// For a ListView, notifyDataSetChanged rebinds the visible rows, whose loadBitmap
				// calls now find the bitmap cached.
				mListAdapter.notifyDataSetChanged();
			}

		}
	}
}
