/*
 * Hosts the settings screens in one content container and routes Back between them. It opens on
 * the main option list. activeFragment, which SettingsOptionFrag sets when it swaps in a
 * sub-screen, tells onBackPressed whether to close the activity (0) or return to the main list.
 */
package com.home.kite.launcher.settings;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.home.kite.launcher.R;

public class SettingsFragmentActivity extends FragmentActivity {
    //Main area: 0
    //App Drawer : 1
    //Home Screen: 2
    //Icon Screen Settings: 3
    //Indicator Settings: 4
    public static int activeFragment = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_main_layout);
        setSettingsMainFragment();
    }

    @Override
    public void onBackPressed() {
        switch(activeFragment) {
        case(0) :
            finish();
            break;
            default :
                setSettingsMainFragment();
                break;
        }
    }

    public void setSettingsMainFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        SettingsOptionFrag settingsFragment = new SettingsOptionFrag();
        fragmentTransaction.replace(R.id.content, settingsFragment);
        activeFragment = 0;
        fragmentTransaction.commit();
    }
}
