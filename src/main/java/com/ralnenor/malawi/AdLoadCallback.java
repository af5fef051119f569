package com.ralnenor.malawi;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/**
 * Writes load results straight into the manager's public fields.
 */
public class AdLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
    // Reference to the parent AppOpenAdManager
    private final AppOpenAdManager appOpenAdManager;

    // Constructor initializing the AdLoadCallback with a reference to AppOpenAdManager
    public AdLoadCallback(AppOpenAdManager appOpenAdManager) {
        this.appOpenAdManager = appOpenAdManager;
    }

    // Callback invoked when an ad is successfully loaded
    // @param ad The loaded AppOpenAd instance
    @Override
    public void onAdLoaded(AppOpenAd ad) {
        appOpenAdManager.appOpenAd = ad;
        // loadTime starts the one-hour validity window checked by isAdAvailable.
        appOpenAdManager.loadTime = (new Date()).getTime();
        appOpenAdManager.lastLoadAttemptTime = System.currentTimeMillis();
        Log.d("OpenAppAdManager", "Ad loaded successfully");
    }

    // Callback invoked when an ad fails to load
    // @param loadAdError The error details
    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        appOpenAdManager.appOpenAd = null;
        // The attempt time is recorded before the retry is scheduled. After 60,000 ms the
        // difference is at least 60,000, so the throttle lets the retry through.
        appOpenAdManager.lastLoadAttemptTime = System.currentTimeMillis();
        Log.e("OpenAppAdManager", "Ad failed to load: " + loadAdError.getMessage() + ", code: " + loadAdError.getCode());
        // Retry loading after 60 seconds (1 minute)
        new Handler(Looper.getMainLooper()).postDelayed(appOpenAdManager::loadAd, 60000);
    }
}
