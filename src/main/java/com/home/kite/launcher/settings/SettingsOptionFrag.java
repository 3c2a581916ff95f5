/*
 * Builds the main settings list. Four option rows each replace the activity's content container
 * with a sub-screen fragment and record its index in SettingsFragmentActivity.activeFragment,
 * which the activity's Back handling reads. Two toggle rows, each a layout plus its checkbox
 * sharing one handler, open system screens: one for choosing the home app, one for granting
 * notification access. The checkboxes only mirror that state: onResume reloads both from the
 * system each time the user returns. On first seeing access granted, it broadcasts NLService's
 * list command.
 */
package com.home.kite.launcher.settings;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.home.kite.launcher.NLService;
import com.home.kite.launcher.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsOptionFrag extends Fragment{
    Context mContext;
    RelativeLayout setLauncherLayout, enableNotifLayout;
    TextView appDrawerView, homeScreenView, iconScreenView, indicatorView;
    CheckBox setLauncherCheckBox, setEnableNotifCheckBox;
    /**
     * Starts false in every new instance, and setSettingsMainFragment creates a new one each time,
     * so the refresh broadcast can go out once per instance.
     */
    boolean isNotifEnabled;
    
    /**
     * Handles the four navigation rows; commit only schedules the swap, which runs after this
     * click returns.
     */
    View.OnClickListener optionsclickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            android.app.FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            switch (v.getId()) {
            case R.id.app_drawer:
                AppDrawerSetFrag appDrawerFragment = new AppDrawerSetFrag();
                fragmentTransaction.replace(R.id.content, appDrawerFragment);
                SettingsFragmentActivity.activeFragment = 1;
                fragmentTransaction.commit();
                break;
            case R.id.home_screen:
                HomeScreenSetFrag homeScreenFragment = new HomeScreenSetFrag();
                fragmentTransaction.replace(R.id.content, homeScreenFragment);
                SettingsFragmentActivity.activeFragment = 2;
                fragmentTransaction.commit();
                break;
            case R.id.icon_screen:
                IconSetFrag iconSetFrag = new IconSetFrag();
                fragmentTransaction.replace(R.id.content, iconSetFrag);
                SettingsFragmentActivity.activeFragment = 3;
                fragmentTransaction.commit();
                break;
            case R.id.indicator_screen:
                IndicatorSetFrag indicatorSetFrag = new IndicatorSetFrag();
                fragmentTransaction.replace(R.id.content, indicatorSetFrag);
                SettingsFragmentActivity.activeFragment = 4;
                fragmentTransaction.commit();
            default:
                break;
            }
        }
    };
    
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            
            case R.id.set_as_default:
                // Passes true when another launcher holds the default, which opens home settings
                // on API 21 and later. Otherwise it passes false, which clears this package's
                // preference so the chooser can appear.
                setDefaultLauncher(!isMyLauncherDefault());
                break;
                
            // The checkbox acts like its row, and its own click toggle is overwritten from the
            // real state in onResume.
            case R.id.set_as_default_check_box:
                setDefaultLauncher(!isMyLauncherDefault());
                break;

            case R.id.enable_icon_notification:
                showNotificationAccessActivity();
                break;
                
            case R.id.icon_notification_check_box:
                showNotificationAccessActivity();
                break;
            }

        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params from the layout file are not
        // applied.
        View myView = inflater.inflate(R.layout.settings_layout, null);
        // mContext is taken here and used by the later calls, which therefore need onCreateView to
        // have run first.
        mContext = getActivity();
        setLauncherLayout=(RelativeLayout) myView.findViewById(R.id.set_as_default);
        enableNotifLayout=(RelativeLayout) myView.findViewById(R.id.enable_icon_notification);
        appDrawerView = (TextView) myView.findViewById(R.id.app_drawer);
        homeScreenView = (TextView) myView.findViewById(R.id.home_screen);
        iconScreenView = (TextView) myView.findViewById(R.id.icon_screen);
        indicatorView = (TextView) myView.findViewById(R.id.indicator_screen);
        setLauncherCheckBox=(CheckBox) myView.findViewById(R.id.set_as_default_check_box);
        setEnableNotifCheckBox=(CheckBox) myView.findViewById(R.id.icon_notification_check_box);
        setLauncherLayout.setOnClickListener(clickListener);
        enableNotifLayout.setOnClickListener(clickListener);
        appDrawerView.setOnClickListener(optionsclickListener);
        homeScreenView.setOnClickListener(optionsclickListener);
        iconScreenView.setOnClickListener(optionsclickListener);
        indicatorView.setOnClickListener(optionsclickListener);
        setLauncherCheckBox.setOnClickListener(clickListener);
        setEnableNotifCheckBox.setOnClickListener(clickListener);
        return myView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so the box matches the system after the user comes back from
        // the screens opened by the click handlers.
        setLauncherCheckBox.setChecked(isMyLauncherDefault());
        // Notification listener access exists from API 18; below that, the row is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            boolean notifenable = isNotificationEnable();
            setEnableNotifCheckBox.setChecked(notifenable);
            if (!isNotifEnabled && notifenable) {
                // Send a trigger to the NotificationListener to refresh
                // after having enabled access
                isNotifEnabled = true;
                Intent i = new Intent(NLService.NL_ACTION);
                i.putExtra(NLService.NL_COMMAND, NLService.NL_LIST);
                mContext.sendBroadcast(i);
            }
        } else {
            enableNotifLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Reads the secure setting that lists enabled notification listeners by component name. A
     * substring match on the package name counts any listed component of this package, and a null
     * setting gives false.
     */
    public boolean isNotificationEnable(){
        String list = Settings.Secure.getString(getActivity().getContentResolver(),
                "enabled_notification_listeners");
        if (list != null && list.contains(getActivity().getPackageName())) { return true; }
        return false;
    }
    
    /**
     * On false (this launcher or none is the default), clears this package's own preferred
     * activities, so the HOME intent shows the chooser again. On true another launcher is the
     * default, whose preference an app cannot clear, so from API 21 on the system's home settings
     * open instead. It returns its argument unchanged.
     */
    protected boolean setDefaultLauncher(boolean isChecked) {
        
        if (!isChecked) {
            mContext.getPackageManager().clearPackagePreferredActivities(mContext.getPackageName());
        }
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        if (isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startMain = new Intent(Settings.ACTION_HOME_SETTINGS);
        }
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(startMain);
        return isChecked;
    }
    
    protected void showNotificationAccessActivity() {
        // Opens the system screen where notification access is granted; the outcome is only picked
        // up in onResume.
        Intent intent =new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        startActivity(intent);
    }
    
    /**
     * Return true if this launcher is the default launcher on the device,
     * or if no preferred home activity is set at all.
     */
    private boolean isMyLauncherDefault() {
        // A MAIN plus HOME filter, so only preferred home activities come back; the null package
        // argument below asks across all packages.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);

        List<IntentFilter> filters = new ArrayList<IntentFilter>();
        filters.add(filter);

        final String myPackageName = mContext.getPackageName();
        List<ComponentName> activities = new ArrayList<ComponentName>();
        final PackageManager packageManager = mContext
                .getPackageManager();

        // You can use name of your package here as third argument
        packageManager.getPreferredActivities(filters, activities, null);

        // With no preferred home at all this returns true, so a click passes false and the HOME
        // intent shows the chooser.
        if (activities.size() == 0) {
            return true;
        } else {
            // Any preferred home component from this package counts, whatever its class.
            for (ComponentName activity : activities) {
                if (myPackageName.equals(activity.getPackageName())) {
                    // the default activity is our package
                    return true;
                }
            }
        }

        return false;
    }
}
