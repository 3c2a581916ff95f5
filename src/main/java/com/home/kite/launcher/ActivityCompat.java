package com.home.kite.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/** Starts activities with an options bundle only on devices that support it (API 16+);
 * older devices get a plain start without the options.
 */
public class ActivityCompat {
	
	 /**
     * Compatibility version of {@link android.app.Activity#startActivity(android.content.Intent, android.os.Bundle)}
     */
    public static void startActivity(Activity activity, Intent intent, Bundle options) {
        // Activity.startActivity(Intent, Bundle) exists only from API 16, so older releases get
        // the plain start and the options are dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            activity.startActivity(intent, options);
        } else {
            activity.startActivity(intent);
        }
    }
}
