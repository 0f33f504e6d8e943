/*
 * Callback receiving the position of an item whose sound should play.
 */
package com.jalnotia.learnenglish.object;

public interface OnClickSoundListener {
    void playSoundSd(int position);
}
