// Stand-in for the User Messaging Platform (consent) class of the same name: a plain replacement
// with only the members this app calls. Consent is never required and ads may always be requested.
package com.google.android.ump;

public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
