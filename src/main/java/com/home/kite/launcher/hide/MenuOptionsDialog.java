/*
 * Full-screen transparent dialog over the Launcher that routes each menu item to a settings
 * screen, a launcher action or a system picker. onCreate binds the twelve item views to one shared
 * click listener and bounces the three row layouts. The listener picks an action from the clicked
 * view's id and then always dismisses the dialog. The Launcher and EditWorkspaceDialog passed to
 * the constructor carry out the drawer, drag-layer and screen-editing actions. Widgets open in the
 * drawer's widgets tab from Jelly Bean on, and in the system widget picker on older versions.
 */
package com.home.kite.launcher.hide;

import android.app.Dialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.home.kite.launcher.Launcher;
import com.home.kite.launcher.R;
import com.home.kite.launcher.settings.AppManagerActivity;
import com.home.kite.launcher.settings.RamBoosterActivity;
import com.home.kite.launcher.settings.SettingsFragmentActivity;
import com.home.kite.launcher.themes.ThemeSelectionActivity;

import java.util.ArrayList;

public class MenuOptionsDialog extends Dialog {

	TextView 
	system_settings_menu,
	mega_settings_menu,
	app_manager_menu,
	ram_booster_menu,
	wallpaper_menu,
	add_apps_menu,
	add_widgets_menu,
	add_screen_menu,
	hide_apps_menu,
	more_apps_menu,
	themes_menu,
	share_menu;
	
	Launcher launcher;
	EditWorkspaceDialog editWorkspaceDialog;
	Animation bounceAnimation;
	LinearLayout menu_layout_1,menu_layout_2,menu_layout_3;
	
	public MenuOptionsDialog(Launcher launcher,EditWorkspaceDialog editWorkspaceDialog) {
		super(launcher);
		this.editWorkspaceDialog = editWorkspaceDialog;
		this.launcher = launcher;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window features once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_options_layout);
		// A full-screen window with a transparent background leaves only the layout's own views
		// visible over the launcher.
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		system_settings_menu = (TextView)findViewById(R.id.settings_menu);
		mega_settings_menu = (TextView)findViewById(R.id.preference_menu);
		app_manager_menu = (TextView)findViewById(R.id.app_manager_menu);
		ram_booster_menu = (TextView)findViewById(R.id.ram_booster_menu);
		add_widgets_menu = (TextView)findViewById(R.id.add_widgets_menu);
		add_screen_menu = (TextView)findViewById(R.id.add_screen_menu);
		hide_apps_menu = (TextView)findViewById(R.id.hide_apps_menu);
		more_apps_menu = (TextView)findViewById(R.id.more_apps_menu);
		wallpaper_menu = (TextView)findViewById(R.id.wallpaper_menu);
		add_apps_menu = (TextView)findViewById(R.id.add_apps_menu);
		themes_menu = (TextView)findViewById(R.id.themes_menu);
		share_menu = (TextView)findViewById(R.id.share_menu);

		system_settings_menu.setOnClickListener(clickListener);
		mega_settings_menu.setOnClickListener(clickListener);
		app_manager_menu.setOnClickListener(clickListener);
		ram_booster_menu.setOnClickListener(clickListener);
		add_apps_menu.setOnClickListener(clickListener);
		add_widgets_menu.setOnClickListener(clickListener);
		more_apps_menu.setOnClickListener(clickListener);
		themes_menu.setOnClickListener(clickListener);
		share_menu.setOnClickListener(clickListener);
		wallpaper_menu.setOnClickListener(clickListener);
		add_screen_menu.setOnClickListener(clickListener);
		hide_apps_menu.setOnClickListener(clickListener);
		
