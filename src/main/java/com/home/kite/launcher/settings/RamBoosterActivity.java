/*
 * Shows running app processes in a checkable list with memory figures, and kills the checked ones.
 * onCreate wires the views, binds AppListAdapter to the shared appProcess list and starts
 * GetRunningApps. That task clears the list, walks the running processes off the UI thread and
 * streams each entry back through onProgressUpdate. Tapping the boost text kills every checked
 * entry, drops it from the list and refreshes the memory readout, while the select-all box sets
 * every entry's check. getAndShowMemory combines the total from /proc/meminfo with
 * ActivityManager's available memory, and runs on every resume and after each boost.
 */
package com.home.kite.launcher.settings;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.home.kite.launcher.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RamBoosterActivity extends Activity{

	ActivityManager activityManager;
	ListView runningProcInfo;
	AppListAdapter runningAppAdapter;
	PackageManager pm ;
	Dialog runningappdialog;
	int width,height;
	ProgressBar pb;
	TextView boosttext,junktext;
	CheckBox selectallBox;
	ImageView backButton;
	ActivityManager.MemoryInfo mi;

	/**
	 * The backing list, shared by reference with runningAppAdapter; it is changed only on the UI
	 * thread (task pre/progress callbacks and the click handlers), each change followed by
	 * notifyDataSetChanged.
	 */
	List<AppDetails> appProcess = new ArrayList<AppDetails>();


	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.ram_booster);

		width = getResources().getDisplayMetrics().widthPixels;
		height = getResources().getDisplayMetrics().heightPixels;

		pb = (ProgressBar) findViewById(R.id.pb);

		boosttext = (TextView) findViewById(R.id.boosttext);
		selectallBox = (CheckBox) findViewById(R.id.selectall_checkbox);
		junktext = (TextView) findViewById(R.id.juntext);

		backButton = (ImageView) findViewById(R.id.backButton);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		pm = getPackageManager();
		// One reusable output object; getAndShowMemory refills it on each call.
		mi = new ActivityManager.MemoryInfo();
		activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);

		runningProcInfo = (ListView)findViewById(R.id.listview);
		runningAppAdapter = new AppListAdapter(RamBoosterActivity.this, appProcess, pm);
		runningProcInfo.setAdapter(runningAppAdapter);

		// From Honeycomb on, execute() queues tasks one at a time on a shared serial executor, so
		// the thread pool lets this scan start without waiting behind other AsyncTasks.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			new GetRunningApps().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else{
			new GetRunningApps().execute();
		}


		boosttext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Walks the list in place. For each checked entry, every recorded pid is killed,
				// the process name is passed to killBackgroundProcesses, and the entry is removed.
				// Entries with an empty pid list only get the killBackgroundProcesses call.
				for(int pos = 0 ; pos < appProcess.size() ; pos ++){
					AppDetails appDetails = appProcess.get(pos);
					if(appDetails.isChecked()){
						Log.d("removed" ,"pos " + pos );
						for (int j = 0; j < appDetails.getpId().size(); j++) {
							android.os.Process.killProcess(appDetails.getpId().get(j));
						}
						activityManager.killBackgroundProcesses(appDetails.getProcessName());
						AppDetails removed = appProcess.remove(pos);
						// the next item moved into this slot, so check it again
						pos--;
						Log.d("removed" ,"item " + removed );
						// Called after each removal inside the loop, so the ListView never holds a
						// count longer than the list.
						runningAppAdapter.notifyDataSetChanged();
					}
				}

				// Unchecking here also fires the select-all listener, which clears the check on
				// every remaining entry.
				if(selectallBox.isChecked()){
					selectallBox.setChecked(false);
				}
				getAndShowMemory(mi ,activityManager);
			}
		});

		selectallBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(runningAppAdapter!=null){
					// Applies the box's new state to every entry, including rows not on screen,
					// then redraws once.
					for(int pos = 0 ; pos < appProcess.size() ; pos ++){
						AppDetails appDetails = appProcess.get(pos);
						appDetails.setChecked(isChecked);
					}
					runningAppAdapter.notifyDataSetChanged();
				}
			}
		});

	}

	/**
	 * Builds one AppDetails per running process other than this app's own, and hands each to the
	 * UI thread as soon as it is built, so rows appear while the scan continues.
	 */
	class GetRunningApps extends AsyncTask<Void, AppDetails, Void>{


		List<ActivityManager.RunningAppProcessInfo> allRunningProcess  ;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clearing on the UI thread before the scan keeps a rerun from duplicating entries.
			appProcess.clear();
		}

		@Override
		protected Void doInBackground(Void... params) {
			allRunningProcess = activityManager.getRunningAppProcesses();

			for(int i = 0 ; i < allRunningProcess.size() ; i++){

				ActivityManager.RunningAppProcessInfo processInfo = allRunningProcess.get(i);

				String appName = "NA";
				Drawable appIcon = getResources().getDrawable(R.drawable.default_app_icon);
				List<Integer> pIds = new ArrayList<Integer>();
				// This app's own process is skipped, so it is never listed and never killed by the
				// boost.
				if(!processInfo.processName.equals(getPackageName())){
					try {
						// Label and icon come from the installed app whose package name equals the
						// process name; when none matches, the name falls back to the raw process
						// name and the icon stays the default.
						appName = (String) pm.getApplicationLabel(pm.getApplicationInfo(processInfo.processName, PackageManager.GET_META_DATA));
						appIcon = pm.getApplicationIcon(pm.getApplicationInfo(processInfo.processName, PackageManager.GET_META_DATA));
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						appName = processInfo.processName;
					}
					int pid[] = {processInfo.pid};
					// One pid is asked for, so the loop below sums the total PSS, in kilobytes,
					// for that single process.
					Debug.MemoryInfo info[] = activityManager.getProcessMemoryInfo(pid);
					int sizeinKB = 0;
					for (int j = 0; j < info.length; j++) {
						sizeinKB += info[j].getTotalPss();
						Log.i("memo", "memoryinfo  " + processInfo.processName + " info  ser " + info[j].getTotalPss());

					}
					// Integer division truncates: 52000 KB gives 50 MB, and anything under 1024 KB
					// shows as 0MB.
					int sizeinmb = sizeinKB / 1024;

					// Importance numbers rise as a process matters less. At or above
					// IMPORTANCE_BACKGROUND the entry gets an empty pid list, so the boost only
					// asks killBackgroundProcesses to end it; at or below IMPORTANCE_VISIBLE its
					// pid is recorded for killProcess. Values between the two thresholds are not
					// listed.
					if(processInfo.importance>=ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND){
						publishProgress(new AppDetails(appName, appIcon, 0, 1, AppDetails.RUNNING_PROCESS, pIds, processInfo.processName  , sizeinmb+"MB"));
					}
					else if(processInfo.importance<=ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)
					{
						pIds.add(processInfo.pid);

						publishProgress(new AppDetails(appName, appIcon, 0, 0, AppDetails.CACHED_PROCESS, pIds, processInfo.processName  , sizeinmb+"MB"));

					}

				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(AppDetails... values) {
			super.onProgressUpdate(values);
			// Each publishProgress call here carries exactly one entry, so only values[0] is read.
			// The first entry hides the spinner and reveals the list; if nothing is published, the
			// spinner stays up.
			appProcess.add(values[0]);

			pb.setVisibility(View.INVISIBLE);
			runningProcInfo.setVisibility(View.VISIBLE);

			runningAppAdapter.notifyDataSetChanged();
		}


	}


	/**
	 * Gives a dialog a transparent window background and a width of four fifths of the screen,
	 * with the height fitted to content; for example, a 1080 px wide screen gives 864.
	 */
	public void setDialogProperties(Dialog dialog){

		int width = getResources().getDisplayMetrics().widthPixels;
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.getWindow().setLayout(4*width/5, ViewGroup.LayoutParams.WRAP_CONTENT);

	}
	/**
	 * Grows a view's height from 0 to targetHeight by rewriting its layout height on each
	 * animation frame.
	 */
	public class ShowAnim extends Animation 
	{
		View view;
		int targetHeight;

		public ShowAnim(View view, int targetHeight) {
			this.view = view;
			this.targetHeight = targetHeight;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {

			// Linear in the interpolated time: a target of 300 at 0.5 gives 150, and 1.0 gives
			// exactly 300.
			int newHeight = (int) ( targetHeight*interpolatedTime);
			view.getLayoutParams().height = newHeight;
			view.requestLayout();
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {

			super.initialize(width, height, parentWidth, parentHeight);
		}

		/**
		 * True tells the animation framework that the view's bounds change while this runs.
		 */
		@Override
		public boolean willChangeBounds() {
			return true;
		}
	}

	/**
	 * Binds AppDetails entries to list rows. The list is held by reference, so edits made through
	 * the activity's appProcess show up after notifyDataSetChanged.
	 */
	public class AppListAdapter extends BaseAdapter{

		List<AppDetails> appProc;
		Context context ;
		PackageManager pm;
		int whiteColor,itmSelectColor;

		public AppListAdapter(){

		}

		public AppListAdapter(Context context, List<AppDetails> appProc	,PackageManager pm) {
			super();
			this.context = context;
			this.appProc = appProc;
			this.pm = pm;
			// Both row colors are resolved once here instead of on every bind.
			whiteColor = getResources().getColor(R.color.white_color);
			itmSelectColor = getResources().getColor(R.color.item_select_color);
		}


		@Override
		public int getCount() {
			return appProc.size();
		}

		@Override
		public AppDetails getItem(int position) {
			return appProc.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public List<AppDetails> getAppProcList() {
			return appProc;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;

			// Recycled rows carry their ViewHolder in the tag, which spares repeated findViewById
			// lookups.
			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.app_item, parent , false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();	
			}

			final AppDetails item = appProc.get(position);
			holder.appicon.setImageDrawable(item.getIcon());
			holder.name.setText(item.getAppName());
			holder.size.setText(item.getSize());
			// Checkbox and background are set on every bind because a recycled row still shows the
			// previous item's state.
			holder.checkbox.setChecked(item.isChecked());

			if(item.isChecked())
				holder.itemBody.setBackgroundColor(itmSelectColor);
			else
				holder.itemBody.setBackgroundColor(whiteColor);

			// Listeners are replaced on each bind, so a recycled row always acts on the item now
			// at its position.
			holder.checkbox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View chechView) {
					// The CheckBox has already toggled itself by the time onClick runs, so its new
					// state is copied to the item.
					boolean isChecked = holder.checkbox.isChecked();
					item.setChecked(isChecked);
					if(item.isChecked())
						holder.itemBody.setBackgroundColor(itmSelectColor);
					else
						holder.itemBody.setBackgroundColor(whiteColor);
				}
			});

			holder.itemBody.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View rowview) {

					// A row tap flips the box and the item together; setChecked on the box does
					// not invoke its click listener, so the item is not flipped twice.
					holder.checkbox.setChecked(!item.isChecked());
					item.setChecked(!item.isChecked());
					if(item.isChecked())
						holder.itemBody.setBackgroundColor(itmSelectColor);
					else
						holder.itemBody.setBackgroundColor(whiteColor);
				}
			});

			return convertView;
		}

		class ViewHolder
		{
			ImageView appicon ;
			TextView name;
			TextView size;
			CheckBox checkbox;
			RelativeLayout itemBody;

			private ViewHolder(View base) {
				appicon = (ImageView) base.findViewById(R.id.app_icon);
				name = (TextView) base.findViewById(R.id.app_name);
				size = (TextView) base.findViewById(R.id.app_size);
				checkbox = (CheckBox) base.findViewById(R.id.check_box);
				itemBody = (RelativeLayout) base.findViewById(R.id.item_body);


			}
		}       
		/**
		 * Points the adapter at another list; after this, edits to the activity's appProcess no
		 * longer reach the rows.
		 */
		void setFilteredList(List<AppDetails> filteredlistList) {
			this.appProc = filteredlistList;	        
		}
	}


	/**
	 * Reads the first line of /proc/meminfo, the MemTotal line, whose second whitespace-separated
	 * field is the size in kB; for example, "MemTotal:  3923000 kB" gives 3923000. Returns -1 if
	 * the file cannot be read.
	 */
	public long getTotalMemory()	{
		long total = -1;
		try	{
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader br = new BufferedReader(fileReader, 8192);    
			String line = br.readLine();
			String[] parts = line.split("\\s+");

			for (String part : parts) {
				Log.i(line, part + "\t");
			}

			total = Integer.valueOf(parts[1]).intValue();
			br.close();
		}
		catch (IOException iOException) {}
		return total;
	}
	/**
	 * Refills mi, then converts total kB and available bytes to MB with truncating division. For
	 * example, 3923000 kB total is 3831 MB and 1610612736 bytes available is 1536 MB, so 2295 MB
	 * shows as used. When getTotalMemory yields -1, the total shows as 0.
	 */
	void getAndShowMemory(ActivityManager.MemoryInfo mi ,ActivityManager activityManager){

		activityManager.getMemoryInfo(mi);

		long toatlmem = Integer.valueOf(getTotalMemory()+ "").intValue()/1024;
		long availmem = Long.valueOf(mi.availMem + "").longValue() / (1024 * 1024);

		Log.i("memry", " mem " + toatlmem   + " avail " + availmem  + " used " + (toatlmem - availmem) );

		TextView totalMemory = (TextView)findViewById(R.id.total_mem_text);
		TextView usedMemory = (TextView)findViewById(R.id.used_mem_text);
		// The same used figure goes to both junktext and used_mem_text.
		junktext.setText((toatlmem - availmem) + " MB"  );
		totalMemory.setText(toatlmem + " MB"   );
		usedMemory.setText((toatlmem - availmem) + "MB"  );
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the memory figures each time the screen comes to the foreground, including the
		// first showing right after onCreate.
		getAndShowMemory(mi ,activityManager);
	}

}
