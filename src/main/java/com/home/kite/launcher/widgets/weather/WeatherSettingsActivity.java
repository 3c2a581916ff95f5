/*
 * Shows and edits the weather widget's saved unit, text color and font, and opens
 * CityFinderActivity to change the location. Each choice is written straight to default shared
 * preferences with commit. setValues re-reads those preferences into the summary views on create
 * and on every resume, so a location picked in the city finder shows on return. KiteWeather reads
 * the same keys when an instance is built, so the widget picks up new settings the next time a new
 * instance refreshes it.
 */
package com.home.kite.launcher.widgets.weather;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chiralcode.colorpicker.ColorPickerDialog;
import com.home.kite.launcher.GetThemeResourses;
import com.home.kite.launcher.R;
import com.home.kite.launcher.settings.FontFileAdapter;

public class WeatherSettingsActivity extends Activity {

	RelativeLayout locationLayout;
	RelativeLayout tempUnitLayout;
	RelativeLayout tempColorLayout;
	RelativeLayout tempFontLayout;

	
	/**
	 * Font index as stored under TEMP_TEXT_FONT: 0 is the theme font, and n selects
	 * font_files[n-1] and font_names[n].
	 */
	int currentfont = 0;
	
	TextView currentlocationView;
	TextView currentTempUnitView;
	ImageView currentTempColorView;
	TextView currentTempFontView;
	
	/**
	 * Mirrors the saved text color and seeds the color picker; like the preference read, it
	 * defaults to white.
	 */
	int currentColor = Color.WHITE;
	
