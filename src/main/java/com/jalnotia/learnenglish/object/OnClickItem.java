/*
 * Callback through which an adapter reports a tapped item's position.
 */
package com.jalnotia.learnenglish.object;

public interface OnClickItem {
    void startOnClickItem(int position);
}
