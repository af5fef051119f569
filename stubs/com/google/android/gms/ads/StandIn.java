/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;
import java.util.function.Supplier;

/** Answers loads and shows on the main looper, after the call that asked has returned. */
public final class StandIn {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private StandIn() {}

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A blank ad loads with a connected network; without one the load fails with a network error. */
    public static void answer(Context context, Runnable loaded, Consumer<LoadAdError> failed) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        post(() -> {
            NetworkInfo network = manager.getActiveNetworkInfo();
            if (network != null && network.isConnected()) {
                loaded.run();
            } else {
                failed.accept(new LoadAdError(ERROR_CODE_NETWORK_ERROR, "Network Error"));
            }
        });
    }

    /** The ad is shown and closed at once; the callback is the one set when the answer runs. */
    public static void show(Supplier<FullScreenContentCallback> callback) {
        post(() -> {
            FullScreenContentCallback current = callback.get();
            if (current != null) {
                current.onAdShowedFullScreenContent();
                current.onAdDismissedFullScreenContent();
            }
        });
    }
}
