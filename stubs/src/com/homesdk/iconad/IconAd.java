// Stand-in for an ad service (homesdk icon ads): no ad is ever served, so the ImageView keeps what it shows.
package com.homesdk.iconad;

import android.content.Context;
import android.widget.ImageView;

public class IconAd {

	public IconAd(Context context, String publisherId, ImageView imageView) {
	}
}
