// Stand-in for the User Messaging Platform (consent) class of the same name: a plain replacement
// with only the members this app calls. Consent is never required and ads may always be requested.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
