/*
 * Stand-in for the StarrySky player library (com.lzx.starrysky), which no registry serves: hears
 * each playback stage.
 */
package com.lzx.starrysky;

import com.lzx.starrysky.manager.PlaybackStage;

public interface OnPlayerEventListener {
    void onPlaybackStageChange(PlaybackStage playbackStage);
}
