package com.ralnenor.malawi;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * Lớp AdListener riêng cho cổng thoát ứng dụng (Exit Banner) để xử lý lỗi và logic tải lại qua Handler.
 * Cần truy cập mainActivity.exitAdView và mainActivity.loadExitBannerAd() (đã là package-private).
 */
public class ExitAdListener extends AdListener {
    private final MainActivity mainActivity;

    public ExitAdListener(MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // On failure, the exit banner is hidden and another load is tried 30 s later.
        Log.e("MainActivity", "Exit banner ad failed: " + loadAdError.getMessage() + ", Code: " + loadAdError.getCode());
        mainActivity.exitAdView.setVisibility(View.GONE);
        // Schedule the next load request after 30 seconds
        new Handler(Looper.getMainLooper()).postDelayed(mainActivity::loadExitBannerAd, 30_000L);
    }

    @Override
    public void onAdLoaded() {
        Log.d("MainActivity", "Exit banner ad loaded successfully");
        // The banner is shown again only after an ad actually loads.
        mainActivity.exitAdView.setVisibility(View.VISIBLE);
    }
}
