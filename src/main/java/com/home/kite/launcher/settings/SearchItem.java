/*
 * Pairs a title string with an Intent in a plain public-field holder.
 */
package com.home.kite.launcher.settings;

import android.content.Intent;

public class SearchItem {
    public String title;
    public Intent intent;

    public SearchItem(String t, Intent i) {
        title = t;
        intent = i;
    }
}
