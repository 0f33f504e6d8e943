/*
 * Callback told whether the on-screen keyboard became shown or hidden.
 */
package com.jalnotia.learnenglish.object;

public interface OnKeyboardVisibilityListener {
    void onVisibilityChanged(boolean visible);
}
