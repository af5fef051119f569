package com.ralnenor.malawi;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/**
 * Keeps at most one app open ad. It tracks the foreground activity through lifecycle callbacks
 * registered on the Application.
 */
public class AppOpenAdManager implements Application.ActivityLifecycleCallbacks {
    // Instance of AppOpenAd to manage ad state
    public AppOpenAd appOpenAd = null;
    // Timestamp for when the ad was last loaded
    public long loadTime = 0;
    // Timestamp for the last ad load attempt
    public long lastLoadAttemptTime = 0;
    // Application instance for activity lifecycle callbacks
    public final Application application;
    // Ad unit ID for App Open Ads
    public final String adUnitId;
    // Reference to the current activity
    public Activity activity;
    // Ad request object for loading ads
    public final AdRequest adRequest;
    // Flag to track if an ad is currently being shown
    public boolean isShowingAd = false;
    // Callback for dismissing the ad
    public OnAdClosedListener dismissCallback;

    // Listener to handle ad dismissal
    public interface OnAdClosedListener {
        void onDismissed();
    }

    // Constructor to initialize the ad manager and register lifecycle callbacks
    public AppOpenAdManager(Application application, AdRequest adRequest) {

        this.application = application;
        this.adRequest = adRequest;
        adUnitId = application.getString(StringResources.ad_open);
        // The manager stays registered for the life of the application.
        application.registerActivityLifecycleCallbacks(this);
    }

    // Checks if an ad is available and not expired
    public boolean isAdAvailable() {
        // A loaded ad counts as usable for under one hour: 3,600,000 ms after loadTime.
        long dateDifference = (new Date()).getTime() - loadTime;
        long numMilliSecondsPerHour = 3600000;
        return appOpenAd != null && dateDifference < (numMilliSecondsPerHour);
    }

    // Loads an ad if none is available and enough time has passed since the last attempt
    public void loadAd() {
        long now = System.currentTimeMillis();
        // Attempts are throttled to one per 60,000 ms, measured from the last load, failure or
        // dismissal.
        if (!isAdAvailable() && now - lastLoadAttemptTime >= 60000) {
            AppOpenAd.AppOpenAdLoadCallback loadCallback = new AdLoadCallback(this);
            AppOpenAd.load(application, adUnitId, adRequest,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
            return;
        }
        Log.d("OpenAppAdManager", "Ad not loaded: already available or too soon");
    }

    // Displays the ad if available and not already showing
    public void showAd(Activity activity, OnAdClosedListener dismissCallback) {
        // Every early exit still calls dismissCallback, so the caller can always continue its
        // flow.
        if (this.isShowingAd) {
            Log.d("OpenAppAdManager", "Ad not shown: already showing");
            dismissCallback.onDismissed();
            return;
        }
        if (!this.isAdAvailable()) {
            Log.d("OpenAppAdManager", "Ad not shown: no ad available");
            dismissCallback.onDismissed();
            return;
        }
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Log.d("OpenAppAdManager", "Ad not shown: invalid activity state");
            dismissCallback.onDismissed();
            return;
        }

        // The flag is set before show, so a second showAd call during display returns at once.
        this.isShowingAd = true;
        Log.d("OpenAppAdManager", "Showing ad");
        // Set ad playing flag in MainActivity if applicable
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setAnyAdShowing(true);
        }
        this.activity = activity;
        this.dismissCallback = dismissCallback;

        // Configure callback for when the ad is dismissed or fails
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Reset state and notify dismissal callback
                AppOpenAdManager.this.isShowingAd = false;
                // A shown ad can't be reused. Clearing it makes isAdAvailable false until a new
                // load.
                AppOpenAdManager.this.appOpenAd = null;
                // This starts the 60 s throttle, so the next loadAd right after dismissal does
                // nothing.
                AppOpenAdManager.this.lastLoadAttemptTime = System.currentTimeMillis();
                Log.d("OpenAppAdManager", "Ad dismissed");
                // Clear ad playing flag in MainActivity if applicable
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).setAnyAdShowing(false);
                }
                // Uses the callback captured for this show call, not the field, which a later call
                // could replace.
                dismissCallback.onDismissed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Handle failure, reset state, and notify with log message and error code
                AppOpenAdManager.this.isShowingAd = false;
                // Failure resets the same state as dismissal, so the app can't stay stuck in
                // showing mode.
                AppOpenAdManager.this.appOpenAd = null;
                AppOpenAdManager.this.lastLoadAttemptTime = System.currentTimeMillis();
                Log.e("OpenAppAdManager", "Ad failed to show: " + adError.getMessage() + ", code: " + adError.getCode());
                // Clear ad playing flag in MainActivity if applicable
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).setAnyAdShowing(false);
                }
                dismissCallback.onDismissed();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Log when ad is successfully shown
                Log.d("OpenAppAdManager", "Ad shown successfully");
            }
        });
        // The ad shows over the activity passed in, not the one tracked by the lifecycle
        // callbacks.
        appOpenAd.show(activity);
    }

    // Lifecycle callback to update the current activity when resumed
    @Override
    public void onActivityResumed(Activity activity) {
        // Tracks the latest resumed activity, which can replace the one set by showAd.
        this.activity = activity;
    }

    // Empty lifecycle callbacks - only track activity for resume and destroy
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    // Clears the current activity reference when it is destroyed
    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the reference only if it is the destroyed activity, so the manager never holds a
        // finished activity.
        if (this.activity == activity) {
            this.activity = null;
        }
    }
}
