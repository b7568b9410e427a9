/*
 * Stand-in for the StarrySky player library (com.lzx.starrysky), which no registry serves: hears
 * the playing position, in milliseconds, about once a second and when a track ends.
 */
package com.lzx.starrysky;

public interface OnPlayProgressListener {
    void onPlayProgress(long currPos, long duration);
}
