/*
 * Stand-in for the User Messaging Platform (consent) SDK, which no registry here serves: only what
 * the app calls. Consent is not required here, no form is offered, and ads may be requested.
 */
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
