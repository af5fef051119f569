package com.ralnenor.malawi;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Listener tùy chỉnh để xử lý logic khi tải quảng cáo Interstitial.
 * Cần truy cập và cập nhật mInterstitialAd và gọi loadInterstitialAd() của MainActivity
 * cho chu kỳ tải lại (Retry loop).
 */
public class InterstitialLoadListener extends InterstitialAdLoadCallback {
    private final MainActivity mainActivity;

    public InterstitialLoadListener(MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        // Stores the loaded ad so showInterstitialAd can use it. The field stays null until this
        // runs.
        mainActivity.mInterstitialAd = interstitialAd;
        Log.d("MainActivity", "Interstitial Ad loaded successfully");
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        // The reference is cleared so a stale ad is never shown. A new load is tried after 60 s on
        // the main thread.
        mainActivity.mInterstitialAd = null;
        Log.e("MainActivity", "Interstitial Ad failed to load: " + loadAdError.getMessage());
        // NẾU THẤT BẠI: Đặt lịch trì hoãn để thử tải lại
        new Handler(Looper.getMainLooper()).postDelayed(mainActivity::loadInterstitialAd, 60_000L);
    }
}
