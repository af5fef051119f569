/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final Context context;
    private final NativeAd.OnNativeAdLoadedListener listener;

    private AdLoader(Context context, NativeAd.OnNativeAdLoadedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Delivers one blank native ad; a failed load reaches no one, as the app sets no AdListener. */
    public void loadAd(AdRequest adRequest) {
        StandIn.answer(context, () -> listener.onNativeAdLoaded(new NativeAd()), error -> {});
    }

    public static class Builder {
        private final Context context;
        private NativeAd.OnNativeAdLoadedListener listener;

        /**
         * Ignores the ad unit id, which the SDK loads ads by.
         */
        public Builder(Context context, String adUnitId) {
            this.context = context;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(context, listener);
        }
    }
}
