/*
 * Keeps downloaded bitmaps in an in-memory LRU cache keyed by their URL string and fetches missing
 * ones in the background. Both load methods return a cached bitmap at once; on a miss they start
 * one AsyncTask per key, using mCurrentTasks to skip keys already in flight. A finished task
 * stores the bitmap and calls notifyDataSetChanged on the adapter it was given, so the adapter
 * asks again and now gets a cache hit. One version serves a PagerAdapter, the other a
 * BaseAdapter-backed list.
 */
package com.home.kite.launcher.themes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import com.home.kite.launcher.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class Cache {
    Context context;
    /**
     * URL keys whose download is running; written in onPreExecute and onPostExecute, which both
     * run on the UI thread.
     */
    private ArrayList<String> mCurrentTasks;
    private  LruCache<String, Bitmap> mBitmapCache;
    int which,size=12320768;
    
    public Cache() {
    		 Log.d("mcache","mcache size "+size);  
		mBitmapCache = new LruCache<String, Bitmap>(size) {	
		    	@Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Each entry is charged four bytes per pixel, so a 100 by 200 bitmap uses 80,000
                // of the cache's capacity; once the total passes it, the least recently used
                // entries are evicted.
                return (bitmap.getHeight() * bitmap.getWidth()*4);
            }
        };
        mCurrentTasks = new ArrayList<String>();
    }

    private void addBitmapToCache(String key, Bitmap bitmap) {
        // An existing entry for the same key is kept and the new bitmap is not stored.
        if (getBitmapFromCache(key) == null) {
            mBitmapCache.put(key, bitmap);
        }
    }

    private Bitmap getBitmapFromCache(String key) {
        Log.d("temp","key "+key);
       
        // A null key never reaches the LRU cache: it returns the decoded launcher icon, so callers
        // treat it as a hit and no download starts.
        return key==null?BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher):mBitmapCache.get(key);
    }

    public void loadBitmapforPager(PagerAdapter adapter, String imageKey, ListImageView imageView,
            boolean isListScrolling,float aspectratio) {
    	    
            Log.i("cache", "key is "+imageKey);
            Bitmap bitmap = getBitmapFromCache(imageKey);
            if (bitmap != null) {
            		Log.d("bitmap", "if old width "+imageView.getWidth());
            		Log.d("Bitmapdetail"," new insta width "+bitmap.getWidth()+"height"+bitmap.getHeight());
            		imageView.setAspectRatio(aspectratio);
                imageView.setImageBitmap(bitmap);
            		Log.d("Bitmapdetail"," after insta width "+bitmap.getWidth()+"height"+bitmap.getHeight());

            }  else {
            	Log.d("bitmap", "else");
                // No download starts while the list is scrolling or while one for this key is
                // already running; the view keeps its old image until the adapter is notified.
                if (!isListScrolling && !mCurrentTasks.contains(imageKey)) {
                    // The task keeps the adapter, not the image view, so the result reaches the
                    // screen only through the adapter rebuilding its pages.
                    BitmapLoaderPagerTask task = new BitmapLoaderPagerTask(imageKey, adapter);
                    task.execute();
                }
            }    
    }
    
    public void loadBitmap(Adapter adapter, String imageKey, ListImageView imageView,
            boolean isListScrolling,float aspectratio) {
    	    
            Log.i("cache", "key is "+imageKey);
            Bitmap bitmap = getBitmapFromCache(imageKey);
            if (bitmap != null) {
            		imageView.setAspectRatio(aspectratio);
                imageView.setImageBitmap(bitmap);
            }  else {
            	Log.d("bitmap", "else");
                if (!isListScrolling && !mCurrentTasks.contains(imageKey)) {
                    BitmapLoaderTask task = new BitmapLoaderTask(imageKey, adapter);
                    task.execute();
                }
            }    
    }

    private class BitmapLoaderPagerTask extends AsyncTask<Void, Void, Bitmap> {
        private PagerAdapter mListAdapter;
        private String mImageKey;

        public BitmapLoaderPagerTask(String imageKey, PagerAdapter adapter) {
            mListAdapter = adapter;
            mImageKey = imageKey;
        }

        @Override
        protected void onPreExecute() {
            mCurrentTasks.add(mImageKey);
        }

        @Override
        protected Bitmap doInBackground(Void... args) {
            Bitmap bitmap = null;

            try {
                // A key that is not a valid URL throws MalformedURLException, an IOException, so
                // the task just returns null.
                URL url = new URL(mImageKey);
                Log.d("check", "Catch URL"+url);
                InputStream in = url.openConnection().getInputStream();
                // decodeStream returns null for data it cannot decode, and then nothing is cached.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
                if (bitmap != null) {
                		int width = bitmap.getWidth();
                		int height = bitmap.getHeight();
                		Log.d("Bitmapdetail"," insta width "+width+"height"+height);
                    // Cached from the background thread, before onPostExecute, so the refresh
                    // triggered there already finds the bitmap.
                    addBitmapToCache(mImageKey, bitmap);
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
            // The key is released even on failure, so a later load call can try it again.
            mCurrentTasks.remove(mImageKey);
            if (bitmap != null) {
                // Only a successful download refreshes the adapter; failures leave the view
                // unchanged.
                mListAdapter.notifyDataSetChanged();
            }
        }
    }
    
    private class BitmapLoaderTask extends AsyncTask<Void, Void, Bitmap> {
        private BaseAdapter mListAdapter;
        private String mImageKey;

        public BitmapLoaderTask(String imageKey, Adapter adapter) {
            // The adapter given to loadBitmap must be a BaseAdapter, otherwise this cast throws
            // ClassCastException.
            mListAdapter = (BaseAdapter) adapter;
            mImageKey = imageKey;
        }

        @Override
        protected void onPreExecute() {
            mCurrentTasks.add(mImageKey);
        }

        @Override
        protected Bitmap doInBackground(Void... args) {
            Bitmap bitmap = null;

            try {
                URL url = new URL(mImageKey);
                Log.d("check", "Catch URL"+url);
                InputStream in = url.openConnection().getInputStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
                if (bitmap != null) {
                		int width = bitmap.getWidth();
                		int height = bitmap.getHeight();
                		Log.d("Bitmapdetail"," insta width "+width+"height"+height);
                    addBitmapToCache(mImageKey, bitmap);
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
                mListAdapter.notifyDataSetChanged();
            }
        }
    }
    
    public void clear() {
    	    // Empties the cache but leaves running tasks alone; they still add their bitmaps when
    	    // they finish.
    	    mBitmapCache.evictAll();
    }
}
