/*
 * Lists the user-installed apps that have a launcher activity, with icon, label, install date and
 * code size, and lets the user sort, search, check, back up and uninstall them. onCreate wires the
 * views and starts GetApplicationList, which queries launcher activities in the background and
 * asks the package manager, through reflection, for each package's size. Each finished entry goes
 * through publishProgress to the UI thread, where it is appended to applist. The activity's
 * applist and the adapter's list start as one object; searchList points the adapter at a filtered
 * copy, while backup_app and uninstall_app read the checked flags from applist. Uninstalls go
 * through the system delete screen, and the requested packages are held in uninstallappList until
 * onResume checks which ones are gone.
 */
package com.home.kite.launcher.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.home.kite.launcher.R;
import com.home.kite.launcher.themes.CustomImageView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class AppManagerActivity extends Activity{

	Context mContext;
	String TAG = "AppManagerActivity";
	
	
	/**
	 * Folder that receives the APK copies from both backup paths, built from the external storage
	 * root when the activity object is created.
	 */
	public final String DEFAULT_STORAGE_LOCATION = Environment.getExternalStorageDirectory().toString() + "/KiteAppManager";
	
	EditText searchbox;
	RelativeLayout seachlayout;
	Dialog confirmdialog;
	ListView applistview;
	ImageView search;
	RelativeLayout upperheader;
	
	int width;
	int height;
	ImageView searchbtn;
	ImageView backButton;
	Button sortbysize;
	Button sortbyname;
	Button sortbydate;
	Button uninstall;
	Button backup;
	TextView appcount;
	TextView totalappsize;
	
	/**
	 * The light color marks the active sort button and the dark color the other two;
	 * GetApplicationList starts with the name button lit.
	 */
	int darkColor; 
	int lightColor; 
	
	/**
	 * Full list of loaded apps, filled on the UI thread by GetApplicationList.onProgressUpdate.
	 * Backup and uninstall loop over this list rather than the adapter's, so a checked app hidden
	 * by a search is still acted on.
	 */
	ArrayList<ApplicationDetails> applist = new ArrayList<>();
	/**
	 * Apps whose delete screen was started; onResume checks each one again and then clears the
	 * list.
	 */
	ArrayList<ApplicationDetails> uninstallappList = new ArrayList<>();
	
	/**
	 * True while the search bar replaces the header, so a back press closes the bar instead of the
	 * activity.
	 */
	boolean searchVisible = false;
	UninstallAdapter applistadapter;

	PackageManager packageManager;
	ProgressBar progressbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragement_uninstall);
		
		mContext = this;
		packageManager = getPackageManager();
		
		width = this.getResources().getDisplayMetrics().widthPixels;
		height = this.getResources().getDisplayMetrics().heightPixels;
		
		searchbox = (EditText) findViewById(R.id.searchbox);
		search = (ImageView) findViewById(R.id.search);
		seachlayout = (RelativeLayout) findViewById(R.id.searchlayout);
		upperheader = (RelativeLayout) findViewById(R.id.upperheader);
		applistview = (ListView) findViewById(R.id.applist);
		progressbar = (ProgressBar) findViewById(R.id.pb);
		searchbtn = (ImageView) findViewById(R.id.searchbtn);
		backButton = (ImageView) findViewById(R.id.backButton);
		sortbysize = (Button) findViewById(R.id.size);
		backup = (Button) findViewById(R.id.backup);
		uninstall = (Button) findViewById(R.id.uninstall);
		sortbydate = (Button) findViewById(R.id.date);
		sortbyname = (Button) findViewById(R.id.name);
		appcount = (TextView) findViewById(R.id.appcount);
		totalappsize = (TextView) findViewById(R.id.totalappsize);
		
		backButton.setOnClickListener(buttonClickListener);
		search.setOnClickListener(buttonClickListener);
		searchbtn.setOnClickListener(buttonClickListener);
		sortbysize.setOnClickListener(buttonClickListener);
		sortbyname.setOnClickListener(buttonClickListener);
		sortbydate.setOnClickListener(buttonClickListener);
		uninstall.setOnClickListener(buttonClickListener);
		backup.setOnClickListener(buttonClickListener);
		
		lightColor = getResources().getColor(R.color.app_manager_light_color);
		darkColor = getResources().getColor(R.color.app_manager_dark_color);
	
		
	
		// The adapter gets the same applist object, so entries added later by GetApplicationList
		// show up after notifyDataSetChanged without any copying.
		applistadapter = new UninstallAdapter(mContext,applist);
		applistview.setAdapter(applistadapter);
	
		// From Honeycomb on, execute() runs tasks one at a time on a serial executor; the thread
		// pool lets this load run alongside other tasks such as a backup.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			new GetApplicationList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			new GetApplicationList().execute();
		}
		
		// Every text change filters again from the full applist, so deleting characters widens the
		// result again.
		searchbox.addTextChangedListener(new TextWatcher(){
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				searchList(s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	/**
	 * One listener serves every header button and tells them apart by view id.
	 */
	View.OnClickListener buttonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			
			switch (v.getId())
			{
				case R.id.backButton:
					
					finish();
					break;
					
				case R.id.search:
					
					upperheader.setVisibility(View.INVISIBLE);
					seachlayout.setVisibility(View.VISIBLE);
					searchVisible = true;
					break;
					
				case R.id.searchbtn:
					
					// The search text is not cleared here, so the adapter keeps whatever list the
					// last search gave it.
					upperheader.setVisibility(View.VISIBLE);
					seachlayout.setVisibility(View.INVISIBLE);
					searchVisible = false;
					
					break;
					
				case R.id.size:
					
					
					sortbysize.setBackgroundColor(lightColor);
					sortbyname.setBackgroundColor(darkColor);
					sortbydate.setBackgroundColor(darkColor);
					
					// Sorts the adapter's list in place. Until a search runs this is applist
					// itself, so the new order also applies to the backup and uninstall loops;
					// after a search only the filtered list is reordered.
					Collections.sort(applistadapter.getAppList(),ApplicationDetails.AppSizeDescendComparator);
					
					applistadapter.notifyDataSetChanged();
					
					break;
					
				case R.id.name:
					
					sortbysize.setBackgroundColor(darkColor);
					sortbyname.setBackgroundColor(lightColor);
					sortbydate.setBackgroundColor(darkColor);
					
					Collections.sort(applistadapter.getAppList(),ApplicationDetails.AppNameAscendComparator);
					applistadapter.notifyDataSetChanged();
				
					break;
					
				case R.id.date:
					
					sortbysize.setBackgroundColor(darkColor);
					sortbyname.setBackgroundColor(darkColor);
					sortbydate.setBackgroundColor(lightColor);
					
					Collections.sort(applistadapter.getAppList(),ApplicationDetails.AppDateAscendComparator);
					applistadapter.notifyDataSetChanged();
					
					break;
				case R.id.uninstall:
					
					uninstall_app();
					break;
				case R.id.backup:
					
					backup_app();
					break;
				
			}
		}
	};

	@SuppressLint("DefaultLocale")
	public void searchList(CharSequence s)
	{
		// Both the query and each label are lower-cased, so the match ignores case. An empty query
		// is contained in every label, so clearing the box lists every app again.
		String searchString = s.toString().toLowerCase();
		
		// A fresh list on each call, so applist itself is never shrunk by a search.
		ArrayList<ApplicationDetails> searchapplist = new ArrayList<ApplicationDetails>();

		for (int i = 0; i < applist.size(); i++)
		{
			ApplicationDetails appdetails = applist.get(i);
			String appname = appdetails.getAppName().toLowerCase();
			
			if (appname.contains(searchString))
			{
				searchapplist.add(appdetails);
			}
			
			// The adapter gets the same list object on each pass, so after the last pass it shows
			// every match. With an empty applist the loop body never runs and the adapter keeps
			// its current list.
			applistadapter.setApplist(searchapplist);
			applistadapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed()
	{
		if (searchVisible == true)
		{
			upperheader.setVisibility(View.VISIBLE);
			seachlayout.setVisibility(View.INVISIBLE);
			searchVisible = false;
		}
		else
		{
			finish();
		}
	}

	/**
	 * Copies the APK of every checked app into DEFAULT_STORAGE_LOCATION on a worker thread, behind
	 * a dialog that cannot be dismissed by back or outside taps. Its one button cancels while the
	 * copy runs and closes the dialog once the result is shown.
	 */
	public void backup_app() 
	{
		AsyncTask<Void, String, Void> asyncTask = new AsyncTask<Void, String, Void>() {

			Dialog backupDialog; 
			TextView backupHeading; 
			TextView backupBody; 
			TextView backupButton; 
			SmoothProgressBar backupProgressbar;
			
			// CANCEL and OK are both the label and the tag of the single dialog button; the click
			// listener tells the two phases apart by comparing the tag with these same String
			// objects.
			String CANCEL = "cancel";
			String OK = "ok";
			// Counts apps whose copy threw an exception; onPostExecute chooses its heading and
			// message from it.
			int failed = 0;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				
				// Built in onPreExecute, on the UI thread, so the dialog exists before
				// doInBackground publishes any progress.
				backupDialog = new Dialog(mContext);
				
				backupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				backupDialog.setContentView(R.layout.backup_dialog);
				backupDialog.setCancelable(false);
				
				backupHeading = (TextView) backupDialog.findViewById(R.id.backup_heading);
				backupBody = (TextView) backupDialog.findViewById(R.id.backup_body);
				backupButton = (TextView) backupDialog.findViewById(R.id.backup_button);
				backupProgressbar = (SmoothProgressBar) backupDialog.findViewById(R.id.backupProgressbar);
				
				backupHeading.setText("Creating Backup");
				backupButton.setText(CANCEL);
				backupButton.setTag(CANCEL);
				backupProgressbar.setVisibility(View.VISIBLE);
				
				backupButton.setOnClickListener(clickListener);
				
				backupDialog.show();
				
			}

			View.OnClickListener clickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					// While copying, the tag is CANCEL. cancel(true) makes AsyncTask call
					// onCancelled instead of onPostExecute, so the done message is never shown for
					// a cancelled run.
					if(v.getTag() == CANCEL)
					{
						backupDialog.dismiss();
						cancel(true);
					}
					
					if(v.getTag() == OK)
					{
						backupDialog.dismiss();
					}
					
				}
			};
			
			
			@Override
			protected Void doInBackground(Void... v) {
				
				
				// Loops over the full applist, so a checked app that the current search hides is
				// also backed up.
				for (int i = 0; i < applist.size(); i++) 
				{
					ApplicationDetails appdetails = applist.get(i);

					if (appdetails.isChecked()) 
					{
						Log.d("checkBoxState", "checkBoxState " + i);
						File apkFile = new File(appdetails.getApkFile());

						try
						{
							// The file name is label, underscore, package; for example "Notes"
							// from com.example.notes becomes Notes_com.example.notes.apk.
							String file_name = appdetails.getAppName()+"_"+ appdetails.getPackageName();
	
							// Hands the name to onProgressUpdate on the UI thread, where it fills
							// the dialog body while this app copies.
							publishProgress(file_name);
							
							File backupFolder = new File(DEFAULT_STORAGE_LOCATION);
							
							// mkdirs returns false when the folder already exists, and its result
							// is not checked; if the folder cannot be made, opening the output
							// stream throws and the app counts as failed.
							backupFolder.mkdirs();
							
						    File backupFile = new File(backupFolder.getPath() + "/" + file_name + ".apk");
						    // createNewFile leaves an existing file alone, but FileOutputStream
						    // then truncates it, so backing up the same app again overwrites the
						    // earlier copy.
						    backupFile.createNewFile();
						    
					  
						    // try-with-resources closes both streams even when a read or write
						    // throws.
						    try (InputStream in = new FileInputStream(apkFile); OutputStream out = new FileOutputStream(backupFile))
						    {
						    	byte[] buf = new byte[1024];
	
						    	int len;
	
						    	// read returns -1 at end of file, which ends the loop; a 2500-byte
						    	// APK is written as 1024, 1024 and 452 bytes.
						    	while ((len = in.read(buf)) > 0)
						    	{
						    		out.write(buf, 0, len);
						    	}
						    }
	
						    // Only a copied app is unchecked; a failed one stays checked for the next backup.
						    appdetails.setChecked(false);
					   } 
						catch (FileNotFoundException e) 
						{
							Log.w("FileNotFoundException", e.getMessage());
							failed++;
						} 
						catch (IOException e) 
						{
							Log.w("IOException", e.getMessage());
							failed++;
						}
					}
				}

				return null;
			}
			
			@Override
			protected void onProgressUpdate(String... values)
			{
				super.onProgressUpdate(values);
				
				// values[0] is the file name passed to publishProgress.
				backupBody.setText(values[0]);
			}

			@Override
			protected void onPostExecute(Void result) 
			{
				super.onPostExecute(result);
				
				// Redraws the rows so that apps unchecked by the copy lose their highlight.
				applistadapter.notifyDataSetChanged();
				
				// With two failed copies, for example, the heading is "Backup Failed" and the body
				// begins "2 app(s) could not be copied to:".
				backupHeading.setText(failed == 0 ? "Backup Done" : "Backup Failed");
				backupBody.setText((failed == 0 ? "Backup Created at: \n " : failed + " app(s) could not be copied to: \n ")+ DEFAULT_STORAGE_LOCATION);
				
				backupProgressbar.setVisibility(View.INVISIBLE);
				// From here on the button's tag is OK, so the next click only closes the dialog.
				backupButton.setText(OK);
				backupButton.setTag(OK);
			}

		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			asyncTask.execute();

	}

	/**
	 * Starts one system delete request for each checked, still installed app in applist, and
	 * records those apps in uninstallappList so onResume can tell which were actually removed.
	 */
	public void uninstall_app() 
	{
		// Cleared first so onResume only looks at the requests from this round.
		uninstallappList.clear();
		
		for (int i = 0; i < applist.size(); i++)
		{
			ApplicationDetails appdetails = applist.get(i);

			if (appdetails.isChecked()) 
			{
				Log.d("checkBoxState", "checkBoxState " + i);

				
				if(isPackageInstalled(appdetails.getPackageName(), this) == true)
				{
					uninstallappList.add(appdetails);			
					// ACTION_DELETE reads the package to remove from a package: URI.
					Uri packageURI = Uri.parse("package:"+appdetails.getPackageName());
				
					Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
					startActivity(intent);
				}
				else
				{
					Toast.makeText(mContext, appdetails.getAppName()+" already uninstalled",Toast.LENGTH_SHORT).show();
				}
				
				applistadapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which
	 * becomes false.
	 */
	private boolean isPackageInstalled(String packagename, Context context) {
		boolean installed;
		try {
			packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
	
	/**
	 * Binds one list of ApplicationDetails to rows; setApplist can swap the list. The checked
	 * state lives on each ApplicationDetails, so it survives row recycling and list swaps.
	 */
	public class UninstallAdapter extends BaseAdapter {

		Context context;
		ArrayList<ApplicationDetails> applist;

		int itmSelectColor;
		int whiteColor;
			
		/**
		 * Position of the row last long-pressed; the confirm dialog's backup and uninstall actions
		 * read the adapter's list at this index.
		 */
		int unstall_position = 0;

		public UninstallAdapter(Context context,ArrayList<ApplicationDetails> applist) {
			this.context = context;
			this.applist = applist;

			whiteColor = getResources().getColor(R.color.white_color);
			itmSelectColor = getResources().getColor(R.color.item_select_color);
		}

		/**
		 * Returns the live list, not a copy; callers sort it and remove from it directly.
		 */
		public List<ApplicationDetails> getAppList() {
			return applist;
		}

		/**
		 * Only swaps the reference; the caller has to call notifyDataSetChanged to redraw.
		 */
		public void setApplist(ArrayList<ApplicationDetails> applist) {
			this.applist = applist;
		}

		@Override
		public int getCount() {
			return applist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convert_view, ViewGroup parent) {
			View itemView = convert_view;
			ViewHolder holder = null;

			// A row is inflated only when no recycled view is offered; the holder kept in the
			// view's tag spares findViewById on reuse.
			if (convert_view == null) {
				itemView = getLayoutInflater().inflate(R.layout.uninstall_item,
						parent, false);
				holder = new ViewHolder(itemView);
				itemView.setTag(holder);
			} else {
				holder = (ViewHolder) convert_view.getTag();
			}

			final ApplicationDetails item = applist.get(position);

			// Day, month and four-digit year, each padded with zeros, separated by slashes.
			DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

			String installeddate = dateFormat.format(item.getDate());
			holder.sorttext.setText(installeddate);
			// Set on every bind, because a recycled row still carries the checkbox state of the
			// item it showed before.
			holder.checkbox.setChecked(item.isChecked());
			
			String size = humanReadableByteCount(item.getAppSize(), false);
			
			holder.size.setText(size);
			holder.appicon.setImageDrawable(item.getAppIcon());
			holder.name.setText(item.getAppName());

			if (item.isChecked()) {
				holder.itemBody.setBackgroundColor(itmSelectColor);
			} else {
				holder.itemBody.setBackgroundColor(whiteColor);
			}

			// A final copy so the anonymous listeners can capture it; the listeners are replaced
			// on each bind, so a recycled row acts on its current item.
			final ViewHolder holder1 = holder;

			holder.checkbox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The CheckBox has already toggled itself when onClick runs, so its new state
					// is copied into the item.
					boolean isChecked = holder1.checkbox.isChecked();

					item.setChecked(isChecked);

					if (item.isChecked()) {
						holder1.itemBody.setBackgroundColor(itmSelectColor);
					} else {
						holder1.itemBody.setBackgroundColor(whiteColor);
					}
				}
			});

			holder.itemBody.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The checkbox is set to the inverse of the item's flag and then the flag is
					// flipped, so the two stay equal.
					holder1.checkbox.setChecked(!item.isChecked());
					item.setChecked(!item.isChecked());

					if (item.isChecked()) {
						holder1.itemBody.setBackgroundColor(itmSelectColor);

					} else {
						holder1.itemBody.setBackgroundColor(whiteColor);

					}
				}
			});

			holder.itemBody.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					// Only an installed package gets the confirm dialog; unstall_position is
					// recorded first because the dialog's buttons read it.
					if(isPackageInstalled(applist.get(position).getPackageName(), mContext)  == true)
					{
						unstall_position = position;
						showOnClickDialog(item);
					}
					else
					{
						Toast.makeText(mContext, applist.get(position).getAppName()+" already uninstalled",Toast.LENGTH_SHORT).show();
						// The row is dropped right away, from the shown list and the full one,
						// because the package is no longer installed, so there is nothing left to
						// back up or uninstall.
						applist.remove(position);
						AppManagerActivity.this.applist.remove(item);
						applistadapter.notifyDataSetChanged();
					}
				
					return true;
				}
			});
			
			
			return itemView;
		}

		/**
		 * Shows icon, label, version, install date and size of one app in a dialog sized by
		 * setDialogProperties; its backup and uninstall buttons are handled by
		 * dialogClickListener.
		 */
		public void showOnClickDialog(ApplicationDetails item) 
		{
			Log.d("confirmdialog", "confirmdialog");
			confirmdialog = new Dialog(mContext);
			confirmdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			confirmdialog.setContentView(R.layout.confirm_dialog);
			
			setDialogProperties(confirmdialog);
			
			confirmdialog.show();
			
			TextView version = (TextView) confirmdialog.findViewById(R.id.version);
			TextView date = (TextView) confirmdialog.findViewById(R.id.date);
			TextView appsize = (TextView) confirmdialog.findViewById(R.id.appsize);
			TextView backup = (TextView) confirmdialog.findViewById(R.id.backup);
			TextView uninstall = (TextView) confirmdialog
					.findViewById(R.id.uninstall);
			ImageView appicon = (ImageView) confirmdialog.findViewById(R.id.appicon);
			TextView appname = (TextView) confirmdialog.findViewById(R.id.appname);

			DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
			String installeddate = dateFormat.format(item.getDate());

			appicon.setImageDrawable(item.getAppIcon());
			appname.setText(item.getAppName());

			// If the package lookup fails, vs stays null and the concatenation shows the text
			// null.
			String vs = null;
			try 
			{
				PackageInfo pi = packageManager.getPackageInfo(item.getPackageName(), 0);
				vs = pi.versionName;
			} 
			catch (PackageManager.NameNotFoundException e)
			{

			}

			long size = item.getAppSize();
				
			String s = humanReadableByteCount(size, false);
			
			version.setText("Version: " + vs);
			date.setText("Date: " + installeddate);
			appsize.setText("Size: " + s);
			
			backup.setOnClickListener(dialogClickListener);
			uninstall.setOnClickListener(dialogClickListener);
		}
		
		View.OnClickListener dialogClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				switch(v.getId())
				{
					case R.id.backup:
						
						// Read on the UI thread and kept final so the background task can capture
						// the item.
						final ApplicationDetails backupdetails = applist.get(unstall_position);
						// The copy runs off the UI thread, as in backup_app(), so a large APK does not freeze the
						// screen. The result is toasted when it is done.
						AsyncTask<Void, Void, String> backupTask = new AsyncTask<Void, Void, String>() {
							@Override
							protected String doInBackground(Void... v) {
								File apkFile = new File(backupdetails.getApkFile());

								try
								{
									// Named label_package.apk like backup_app(), so backups of different apps do
									// not overwrite each other.
									String file_name = backupdetails.getAppName()+"_"+ backupdetails.getPackageName();
	
									File backupFolder = new File(DEFAULT_STORAGE_LOCATION);
									
									backupFolder.mkdirs();
									
								    File backupFile = new File(backupFolder.getPath() + "/" + file_name + ".apk");
								    backupFile.createNewFile();
								    
								    try (InputStream in = new FileInputStream(apkFile); OutputStream out = new FileOutputStream(backupFile))
								    {
								    	byte[] buf = new byte[1024];
	
								    	int len;
	
								    	while ((len = in.read(buf)) > 0)
								    	{
								    		out.write(buf, 0, len);
								    	}
								    }
								    
								    System.out.println("File copied.");
								    // The returned string is shown as a toast by onPostExecute.
								    return "Copied SuccessFully";
							   } 
								catch (FileNotFoundException ex) 
								{
									System.out.println(ex.getMessage() + " in the specified directory.");
								} 
								catch (IOException e) 
								{
									System.out.println(e.getMessage());
								}
								return "Backup Failed";
							}

							@Override
							protected void onPostExecute(String result) {
								Toast.makeText(mContext,result,Toast.LENGTH_LONG).show();
							}
						};
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
							backupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						else
							backupTask.execute();
						
						// The dialog closes at once; the copy goes on in the background and its
						// toast reports the result.
						confirmdialog.dismiss();
					break;
					
					case R.id.uninstall:
						
						ApplicationDetails appdetails = applist.get(unstall_position);
						// The list is reset to this one app, so onResume checks only this request.
						uninstallappList.clear();
						uninstallappList.add(appdetails);
						
						Uri packageURI = Uri.parse("package:"+appdetails.getPackageName());
						
						Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
						startActivity(intent);
						
						applistadapter.notifyDataSetChanged();
						
						confirmdialog.dismiss();
						break;
						
				}
			}
		};

		/**
		 * Caches the row's child views; the icon width is fixed at a fifth of the screen width,
		 * for example 216 px on a 1080 px display.
		 */
		class ViewHolder {

			private ViewHolder(View base) {
				
				appicon = (CustomImageView) base.findViewById(R.id.appicon);
				name = (TextView) base.findViewById(R.id.appname);
				size = (TextView) base.findViewById(R.id.appsize);
				checkbox = (CheckBox) base.findViewById(R.id.checkbox);
				sorttext = (TextView) base.findViewById(R.id.sorttext);
				itemBody = (RelativeLayout) base.findViewById(R.id.item_body);
				appicon.setMinimumWidth(width/5);
				appicon.setMaxWidth(width/5);
				
			}

			CustomImageView appicon;
			TextView name;
			TextView size;
			TextView sorttext;
			RelativeLayout itemBody;

			CheckBox checkbox;
		}
	}
	
	/*
	 * Populate the {@Code applist} array with 
	 * all the user installed apps in the phone
	 */
	public class GetApplicationList extends AsyncTask<Void, ApplicationDetails, Void>
	{
		/**
		 * Running sum of app sizes, added to in onProgressUpdate and shown as the Occupied total.
		 */
		long totalSize = 0;
		List<ResolveInfo> installedlist;
		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the worker starts, so no stale entries remain. The name
			// button is lit because getInstalledAppList sorts activities by label, though entries
			// are appended in the order their size callbacks arrive.
			applist.clear();
			progressbar.setVisibility(View.VISIBLE);
			
			sortbysize.setBackgroundColor(darkColor);
			sortbyname.setBackgroundColor(lightColor);
			sortbydate.setBackgroundColor(darkColor);
			
		}

		@Override
		protected Void doInBackground(Void... v) 
		{	
			Log.d("apkfiles", "AppManagerActivity doInBackground ");
			installedlist = getInstalledAppList();
			HashSet<String> listed = new HashSet<String>();
			
			for(ResolveInfo pinfo:installedlist)
			{
				final ApplicationInfo appInfo = pinfo.activityInfo.applicationInfo;
				
				// Only apps without FLAG_SYSTEM are listed. A preinstalled app that has since been
				// updated still carries FLAG_SYSTEM and is therefore skipped. An app with several
				// launcher activities is listed once.
				if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && listed.add(appInfo.packageName)) //set only for user apps
				{
					// getPackageSizeInfo is looked up by reflection at runtime; any reflection
					// failure is printed and that app is left out of the list.
					try 
					{
						/*
						 * method to retrieve the size of
						 * every user installed application
						 */
							Method getPackageSizeInfo = packageManager.getClass().getMethod(		               
							    "getPackageSizeInfo", String.class, IPackageStatsObserver.class);
									getPackageSizeInfo.invoke(packageManager, appInfo.packageName, 		               
									    new IPackageStatsObserver.Stub() 
										{							                
											@Override							               
											public void onGetStatsCompleted( PackageStats pStats, boolean succeeded) throws RemoteException {                
												// On a failed query the size is 0; only codeSize is
												// counted, not data or cache.
												long appsize = succeeded ? pStats.codeSize : 0;
												
												// Stays null if the package cannot be found any
												// more.
												Date installedate = null;
												try {
													PackageInfo packInfo = packageManager.getPackageInfo(appInfo.packageName, 0);
													long installtime = packInfo.firstInstallTime;
													installedate = new Date(installtime);
												} catch (PackageManager.NameNotFoundException e) {
													e.printStackTrace();
												}
												
												
												ApplicationDetails appdetail = new ApplicationDetails(appInfo.loadLabel(packageManager).toString(), appInfo.publicSourceDir,appInfo.loadIcon(packageManager), installedate,appInfo.packageName,appsize);
												// Nothing in doInBackground waits for these
												// callbacks; each entry reaches the UI thread only
												// through publishProgress.
												publishProgress(appdetail);
												
											}          
									    });
					
						
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						} 
						  catch (IllegalArgumentException e) {
							e.printStackTrace();
						} 
						catch (IllegalAccessException e) {
							e.printStackTrace();
						} 
						catch (InvocationTargetException e) {
							e.printStackTrace();
						}
				}			
			}
			
		
		return null;
	}

		@Override
		protected void onProgressUpdate(ApplicationDetails... values) {
			// Each call carries exactly one entry, the one passed to publishProgress.
			applist.add(values[0]);	
			appcount.setText("Apps:"+applist.size());
	
			totalSize += values[0].getAppSize();

			String s = humanReadableByteCount(totalSize, false);
			
			totalappsize.setText("Occupied:"+s);
			
			applistadapter.notifyDataSetChanged();
			
			// Hidden as soon as the first entry arrives, since the list is no longer empty.
			progressbar.setVisibility(View.INVISIBLE);	
			
			
		
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
		
			
		}
	}
	
	
	/**
	 * Called after setContentView and before show in showOnClickDialog.
	 */
	public void setDialogProperties(Dialog dialog)
	{	
		int windowWidth = this.getResources().getDisplayMetrics().widthPixels;
		
		// The window background is transparent, so only the layout's own background shows. The
		// width is four fifths of the screen, for example 864 px on a 1080 px wide display.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(windowWidth*4/5, ViewGroup.LayoutParams.WRAP_CONTENT);

		
	}

	/**
	 * Runs again on returning from the system delete screen. An app that is gone is removed from
	 * applist and from the adapter's list, which may be a filtered copy; when both are one object
	 * the second remove finds nothing. An app still installed is just unchecked.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();

		Log.d(TAG, "onResume called");
		
			for(int i = 0; i< uninstallappList.size(); i++)
			{
				ApplicationDetails appdetails = uninstallappList.get(i);
				
				if(isPackageInstalled(appdetails.getPackageName(), mContext) == false)
				{
					applist.remove(appdetails);
					applistadapter.getAppList().remove(appdetails);
					applistadapter.notifyDataSetChanged();
				}
				else
				{
					appdetails.setChecked(false);
					applistadapter.notifyDataSetChanged();
				}
			}
			
			uninstallappList.clear();
	}
	
	/**
	 * Orders launcher activities by lower-cased label; loadLabel runs on every comparison, so
	 * labels are loaded many times during one sort.
	 */
	public Comparator<ResolveInfo> ResolveAppNameComparator = new Comparator<ResolveInfo>() {
		
		@Override
		@SuppressLint("DefaultLocale")
		public int compare(ResolveInfo app1, ResolveInfo app2) 
		{
		
			String appName1 = app1.activityInfo.loadLabel(packageManager).toString().toLowerCase();
			String appName2 = app2.activityInfo.loadLabel(packageManager).toString().toLowerCase();
		
			return appName1.compareTo(appName2);
		}
	};
	
	   /**
     * Retrieves the launcher activities of the installed applications,
     * sorted by label
     * 
     * @return This method return ArrayList<ResolveInfo> object consisted of
     *         launcher activities of installed applications
     * 
     */
    public ArrayList<ResolveInfo> getInstalledAppList()
    {
        // ACTION_MAIN with CATEGORY_LAUNCHER matches the activities shown in launchers, so an app
        // without such an activity is never listed.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolves = packageManager.queryIntentActivities(
                intent, 0);

        Collections.sort(resolves, ResolveAppNameComparator);

        return (ArrayList<ResolveInfo>) resolves;
    }
    
    /**
     * With si false the unit is 1024. exp is the whole part of log(bytes)/log(unit): 1536000 bytes
     * gives 2.04, so exp is 2, the prefix is M and 1536000/1048576 = 1.46 prints as 1.5 MB. Values
     * below the unit, such as 512, print as 512 B. String.format uses the default locale, so the
     * decimal separator may be a comma.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes+ " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        // Index exp-1 maps exp 1 to K (k for SI), 2 to M and so on up to E.
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + "";
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
}
