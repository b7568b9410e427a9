/*
 * Stand-in for the StarrySky player library (com.lzx.starrysky), which no registry serves: the
 * player that StarrySky.with() hands out. It keeps the play list, the current index, the repeat
 * mode, the speed and the play state, and hands the sound itself on to android.media.MediaPlayer.
 */
package com.lzx.starrysky.control;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lzx.starrysky.OnPlayProgressListener;
import com.lzx.starrysky.OnPlayerEventListener;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.StarrySky;
import com.lzx.starrysky.manager.PlaybackStage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PlayerControl {
    private static final long PROGRESS_INTERVAL_MS = 1000;

    private final List<SongInfo> playList = new ArrayList<>();
    private final Map<String, OnPlayerEventListener> eventListeners = new LinkedHashMap<>();
    private final MutableLiveData<PlaybackStage> playbackState = new MutableLiveData<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (progressListener != null) {
                progressListener.onPlayProgress(mediaPlayer.getCurrentPosition(), getDuration());
            }
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };
    private OnPlayProgressListener progressListener;
    private RepeatMode repeatMode = new RepeatMode(RepeatMode.REPEAT_MODE_NONE, false);
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private int index = -1;
    private String stage = PlaybackStage.IDLE;
    private float speed = 1f;

    public void updatePlayList(List<SongInfo> songs) {
        playList.clear();
        playList.addAll(songs);
        index = -1;
    }

    public void clearPlayList() {
        playList.clear();
        index = -1;
    }

    /** Makes the song current and prepares it without playing. */
    public void prepareById(String songId) {
        int i = indexOf(songId);
        if (i >= 0) {
            load(i);
        }
    }

    /** Prepares the current song, or the first one. */
    public void prepare() {
        if (!playList.isEmpty()) {
            load(index < 0 ? 0 : index);
        }
    }

    public void playMusicById(String songId) {
        int i = indexOf(songId);
        if (i >= 0) {
            play(i);
        }
    }

    public void pauseMusic() {
        if (isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressTick);
            changeStage(PlaybackStage.PAUSE, null);
        }
    }

    /** Plays the prepared or paused song on; a stopped song must be prepared first. */
    public void restoreMusic() {
        if (prepared && !isPlaying()) {
            start();
        }
    }

    public void stopMusic() {
        handler.removeCallbacks(progressTick);
        if (prepared) {
            mediaPlayer.stop();
            prepared = false;
        }
        if (!PlaybackStage.IDLE.equals(stage)) {
            changeStage(PlaybackStage.IDLE, null);
        }
    }

    public boolean isPlaying() {
        return PlaybackStage.PLAYING.equals(stage);
    }

    public boolean isPaused() {
        return PlaybackStage.PAUSE.equals(stage);
    }

    public boolean isSkipToNextEnabled() {
        return nextIndex(1) >= 0;
    }

    public boolean isSkipToPreviousEnabled() {
        return nextIndex(-1) >= 0;
    }

    public void skipToNext() {
        int i = nextIndex(1);
        if (i >= 0) {
            play(i);
        }
    }

    public void skipToPrevious() {
        int i = nextIndex(-1);
        if (i >= 0) {
            play(i);
        }
    }

    public SongInfo getNowPlayingSongInfo() {
        return index >= 0 && index < playList.size() ? playList.get(index) : null;
    }

    public int getNowPlayingIndex() {
        return index;
    }

    /** The current song's length in milliseconds, 0 when none is prepared. */
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    /** Moves to the position in milliseconds; a paused song plays on when isPlayWhenPaused. */
    public void seekTo(long pos, boolean isPlayWhenPaused) {
        if (prepared) {
            mediaPlayer.seekTo((int) pos);
            if (isPlayWhenPaused && isPaused()) {
                start();
            }
        }
    }

    /** Sets the speed: multiplies it when refer, else takes multiple as the new speed. */
    public void onDerailleur(boolean refer, float multiple) {
        speed = refer ? speed * multiple : multiple;
        if (isPlaying()) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    public float getPlaybackSpeed() {
        return speed;
    }

    /** 100 in order, 200 one song, 300 shuffle; isLoop wraps the list or repeats the song. */
    public void setRepeatMode(int mode, boolean isLoop) {
        repeatMode = new RepeatMode(mode, isLoop);
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setOnPlayProgressListener(OnPlayProgressListener listener, Context context) {
        progressListener = listener;
    }

    public void addPlayerEventListener(OnPlayerEventListener listener, String tag) {
        eventListeners.put(tag, listener);
    }

    public void clearPlayerEventListener() {
        eventListeners.clear();
    }

    public LiveData<PlaybackStage> playbackState() {
        return playbackState;
    }

    /** Stops and frees the MediaPlayer; the listeners are dropped. */
    public void release() {
        stopMusic();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        progressListener = null;
        eventListeners.clear();
    }

    private int indexOf(String songId) {
        for (int i = 0; i < playList.size(); i++) {
            if (playList.get(i).getSongId().equals(songId)) {
                return i;
            }
        }
        return -1;
    }

    /** The song a skip in direction step reaches under the repeat mode, or -1. */
    private int nextIndex(int step) {
        int size = playList.size();
        if (repeatMode.getRepeatMode() == RepeatMode.REPEAT_MODE_SHUFFLE) {
            return size > 1 ? (index + 1 + random.nextInt(size - 1)) % size : -1;
        }
        int i = index + step;
        if (i >= 0 && i < size) {
            return i;
        }
        return repeatMode.isLoop() && size > 0 ? (i + size) % size : -1;
    }

    private void play(int i) {
        if (load(i)) {
            start();
        }
    }

    private boolean load(int i) {
        SongInfo previous = getNowPlayingSongInfo();
        handler.removeCallbacks(progressTick);
        index = i;
        prepared = false;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(mp -> onCompletion());
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                prepared = false;
                changeStage(PlaybackStage.ERROR, "MediaPlayer error " + what + "/" + extra);
                return true;
            });
        } else {
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setDataSource(playList.get(i).getSongUrl());
            mediaPlayer.prepare();
        } catch (Exception e) {
            changeStage(PlaybackStage.ERROR, String.valueOf(e.getMessage()));
            return false;
        }
        prepared = true;
        if (previous != null && previous != playList.get(i)) {
            changeStage(PlaybackStage.SWITCH, null);
        }
        return true;
    }

    private void start() {
        mediaPlayer.start();
        if (speed != 1f) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
        changeStage(PlaybackStage.PLAYING, null);
        handler.postDelayed(progressTick, PROGRESS_INTERVAL_MS);
    }

    /** A song ended: report its end, then go on as the repeat mode says. */
    private void onCompletion() {
        handler.removeCallbacks(progressTick);
        long duration = getDuration();
        if (progressListener != null) {
            progressListener.onPlayProgress(duration, duration);
        }
        changeStage(PlaybackStage.IDLE, null);
        if (repeatMode.getRepeatMode() == RepeatMode.REPEAT_MODE_ONE) {
            if (repeatMode.isLoop()) {
                play(index);
            }
        } else {
            int next = nextIndex(1);
            if (next >= 0) {
                play(next);
            }
        }
    }

    private void changeStage(String newStage, String errorMsg) {
        stage = newStage;
        PlaybackStage playbackStage = new PlaybackStage(newStage, getNowPlayingSongInfo(), errorMsg);
        playbackState.setValue(playbackStage);
        for (OnPlayerEventListener listener : new ArrayList<>(eventListeners.values())) {
            listener.onPlaybackStageChange(playbackStage);
        }
        if (PlaybackStage.PLAYING.equals(newStage) || PlaybackStage.PAUSE.equals(newStage)) {
            StarrySky.openNotification();
        }
    }
}