	Button doneButton;
	SharedPreferences prefs;
	String[] fontnames;
	/**
	 * Parallel arrays: unitNames[i] is shown to the user, and unitValues[i] is what gets saved
	 * under TEMP_UNIT.
	 */
	CharSequence[] unitNames;
	CharSequence[] unitValues;
	String[] fontfiles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_settings_layout);

		doneButton = (Button) findViewById(R.id.done_button);
		
		currentlocationView = (TextView) findViewById(R.id.current_location);
		currentTempUnitView = (TextView) findViewById(R.id.current_temp_unit);
		currentTempColorView = (ImageView) findViewById(R.id.current_temp_color);
		currentTempFontView = (TextView) findViewById(R.id.current_temp_font);
		
		locationLayout = (RelativeLayout) findViewById(R.id.locationView);
		tempUnitLayout = (RelativeLayout) findViewById(R.id.tempUnitView);
		tempColorLayout = (RelativeLayout) findViewById(R.id.tempColorView);
		tempFontLayout = (RelativeLayout) findViewById(R.id.tempFontView);

		unitNames = getResources().getStringArray(
				R.array.unit_names);
		unitValues = getResources().getStringArray(
				R.array.unit_values);
		
		locationLayout.setOnClickListener(onClickListener);
		tempUnitLayout.setOnClickListener(onClickListener);
		tempColorLayout.setOnClickListener(onClickListener);
		tempFontLayout.setOnClickListener(onClickListener);
		
		doneButton.setOnClickListener(onClickListener);
		
		setValues();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setValues();
	}
	
	public void setValues(){
		
		prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		
		fontnames = getResources().getStringArray(R.array.font_names);
		fontfiles = getResources().getStringArray(R.array.font_files);
		
		// With nothing saved this reads ", " because both parts default to empty.
		String location = prefs
				.getString(KiteWeather.TEMP_CITY, "")
				+ ", "
				+ prefs.getString(KiteWeather.TEMP_COUNTRY, "");

		
		String unit = prefs.getString(KiteWeather.TEMP_UNIT, KiteWeather.TEMP_DEFAULT_UNIT);
		// Falls back to position 0 when the saved unit matches no value; if several match, the
		// last one wins.
		int pos = 0;
		for(int i=0;i<unitValues.length;i++){
			
			if(unit.equals(unitValues[i]))
			{	pos = i; }
				
		}
         
		currentColor = prefs.getInt(
				KiteWeather.TEMP_TEXT_COLOR, Color.WHITE);
	
		currentlocationView.setText(location);
		currentTempUnitView.setText(unitNames[pos]);
		currentTempColorView.setBackgroundColor(currentColor);
		
		currentfont = prefs.getInt(KiteWeather.TEMP_TEXT_FONT, 0);
		currentTempFontView.setText(fontnames[currentfont]);
		
		// A saved index above 0 loads font_files[index-1]; at 0 the view keeps the typeface it
		// already has.
		if(currentfont>0)
			currentTempFontView.setTypeface(Typeface.createFromAsset(getAssets(), fontfiles[currentfont-1]));
		
		
	}

	/**
	 * One listener serves all four rows and the done button, dispatched on view id; any other id
	 * is ignored.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.done_button:
				
				finish();
				
				break;

			case R.id.locationView:
				
				startActivity(new Intent(getApplicationContext(),
						CityFinderActivity.class));

				break;

			case R.id.tempUnitView:

				onCreateDialogSingleChoice();

				break;
			case R.id.tempFontView:

				showFontDialog();
				break;

			case R.id.tempColorView:
				
				showColorPickerDialog();
				break;

			default:
				break;
			}

		}
	};


	
	/**
	 * Preselects the saved unit the same way setValues does. Picking an item saves its value
	 * synchronously, refreshes the summaries and closes the dialog; Cancel closes it without
	 * saving.
	 */
	public void onCreateDialogSingleChoice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		String unit = prefs.getString(KiteWeather.TEMP_UNIT, KiteWeather.TEMP_DEFAULT_UNIT);
		int pos = 0;
		for(int i=0;i<unitValues.length;i++){
			
			if(unit.equals(unitValues[i]))
			{
				pos = i; }
				
		}

		builder.setTitle(getResources().getString(R.string.pref_unit_title))

		.setSingleChoiceItems(unitNames, pos, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				prefs.edit().putString(KiteWeather.TEMP_UNIT, unitValues[which].toString()).commit();
				setValues();
				dialog.dismiss();
			}

		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}
	
	
	/**
	 * The chosen color is saved at once and shown in the swatch, and later opens of the picker
	 * start from it.
	 */
	private void showColorPickerDialog() {
		int initialColor = currentColor;
		ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this,
														initialColor,
														new ColorPickerDialog.OnColorSelectedListener() {
			
			@Override
			public void onColorSelected(int color) {
				
				prefs.edit().putInt(
						KiteWeather.TEMP_TEXT_COLOR, color)
				.commit();
				
				currentColor = color;
				currentTempColorView.setBackgroundColor(currentColor);
			}
		});
		
		colorPickerDialog.show();
	}
	
	
	    /**
	     * Lists the fonts with the current index highlighted; a tap updates the highlight, the
	     * preview and the saved index together, then closes the dialog.
	     */
	    public void showFontDialog() {
	        final Dialog dialog = new Dialog(this);
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialog.setContentView(R.layout.effect_list_dialog);
	        setDialogProperties(dialog);

	        TextView heading = (TextView) dialog.findViewById(R.id.dialog_heading);
	        heading.setText("Choose Font Style");


	        ListView fileListView = (ListView) dialog.findViewById(R.id.backup_file_List);
	        

	        final FontFileAdapter adapter = new FontFileAdapter(this, currentfont);
	        fileListView.setAdapter(adapter);

	        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> t_adapter, View v, int position, long id) {

	                currentfont = position;
	                adapter.setSelectedItem(currentfont);

	                currentTempFontView.setText(fontnames[position]);
	                
	                // Positions above 0 map to fontfiles[position-1]; 0 is the theme font.
	                if(position>0)
		        		currentTempFontView.setTypeface(Typeface.createFromAsset(getAssets(), fontfiles[position-1]));
	                else
	                	currentTempFontView.setTypeface(GetThemeResourses.getTypeface("widget_font", WeatherSettingsActivity.this));

	                prefs.edit().putInt(KiteWeather.TEMP_TEXT_FONT, currentfont).commit();

	                dialog.dismiss();
	            }
	        });


	        dialog.show();
	    }


	    /**
	     * Sizes the dialog to 60% of the screen on each side, so 1080×1920 gives 648×1152.
	     * The window background is made fully transparent.
	     */
	    public void setDialogProperties(Dialog dialog){
	        // The sizes come from the display metrics when the dialog opens, so they follow the
	        // orientation at that moment.
	        int window_width = getResources().getDisplayMetrics().widthPixels;
	        int window_height = getResources().getDisplayMetrics().heightPixels;

	        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	        dialog.getWindow().setLayout((int)(window_width * 0.6),(int)(window_height * 0.6));
	    }

	


}
