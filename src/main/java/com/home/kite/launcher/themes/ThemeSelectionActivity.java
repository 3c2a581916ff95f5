/*
 * Shows a three-tab pager of launcher themes and fills its lists from JSON that background tasks
 * fetch from a theme server. onCreate prunes the stored list of installed theme packages, builds
 * two FeaturedThemeAdapter instances over shared lists, and creates the three fragments inside the
 * pager adapter. It then starts the trending grid and trending pager downloads. Each task parses
 * its JSON off the UI thread and hands uninstalled themes to the UI thread through
 * publishProgress; on completion it hides the spinner, refreshes the adapters and handles a SEND
 * intent. The installed-package list lives in SharedPreferences as a size key plus indexed keys,
 * read and written only through loadArray and saveArray.
 */
package com.home.kite.launcher.themes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.home.kite.launcher.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeSelectionActivity extends FragmentActivity  {
    /**
     * Tab titles indexed by pager position; getPageTitle reads this array, so its length must
     * match the count of 3 that getCount returns.
     */
    private String[] tabtitles = {"Trending", "Free", "Mine"};
    public ArrayList<MineCategoryDetails> download_arrList;

    /**
     * One editor is shared by saveArray, loadArray, themesSendIntent and the background tasks;
     * each change is committed right away.
     */
    public SharedPreferences.Editor pref_editor;
    public SharedPreferences mPrefs;
    public ThemeCache mCache;
    /**
     * Trending grid themes, appended one at a time by GetTrendingGridCategory.onProgressUpdate;
     * themeAdapter is built over this same list, so changes show after notifyDataSetChanged.
     */
    public ArrayList<ThemeDetails> arrList;
    /**
     * Staging list for the featured page being fetched: the task fills it, then after a delay its
     * items move into featuredarrList. It is set to null once the server reports no more items.
     */
    public List<ThemeDetails> copyfeaturedarrList;
    public ArrayList<ThemeDetails> featuredarrList;
    /**
     * Packages known to be installed. Several methods replace this field with a new list rather
     * than changing it in place, while the fragments receive the list that is current when the
     * pager adapter is built.
     */
    public List<String> installed_pckgs = new ArrayList<>();
    /**
     * Trending pager themes, filled by GetTrendingPagerCategory; onResume removes entries from it
     * by index.
     */
    public ArrayList<ThemeDetails> pagerarrList;
    public ViewPager viewPager;
    public DownloadThemeFragment downloadThemeFragment;
    public FeaturedThemeFragment featuredThemeFragment;
    public RelativeLayout rel_blue_load;
    /**
     * Expected in the form "pager:<index>"; onResume reads it and sets it back to null. Nothing in
     * this class assigns it.
     */
    public String currentPosition;
    public RequestToServer reqtoserver;
    /**
     * Copied from the server's "moreitems" flag after each featured page; once it is false,
     * callAsynTask starts no further requests.
     */
    boolean moreitems = true;
    /**
     * Both arrays stay null until a response parses, and initialCallToServer only fetches the ones
     * that are still null.
     */
    private JSONArray trendingPager_jsonarr;
    private JSONArray trendingGrid_jsonarr;
    private Activity myContext;
    private ImageView blue_load_progress;
    private RotateAnimation anim;
    private CustomPagerAdapter customPagerAdapter;
    private FeaturedThemeAdapter featuredthemeAdapter;
    private FeaturedThemeAdapter themeAdapter;
    private MineThemeFragment mineThemeFragment;
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //No fragment is restored: the pager shows the ones made below, which hold their adapters.
        super.onCreate(null);
        Log.d("list", "OnCreate");
        setContentView(R.layout.theme_selection_layout);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        rel_blue_load = (RelativeLayout) findViewById(R.id.rel_blue_load);
        blue_load_progress = (ImageView) findViewById(R.id.blue_load);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // The editor is created before any loadArray or saveArray call, because both write through
        // it.
        pref_editor = mPrefs.edit();
        myContext = this;

        //Remove non-installed packages from the package array and update.
        String []stored = loadArray(Constant.INSTALLED_PACKAGES, getApplicationContext());
        ArrayList<String> stillInstalled = new ArrayList<>();
        for(String string:stored)
        {
            if(isPackageInstalled(string, getApplicationContext()))
            {
                stillInstalled.add(string);
            }
        }
        // The pruned list replaces the stored one, so uninstalled packages are dropped from the
        // preferences as well as from memory.
        installed_pckgs = stillInstalled;
        saveArray(installed_pckgs.toArray(), Constant.INSTALLED_PACKAGES, getApplicationContext());

        Log.d("list", "1 al:" + stillInstalled.size());

        //add this app's own package to the array.
        if (!installed_pckgs.contains(getApplicationContext().getPackageName())) {
            installed_pckgs.add(getApplicationContext().getPackageName());
            saveArray(installed_pckgs.toArray(), Constant.INSTALLED_PACKAGES, getApplicationContext());
        }

        // Re-reads the list just saved, so installed_pckgs matches the stored order and contents.
        String[] saved = loadArray(Constant.INSTALLED_PACKAGES, getApplicationContext());
        installed_pckgs = new ArrayList<>(Arrays.asList(saved));

        RetainCache retainCache = RetainCache.getOrCreateRetainableCache();

		/* Obtain an instance of a cache. Keep trying to retrieve from the
         * retained cache in case this activity was destroyed. If first
		 * run, cache will be null
		 */
        mCache = retainCache.mRetainedCache;
        if (mCache == null) {
            mCache = ThemeCache.getInstance();
            Log.d("mcache", "mcache " + mCache);
            retainCache.mRetainedCache = mCache;
        }

        // Both checks always pass on a new activity instance, because the fields start as null.
        if (arrList == null) {
            arrList = new ArrayList<>();
        }
        featuredarrList = new ArrayList<>();
        copyfeaturedarrList = new ArrayList<>();
        if (pagerarrList == null) {
            pagerarrList = new ArrayList<>();
        }
        // The grid adapter gets the application context, while the featured adapter gets this
        // activity.
        themeAdapter = new FeaturedThemeAdapter(mCache, getApplicationContext(), arrList);
        featuredthemeAdapter = new FeaturedThemeAdapter(mCache, this, featuredarrList);

        download_arrList = new ArrayList<>();

        // The pager adapter's constructor creates the three fragments from themeAdapter,
        // featuredthemeAdapter and installed_pckgs, so all of these must be set before this line.
        customPagerAdapter = new CustomPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(customPagerAdapter);
        tabs.setViewPager(viewPager);
        tabs.setTextColor(Color.WHITE);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Scales 15 by screen density; for example, density 2.0 gives a text size of 30.
        tabs.setTextSize((int) (15 * dm.density));
        reqtoserver = new RequestToServer(getApplicationContext());

        Log.d("list", "viewPager... " + viewPager);
        // Runs last, because the tasks' completion handlers touch downloadThemeFragment and the
        // adapters, which must already exist.
        initialCallToServer();
        Log.d("list", "viewPager " + viewPager + " " + arrList.size());
    }

    //Network request for the trending grid and pager themes; offline, a SEND intent is handled at once.
    public void initialCallToServer() {
        Log.d("list", "initialCallToServer... ");
        if (checkInternetConnection(getApplicationContext())) {
            // From Honeycomb on, plain execute() runs AsyncTasks one after another, so the thread
            // pool executor lets the grid and pager fetches run together.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (trendingGrid_jsonarr == null) {
                    // Both fetches call showProgress, and the first task to finish hides the
                    // shared loading overlay.
                    showProgress();
                    new GetTrendingGridCategory().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                if (trendingPager_jsonarr == null) {
                    showProgress();
                    new GetTrendingPagerCategory().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                if (trendingGrid_jsonarr == null) {
                    showProgress();
                    new GetTrendingGridCategory().execute();
                }
                if (trendingPager_jsonarr == null) {
                    showProgress();
                    new GetTrendingPagerCategory().execute();
                }
            }
        } else {
            themesSendIntent();
        }
    }

    void showProgress() {
        rel_blue_load.setVisibility(View.VISIBLE);
        // Spins the image from 0 to 350 degrees about its centre, at a steady speed of one turn
        // every 700 ms, until the animation is cleared.
        anim = new RotateAnimation(0, 350, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(700);
        // Start animating the image
        blue_load_progress.startAnimation(anim);
    }

    //Record (and optionally apply) a theme package received through a SEND intent
    public void themesSendIntent() {
        // Acts only when the intent's action is SEND and it carries EXTRA_TEXT. It stores that
        // package name in the shared list. With the extra APPLY set to true, it also saves the
        // name under "PACKAGE" and then finishes the activity.
        if (getIntent().getAction() != null) {
            if (getIntent().getAction().equals(Intent.ACTION_SEND) && getIntent().getStringExtra(Intent.EXTRA_TEXT) != null) {
                if (getIntent().getBooleanExtra("APPLY", false)) {
                    pref_editor.putString("PACKAGE", getIntent().getStringExtra(Intent.EXTRA_TEXT)).commit();
                }
                String[] packages = loadArray(Constant.INSTALLED_PACKAGES, getApplicationContext());
                installed_pckgs = new ArrayList<>(Arrays.asList(packages));
                // The three tasks can each call this method, so the contains check keeps the
                // package listed only once.
                if (!installed_pckgs.contains(getIntent().getStringExtra(Intent.EXTRA_TEXT))) {
                    installed_pckgs.add(getIntent().getStringExtra(Intent.EXTRA_TEXT));
                }
                saveArray(installed_pckgs.toArray(), Constant.INSTALLED_PACKAGES, getApplicationContext());
                Log.d("list", "viewPager " + viewPager + "//// " + installed_pckgs.size());
                if (getIntent().getBooleanExtra("APPLY", false)) {
                    finish();
                }
            }
        }
    }

    //Background task to fetch featured themes from the server.
    public void callAsynTask(int page) {
        // Does nothing when offline or when the last featured response had moreitems set to false.
        // The page number becomes params[0], which GetFeaturedCategory sends as the id query
        // value.
        if (checkInternetConnection(getApplicationContext())) {
            if (moreitems) {
                Log.d("callasync", "calling  :  " + page);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new GetFeaturedCategory().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, page);
                } else {
                    new GetFeaturedCategory().execute(page);
                }
            }
        }
    }

    //Check for internet connection.
    public static boolean checkInternetConnection(Context ctx) {
        // Returns true only when an active network exists, is available and is connected. A
        // missing network or any exception gives false.
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx
                    .getSystemService(CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() != null
                    && cm.getActiveNetworkInfo().isAvailable()
                    && cm.getActiveNetworkInfo().isConnected()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //Check if the required package is installed.
    public static boolean isPackageInstalled(String packagename, Context context) {
        // Asks the package manager for the package; NameNotFoundException means the package is not
        // installed, so the method returns false.
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    //save string array to shared preferences
    public boolean saveArray(Object[] array, String arrayName, Context mContext) {
        // Stores the count plus one key per element. For example, three packages write name_size=3
        // and name_0 to name_2. Keys past a smaller new size stay in the preferences, but
        // loadArray never reads them.
        pref_editor.putInt(arrayName + "_size", array.length);
        for (int i = 0; i < array.length; i++) {
            // Each element's toString is stored, so the array must not hold nulls.
            pref_editor.putString(arrayName + "_" + i, array[i].toString());
            Log.d("list", "array " + array[i].toString());
        }
        return pref_editor.commit();
    }

    //load string array from sharedpreferences
    public String[] loadArray(String arrayName, Context mContext) {
        // A missing size key gives 0, so the method then returns an empty array.
        int size = mPrefs.getInt(arrayName + "_size", 0);
        String array[] = new String[size];
        for (int i = 0; i < size; i++) {
            array[i] = mPrefs.getString(arrayName + "_" + i, null);
            // An entry whose package is not installed stays in the returned array; only the
            // preference keyed by that package name, the boolean the tasks write, is removed.
            // Callers such as onCreate do the actual pruning.
            if (!isPackageInstalled(array[i], mContext)) {
                pref_editor.remove(array[i]).commit();
            }
        }
        return array;
    }

    //On resume, drop the theme opened from the pager from the lists once it is installed.
    @Override
    protected void onResume() {
        super.onResume();
        // Runs only when both lists are non-empty. For example, "pager:2" takes the package name
        // of pagerarrList item 2, removes arrList entries with that name that are also in
        // installed_pckgs, and removes index 2 from pagerarrList.
        if (currentPosition != null) {
            if (pagerarrList.size() > 0 && arrList.size() > 0) {
                String []val = currentPosition.split(":");
                if (val[0].equals("pager")) {
                    String name = pagerarrList.get(Integer.parseInt(val[1])).getPackageName();
                    Log.i("custompageradapter", "pos " + Integer.parseInt(val[1]) + " package naem " + name);
                    for (int i = 0; i < arrList.size(); i++) {
                        if (name.equals(arrList.get(i).getPackageName())
                                && installed_pckgs.contains(arrList.get(i).getPackageName())) {
                            arrList.remove(i);
                            themeAdapter.notifyDataSetChanged();
                            customPagerAdapter.notifyDataSetChanged();
                            pagerarrList.remove(Integer.parseInt(val[1]));
                            Log.i("custompageradapter", "on equla pos " + Integer.parseInt(val[1]) + " package naem " + name);
                        } else {
                            Log.i("custompageradapter", "not equla pos " + arrList.get(i).getPackageName());
                        }
                    }
                }
                if (customPagerAdapter != null) {
                    customPagerAdapter.notifyDataSetChanged();
                }
                // The download fragment's grid and autoscroll adapters are refreshed because both
                // read the lists changed above.
                downloadThemeFragment.themeAdapter.notifyDataSetChanged();
                downloadThemeFragment.autoscrollPagerAdapter.notifyDataSetChanged();
            }
            // Cleared so that a later resume does not repeat the removal.
            currentPosition = null;
        }
    }
    //OnPageChangeListner to handle the swipe events
    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            Log.d("onPageSelected", " " + position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.d("pagelistener", "onPageScrolled  " + position + "  " + positionOffset + "  " + positionOffsetPixels);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.d("pagelistener", "onPageScrollStateChanged  " + state);
        }
    };

    //Pager Adapter to handle the three discrete pages.
    class CustomPagerAdapter extends FragmentPagerAdapter {

        /**
         * The fragments are built once here, and getItem returns these same instances each time.
         */
        public CustomPagerAdapter(FragmentManager fm) {
            super(fm);

            Log.d("AutoscrollPagerAdapter", "" + themeAdapter);
            downloadThemeFragment = new DownloadThemeFragment(myContext, themeAdapter, installed_pckgs);
            featuredThemeFragment = new FeaturedThemeFragment(myContext, featuredthemeAdapter, installed_pckgs);
            mineThemeFragment = new MineThemeFragment(myContext, installed_pckgs);
        }

        @Override
        public Fragment getItem(int position) {
            Log.d("getitem", "" + position);
            Fragment f = null;
            // Positions 0, 1 and 2 map to the Trending, Free and Mine tabs; any other position
            // returns null.
            switch (position) {
                case 0:
                    f = downloadThemeFragment;
                    break;
                case 1:
                    f = featuredThemeFragment;
                    break;
                case 2:
                    f = mineThemeFragment;
                    break;
                default:
                    break;
            }
            return f;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabtitles[position];
        }
    }

    class GetFeaturedCategory extends AsyncTask<Integer, ThemeDetails, Void> {
        private static final String url = "http://www.launcher-themes.example/MegaLauncher/kite_theme_featured.php";
        /**
         * Kept so that onPostExecute knows which page this task asked for.
         */
        Integer[] params;
        String jsonval;

        @Override
        protected Void doInBackground(Integer... params) {
            jsonval = RequestToServer.requestServer(getApplicationContext(), url + "?id=" + params[0]);
            JSONObject jo;
            String id, name, mpackage, source;
            int width, height;
            this.params = params;
            Log.d("CatJson", "json val " + jsonval);
            if (jsonval != null) {
                try {
                    JSONObject json = new JSONObject(jsonval);
                    JSONArray jsonarr = json.getJSONArray("themes");
                    // Written on the background thread and read later by callAsynTask to decide
                    // whether to fetch the next page.
                    moreitems = json.getBoolean("moreitems");
                    Log.d("CatJson", "json val " + jsonarr.length());
                    for (int i = 0; i < jsonarr.length(); i++) {
                        jo = (JSONObject) jsonarr.get(i);
                        id = jo.getString("id");
                        name = jo.getString("name");
                        mpackage = jo.getString("package");
                        source = jo.getString("source");
                        width = jo.getInt("width");
                        height = jo.getInt("height");
                        // An uninstalled theme is passed to the UI thread for display. An
                        // installed one is added to the stored package list instead, and it is
                        // never shown.
                        if (!isPackageInstalled(mpackage, getApplicationContext())) {
                            Log.i("tag", "get if  uninstalled ");
                            publishProgress(new ThemeDetails(id, name, mpackage, source, height, width));
                        } else {
                            if (!installed_pckgs.contains(mpackage)) {
                                String []stored = loadArray(Constant.INSTALLED_PACKAGES, getApplicationContext());
                                installed_pckgs = new ArrayList<>(Arrays.asList(stored));
                                installed_pckgs.add(mpackage);
                                saveArray(installed_pckgs.toArray(), Constant.INSTALLED_PACKAGES, getApplicationContext());
                            }
                            // Writes the boolean keyed by the package name, keeping its current
                            // value or true when it is unset.
                            pref_editor.putBoolean(mpackage, mPrefs.getBoolean(mpackage, true)).commit();
                        }
                        Log.d("arraylist", "" + arrList.size());
                    }
                } catch (JSONException e) {
                    // A parse error stops the loop, but any themes already published stay staged.
                    e.printStackTrace();
                }
            } else {
                // With no response, the adapter's newsize is set back to its prevsize.
                featuredthemeAdapter.newsize = featuredthemeAdapter.prevsize;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(ThemeDetails... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread; items are only staged here and become visible after
            // onPostExecute merges them.
            copyfeaturedarrList.add(values[0]);
            Log.d("Featured", "onProgressUpdate: " + copyfeaturedarrList.size());
        }

        @Override
        protected void onPostExecute(Void result) {
            if (jsonval == null) {
                // The page did not arrive: the next ask is for it again.
                featuredThemeFragment.page = params[0] - 1;
            }
            // After 2000 ms, the staged items are appended to the displayed list, loading is
            // marked finished and the adapters are refreshed. When the server has no more items,
            // the list's maximum is fixed at the current count.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Log.i("Featured", "featuredarrList " + featuredarrList.size());
                    for (int i = 0; i < copyfeaturedarrList.size(); i++) {
                        featuredarrList.add(copyfeaturedarrList.get(i));
                        Log.i("item", "featuredarrList " + featuredarrList.size());
                    }
                    copyfeaturedarrList.clear();

                    featuredThemeFragment.dobList.finishLoading();
                    featuredthemeAdapter.notifyDataSetChanged();
                    customPagerAdapter.notifyDataSetChanged();

                    if (!moreitems) {
                        featuredThemeFragment.dobList.setMaxItemsCount(featuredarrList.size());
                        copyfeaturedarrList = null;
                    }

                }
            }, 2000);
            // The staged items have not been merged yet, so both lists are checked to decide
            // whether to hide the error view.
            if (featuredarrList.size() != 0 || copyfeaturedarrList.size() != 0) {
                featuredThemeFragment.no_internet.setVisibility(View.GONE);
            } else {
                if (featuredThemeFragment != null) {
                    if (featuredThemeFragment.no_internet != null) {
                        featuredThemeFragment.no_internet.setText("Error while retrieving data!!!!!\nPlease check your internet connection or try again later.");
                    }
                }
            }

            if (featuredarrList != null) {
                Log.d("featuredarrList", "" + featuredarrList);
                featuredthemeAdapter.notifyDataSetChanged();
                customPagerAdapter.notifyDataSetChanged();

                //Handle a SEND intent carrying a theme package
                if (getIntent().getAction() != null) {
                    if (getIntent().getAction().equals(Intent.ACTION_SEND)) {
                        themesSendIntent();
                    }
                }
            }
            super.onPostExecute(result);
        }
    }

    class GetTrendingGridCategory extends AsyncTask<Void, ThemeDetails, Void> {

        private static final String THEME_URL = "http://www.launcher-themes.example/MegaLauncher/kite_theme_trending.php";

        @Override
        protected Void doInBackground(Void... params) {
            // Fetches the trending feed with the grid request id and reads its "grid" array.
            String jsonval = RequestToServer.requestServer(getApplicationContext(), THEME_URL + "?id=" + Constant.TRENDING_GRID_REQUESTID);
            JSONObject jo;
            String id, name, mpackage, source;
            int width, height;
            Log.d("CatJson", "json val " + jsonval);
            if (jsonval != null) {
                try {
                    JSONObject json = new JSONObject(jsonval);
                    // The field is set before the loop, so a response that parses this far counts
                    // as fetched even if a later item fails.
                    trendingGrid_jsonarr = json.getJSONArray("grid");
                    Log.d("CatJson", "json val " + trendingGrid_jsonarr.length());
                    for (int i = 0; i < trendingGrid_jsonarr.length(); i++) {
                        jo = (JSONObject) trendingGrid_jsonarr.get(i);
                        id = jo.getString("id");
                        name = jo.getString("name");
                        mpackage = jo.getString("package");
                        source = jo.getString("source");
                        width = jo.getInt("width");
                        height = jo.getInt("height");

                        if (!isPackageInstalled(mpackage, getApplicationContext())) {
                            publishProgress(new ThemeDetails(id, name, mpackage, source, height, width));
                        } else {
                            // Unlike the featured task, this writes the package's boolean only
                            // when the package is new to the list.
                            if (!installed_pckgs.contains(mpackage)) {
                                String []stored = loadArray(Constant.INSTALLED_PACKAGES, getApplicationContext());
                                installed_pckgs = new ArrayList<>(Arrays.asList(stored));
                                installed_pckgs.add(mpackage);
                                saveArray(installed_pckgs.toArray(), Constant.INSTALLED_PACKAGES, getApplicationContext());
                                pref_editor.putBoolean(mpackage, mPrefs.getBoolean(mpackage, true)).commit();
                                Log.d("list", "4 al:" + installed_pckgs.size());
                            }
                        }
                        Log.d("arraylist", "" + arrList.size());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(ThemeDetails... values) {
            Log.d("Featured", "onProgressUpdate: ");
            super.onProgressUpdate(values);
            // Appends to the list behind themeAdapter; the adapter is notified once, in
            // onPostExecute.
            arrList.add(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.d("list", "postexecute " + arrList);
            // Clears the spinner animation and hides the loading overlay, whether or not data
            // arrived.
            blue_load_progress.setAnimation(null);
            rel_blue_load.setVisibility(View.GONE);

            // Shows the error text when the grid list is still empty, for example after a failed
            // request.
            if (arrList.size() != 0) {
                downloadThemeFragment.no_internet.setVisibility(View.GONE);
            } else {
                downloadThemeFragment.no_internet.setText("Error while retrieving data!!!!!\nPlease check your internet connection or try again later.");
            }

            if (arrList != null) {
                Log.d("arrlist", "" + arrList);
                themeAdapter.notifyDataSetChanged();
                customPagerAdapter.notifyDataSetChanged();

                //Handle a SEND intent carrying a theme package
                if (getIntent().getAction() != null) {
                    if (getIntent().getAction().equals(Intent.ACTION_SEND)) {
                        themesSendIntent();
                    }
                }
            }
            super.onPostExecute(result);
        }
    }

    class GetTrendingPagerCategory extends AsyncTask<Void, ThemeDetails, Void> {

        private static final String THEME_URL = "http://www.launcher-themes.example/MegaLauncher/kite_theme_trending.php";

        @Override
        protected Void doInBackground(Void... params) {
            // Fetches the same trending feed with the pager request id and reads its "pager"
            // array.
            String jsonval = RequestToServer.requestServer(getApplicationContext(), THEME_URL + "?id=" + Constant.TRENDING_PAGER_REQUESTID);
            JSONObject jo;
            String id, name, mpackage, source;
            int width, height;
            if (jsonval != null) {
                try {
                    JSONObject json = new JSONObject(jsonval);
                    trendingPager_jsonarr = json.getJSONArray("pager");
                    for (int i = 0; i < trendingPager_jsonarr.length(); i++) {
                        jo = (JSONObject) trendingPager_jsonarr.get(i);
                        id = jo.getString("id");
                        name = jo.getString("name");
                        mpackage = jo.getString("package");
                        source = jo.getString("source");
                        width = jo.getInt("width");
                        height = jo.getInt("height");
                        // Only themes that are not installed and whose source is not "NA" are
                        // shown in the pager; installed ones are not recorded here.
                        if (!isPackageInstalled(mpackage, getApplicationContext())) {
                            if (!source.equals("NA")) {
                                publishProgress(new ThemeDetails(id, name, mpackage, source, height, width));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(ThemeDetails... values) {
            Log.d("Featured", "onProgressUpdate: ");
            super.onProgressUpdate(values);
            // Each item refreshes the autoscroll pager right away, unlike the grid, which
            // refreshes once at the end.
            pagerarrList.add(values[0]);
            if (downloadThemeFragment != null) {
                downloadThemeFragment.autoscrollPagerAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            blue_load_progress.setAnimation(null);
            rel_blue_load.setVisibility(View.GONE);
            Log.d("list", "postexecute " + arrList);
            // The error text depends on the grid list arrList, not on the pager list just filled.
            if (arrList.size() != 0) {
                downloadThemeFragment.no_internet.setVisibility(View.GONE);
            } else {
                if (downloadThemeFragment != null) {
                    if (downloadThemeFragment.no_internet != null) {
                        downloadThemeFragment.no_internet.setText("Error while retrieving data!!!!!\nPlease check your internet connection or try again later.");
                    }
                }
            }
            if (arrList != null) {
                Log.d("arrlist", "" + arrList);
                themeAdapter.notifyDataSetChanged();
                customPagerAdapter.notifyDataSetChanged();
                //Handle a SEND intent carrying a theme package
                if (getIntent().getAction() != null) {
                    if (getIntent().getAction().equals(Intent.ACTION_SEND)) {
                        themesSendIntent();
                    }
                }
            }
            super.onPostExecute(result);
        }
    }

}