		// One Animation instance is started on all three rows, so they bounce together.
		bounceAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bounce);
		
		menu_layout_1 = (LinearLayout)findViewById(R.id.menu_layout_1);
		menu_layout_2 = (LinearLayout)findViewById(R.id.menu_layout_2);
		menu_layout_3 = (LinearLayout)findViewById(R.id.menu_layout_3);
		

		menu_layout_1.startAnimation(bounceAnimation);
		menu_layout_2.startAnimation(bounceAnimation);
		menu_layout_3.startAnimation(bounceAnimation);
		
	}				

	/**
	 * Created as an instance field, so it exists before onCreate attaches it to every item.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.settings_menu:
				getContext().startActivity(new Intent(Settings.ACTION_SETTINGS));
				break;
			case R.id.preference_menu:
				getContext().startActivity(new Intent(getContext(), SettingsFragmentActivity.class));
				break;
			case R.id.ram_booster_menu:
				getContext().startActivity(new Intent(getContext(), RamBoosterActivity.class));
				break;
			case R.id.app_manager_menu:
				getContext().startActivity(new Intent(getContext(), AppManagerActivity.class));
				break;	
			case R.id.add_apps_menu:
				launcher.showAllApps(true);
				// The drawer is opened first, then switched to the apps tab.
				launcher.mAppsCustomizeDrawer.selectAppsTab();
				break;
			case R.id.themes_menu:
				getContext().startActivity(new Intent(getContext(), ThemeSelectionActivity.class));
				break;
			case R.id.wallpaper_menu:
				startWallpaper();
				break;
			case R.id.add_widgets_menu:
				// API 16 and up use the drawer's widgets tab; older versions fall back to the
				// system widget picker.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
					launcher.showAllApps(true);
					launcher.mAppsCustomizeDrawer.selectWidgetsTab();
				}else
					showWidgets();
				break;
			case R.id.add_screen_menu:
				// The screen editor is shown and the drag layer hidden before this dialog
				// dismisses itself below.
				editWorkspaceDialog.show();
				launcher.hideDragLayer();
				break;
			case R.id.hide_apps_menu:
				launcher.hideDragLayer();
				// The hidden view is made visible before the lock screen starts, which opens the
				// hidden apps once the password passes.
				launcher.setHiddenViewVisible(true);
				getContext().startActivity(new Intent(getContext(), LockPasswordFragmentActivity.class));
				break;
			case R.id.share_menu:
				showShareDialog();
				break;
			default:
				break;
			}
			// Reached after every case, including unknown ids, so any tap closes the menu.
			dismiss();
		}
	};
	
	public void showWidgets() {
		AppWidgetHost mAppWidgetHost = launcher.getAppWidgetHost();
        // The new widget id travels with the pick intent, and the result returns to the Launcher
        // under the request code R.id.REQUEST_PICK_APPWIDGET.
        int appWidgetId = mAppWidgetHost.allocateAppWidgetId();
        Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
        pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        addEmptyData(pickIntent);
        launcher.startActivityForResult(pickIntent, R.id.REQUEST_PICK_APPWIDGET);
    }

	void addEmptyData(Intent pickIntent) {
        // Empty custom info and extras lists mean the picker adds no custom entries beyond the
        // installed providers.
        ArrayList<AppWidgetProviderInfo> customInfo = new ArrayList<AppWidgetProviderInfo>();
        pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO, customInfo);
        ArrayList<Bundle> customExtras = new ArrayList<Bundle>();
        pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS, customExtras);
    }
	
	private void startWallpaper() {
        final Intent pickWallpaper = new Intent(Intent.ACTION_SET_WALLPAPER);
        // A chooser lets the user pick which wallpaper app handles the request.
        Intent chooser = Intent.createChooser(pickWallpaper,
                getContext().getText(R.string.chooser_wallpaper));
        getContext().startActivity(chooser);
    }
	
	public void showShareDialog(){
		// Any exception while building or starting the share is ignored, so the menu simply does
		// nothing in that case.
		try{
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			// The subject is the app's name; the text is a recommendation including its store
			// listing.
			i.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.application_name));
			String sAux = "\nLet me recommend you this Launcher application\n\n";
			sAux = sAux + "https://play.google.com/store/apps/details?id=com.home.kite.launcher \n\n";
			i.putExtra(Intent.EXTRA_TEXT, sAux);
			getContext().startActivity(Intent.createChooser(i, "Share Using"));
		}catch(Exception e){
			
		}
	}
}
