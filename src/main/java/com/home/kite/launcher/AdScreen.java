/*
 * Base activity with helpers that load banner, icon, in-house fullscreen and interstitial ads,
 * using MobileCore interstitials as a fallback or extra ad. The interstitial and the
 * isLoadingInterstitial flag are static, so every instance shares them: the flag is set when a
 * load starts and cleared by InterstitialListener when the ad loads, fails or opens. Callers must
 * run loadAdmobInterstitial before any setAdmobInterstitialListener variant, because each load
 * replaces the shared object. A loaded interstitial is shown only while the app's process is in
 * the foreground, and showing it starts the next load.
 */
package com.home.kite.launcher;

import static com.ironsource.mobilcore.MobileCore.AD_UNIT_SHOW_TRIGGER.APP_START;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.homesdk.iconad.IconAd;
import com.homesdk.interstitial.FullscreenAd;
import com.ironsource.mobilcore.MobileCore;
import com.ironsource.mobilcore.MobileCore.AD_UNITS;
import com.ironsource.mobilcore.MobileCore.LOG_TYPE;

import java.util.List;

public class AdScreen extends FragmentActivity{

	/**
	 * One shared instance; each loadAdmobInterstitial replaces it, and calling a listener setter
	 * before the first load would dereference null.
	 */
	public static InterstitialAd interstitial;
	
	public AdView adView;

	public FullscreenAd fullscreenAd;
	
	public static final String MOBILECORE_ID = "YOUR_MOBILECORE_ID";
	
	public static final String MOBAD_PUBLISHER_ID = "YOUR_PUBLISHER_ID";
	
	/**
	 * True from a load request until the listener reports loaded, failed or opened.
	 */
	protected static boolean isLoadingInterstitial;
	/**
	 * Static, so it reflects whichever instance last resumed or paused.
	 */
	protected static boolean isVisible = false;
	protected boolean isForeground;
	boolean isDestroyed;

	@Override
	public void onResume() {
		super.onResume();
		isVisible = true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}
	
	
	public void loadAdmobBanner(){
		  PublisherAdView adView = (PublisherAdView) this.findViewById(R.id.adViewbanner);
		  // A layout without this view gets no banner and no error.
		  if (adView != null) {
		   PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		   adView.loadAd(adRequest);
		  }
	}

	//Checks whether this app's process is running in the foreground
	private boolean isAppOnForeground(Context context) {
		boolean result = false;
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	    String packageName = context.getPackageName();
	    // A null process list counts as background.
	    if (appProcesses == null) {
	        return false;
	    }
	    for (final RunningAppProcessInfo appProcess : appProcesses) {
	        // Only the process named exactly after the package counts; one named with a suffix
	        // such as ":remote" does not.
	        if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
	            result = true;
	            break;
	        }
	    }
	    return result;
	}
	
	//Method to load custom admob banners
	public void loadAdmobBanner(int width, int height){
		AdSize adSize = new AdSize(width, height);
		  PublisherAdView adView = (PublisherAdView) this.findViewById(R.id.adViewbanner);
		  if (adView != null) {
		   // Replaces the view's ad sizes with this single size, e.g. 320 by 50.
		   adView.setAdSizes(adSize);
		   PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		   adView.loadAd(adRequest);
		  }
	}

	//Method to load google admob ads with a custom ad view id
	public void loadAdmobBanner(int admobid){
		  PublisherAdView adView = (PublisherAdView) this.findViewById(admobid);
		  if (adView != null) {
		   PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		   adView.loadAd(adRequest);
		  }
	}

	//Method to load in-house fullscreen ads
	public void loadInHouseFullscreen(String adtype){
		// Each call replaces the previous fullscreen ad held in the field.
		fullscreenAd = new FullscreenAd(this, MOBAD_PUBLISHER_ID, adtype);
	}
	
	public void loadIconad(int imageviewid){
		 // The created ad object is not kept by this class.
		 new IconAd(this, MOBAD_PUBLISHER_ID, (ImageView) findViewById(imageviewid));
	}

	//Method to load admob interstitial
	public void loadAdmobInterstitial(){
		Log.d("test", "loadAdmobInterstitial()");
		  interstitial = new InterstitialAd(this);
		  interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		  AdRequest adRequest = new AdRequest.Builder()
		      .build();
		  interstitial.loadAd(adRequest);
		  // Set only after the load is requested; cleared in InterstitialListener.
		  isLoadingInterstitial = true;
	}

	//Shows a MobileCore interstitial when the admob interstitial fails to load or is opened
	public void setAdmobInterstitialListenerWithDefaultAd(){

		Log.d("test", "setAdmobInterstitialListenerWithDefaultAd");
		interstitial.setAdListener(new InterstitialListener() {
			public void onAdFailedToLoad(int errorCode) {
				// Calling super first clears the loading flag before the MobileCore ad is shown.
				super.onAdFailedToLoad(errorCode);
				MobileCore.showInterstitial(AdScreen.this, APP_START, null);
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				MobileCore.showInterstitial(AdScreen.this, APP_START, null);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroyed = true;
	}

	//Watches the admob interstitial; set the parameter to true to show a MobileCore interstitial when it fails to load
	public void setAdmobInterstitialListener(final boolean showAdOnFail){
		Log.d("check", "setAdmobInterstitialListener()");
		interstitial.setAdListener(new InterstitialListener() {
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// When false, a failure only clears the loading flag.
				if (showAdOnFail) {
					MobileCore.showInterstitial(AdScreen.this, APP_START, null);
				}
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();

			}
		});
	}

	public void setAdmobInterstitialListener(){
		Log.d("check", "setAdmobInterstitialListener()");
		// Only the inherited behaviour applies: a loaded ad shows in the foreground, and a failure
		// shows nothing.
		interstitial.setAdListener(new InterstitialListener() {
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();

			}
		});
	}

	public void initMobileCore(AD_UNITS adunit){
		// Uses the production log type with the ad units passed in.
		MobileCore.init(this, MOBILECORE_ID, LOG_TYPE.PRODUCTION, adunit);
	}
	
	/**
	 * Shared base for every listener here; each override calls super, so the loading flag is
	 * always cleared.
	 */
	class InterstitialListener extends AdListener{
		@Override
		public void onAdLoaded() {
			super.onAdLoaded();

			// Read once for logging and the MobileCore branch; the first branch checks the
			// foreground state again.
			boolean foreground = isAppOnForeground(AdScreen.this);
			Log.d("check", "App in foreground " + foreground);
			
			// An ad is shown only while the process named exactly like the package is foreground:
			// this one when loaded, else a MobileCore interstitial, whose offers are then refreshed.
			if (interstitial.isLoaded() && isAppOnForeground(AdScreen.this)) {
				interstitial.show();
				// Replaces the shown object with a new one, which gets a listener only if a setter
				// is called again.
				loadAdmobInterstitial();
			} else if (foreground)
			{
				MobileCore.showInterstitial(AdScreen.this, APP_START, null);
				MobileCore.refreshOffers();
			}
			// Cleared after either branch, including when nothing was shown in the background.
			isLoadingInterstitial = false;
		}
		
		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			isLoadingInterstitial = false;
		}
		
		@Override
		public void onAdOpened() {
			super.onAdOpened();
			isLoadingInterstitial = false;
		}
	}
}
