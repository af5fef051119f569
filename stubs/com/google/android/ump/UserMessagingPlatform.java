/*
 * Stand-in for the User Messaging Platform (consent) SDK, which no registry here serves: only what
 * the app calls. Consent is not required here, no form is offered, and ads may be requested.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private UserMessagingPlatform() {}

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation() {
            @Override
            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                    OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
                // Always succeeds, and onFailure is never called, while the SDK reports a failed
                // update there.
                post(onSuccess::onConsentInfoUpdateSuccess);
            }

            @Override
            public boolean isConsentFormAvailable() {
                return false;
            }

            @Override
            public int getConsentStatus() {
                return ConsentStatus.NOT_REQUIRED;
            }

            @Override
            public boolean canRequestAds() {
                return true;
            }
        };
    }

    /** The form loads at once, and showing it closes it at once. */
    public static void loadConsentForm(Context context, ConsentForm.OnConsentFormLoadSuccessListener onSuccess,
            ConsentForm.OnConsentFormLoadFailureListener onFailure) {
        post(() -> onSuccess.onConsentFormLoadSuccess((activity, onDismissed) -> post(() -> onDismissed.onConsentFormDismissed(null))));
    }
}
