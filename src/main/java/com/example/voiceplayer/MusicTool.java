/*
 * Exposes a StarrySky audio player to uni-app JavaScript as a module. JS first loads a song list
 * with initMusicList, then drives playback through the control methods and receives updates
 * through callbacks. All methods reach one shared player through StarrySky.with(), so the list,
 * repeat mode, listeners and notification state persist between calls. getRepeatModelImpl turns
 * the repeat mode into numeric codes 1 to 3, or 0 for unknown, and JS sees those codes from
 * changePlayMode, getRepeatMode and the state listener. Times cross the bridge in whole seconds
 * while the player works in milliseconds.
 */
package com.example.voiceplayer;

import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzx.starrysky.OnPlayProgressListener;
import com.lzx.starrysky.OnPlayerEventListener;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.StarrySky;
import com.lzx.starrysky.control.RepeatMode;
import com.lzx.starrysky.manager.PlaybackStage;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import java.util.ArrayList;
import java.util.List;

public class MusicTool extends UniDestroyableModule {

    private static final String TAG = "MusicTool";

    /**
     * 放入播放歌曲列表，并按歌曲id准备播放
     */
    @UniJSMethod(uiThread = true)
    public void initMusicList(JSONArray array, String songId, UniJSCallback uniJSCallback) {
        // Each JSON entry becomes one SongInfo, in array order. Missing name, id, cover and artist
        // get defaults so none of them is null, while url is passed through unchanged, even when
        // absent.
        List<SongInfo> songInfos = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            JSONObject song = array.getJSONObject(i);
            String name = song.getString("name");
            if (name == null) name = "未定义";
            String id = song.getString("id");
            // A missing id falls back to the entry's index as text, so the third entry without an
            // id gets id "2".
            if (id == null) id = "" + i;
            String url = song.getString("url");
            String songCover = song.getString("songCover");
            if (songCover == null) songCover = "";
            String artist = song.getString("artist");
            if (artist == null) artist = "";
            SongInfo songInfo = new SongInfo();
            songInfo.setSongName(name);
            songInfo.setSongId(id);
            songInfo.setSongUrl(url);
            songInfo.setArtist(artist);
            songInfo.setSongCover(songCover);
            songInfos.add(songInfo);
        }
        // Every new list starts in REPEAT_MODE_ONE with false, the same setting as changePlayMode
        // code 4, so any mode chosen earlier is replaced here.
        StarrySky.with().setRepeatMode(RepeatMode.REPEAT_MODE_ONE,false);
        StarrySky.with().updatePlayList(songInfos);
        //通过歌曲ID准备对应的歌曲
        if (songInfos.size()>0){
            // The song is only prepared, not started. songId is not matched against the list here,
            // and an empty array skips preparing altogether.
            StarrySky.with().prepareById(songId);
        }
        // The callback is optional, and code 1 is reported whenever one is given, even for an
        // empty array.
        if (uniJSCallback!=null){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code",1);
            jsonObject.put("msg","初始化完成");
            uniJSCallback.invoke(jsonObject);
        }
    }

    /**
     * 销毁
     */
    @Override
    public void destroy() {
        // closePlayer runs first, so the notification, playback, list and listeners are cleared
        // while the player is still unreleased.
        closePlayer();
        StarrySky.with().release();
    }

    /**
     * onActivityPause
     */
    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }

    /**
     * onActivityStop
     */
    @Override
    public void onActivityStop() {
        super.onActivityStop();
    }

    /**
     * onActivityResume
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();
        Log.e(TAG, "onActivityResume: ");
        //正在播放时重新打开通知栏
        if (StarrySky.with().isPlaying()) {
            StarrySky.setIsOpenNotification(true);
            StarrySky.openNotification();
        }

    }

    /**
     * onActivityDestroy
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();

    }

    /**
     * 播放指定的歌曲
     */
    @UniJSMethod(uiThread = true)
    public void playIndexMusic(String id) {
        // A null id is ignored. A playing track is stopped before switching, while a paused one is
        // not stopped first.
        if (id == null) return;
        if (StarrySky.with().isPlaying()) {
            StarrySky.with().stopMusic();
        }
        StarrySky.with().playMusicById(id);
    }

    /**
     * 暂停/播放切换
     */
    @UniJSMethod(uiThread = true)
    public void pauseAndPlay() {
        // This is a three-way toggle: playing pauses, paused resumes, and any other state prepares
        // the current song before starting it.
        if (StarrySky.with().isPlaying()) {
            Log.e(TAG, "pauseAndPlay: 暂停");
            StarrySky.with().pauseMusic();
        } else {
            if (StarrySky.with().isPaused()) {
                StarrySky.with().restoreMusic();
                Log.e(TAG, "pauseAndPlay: restoreMusic");
            } else {
                // This branch covers neither playing nor paused, for example after stopPlay. The
                // current song is prepared first so that restoreMusic has something to start.
                StarrySky.with().prepare();
                StarrySky.with().restoreMusic();
                Log.e(TAG, "pauseAndPlay: prepare");
            }
        }
    }

    /**
     * 停止播放
     */
    @UniJSMethod(uiThread = true)
    public void stopPlay() {
        Log.e(TAG, "pauseAndPlay: 停止播放");
        StarrySky.with().stopMusic();

    }

    /**
     * 恢复播放
     */
    @UniJSMethod(uiThread = true)
    public void resume() {
        // There is no state check here; the call goes straight to the player whatever state it is
        // in.
        StarrySky.with().restoreMusic();
    }

    /**
     * 播放上一首
     */
    @UniJSMethod(uiThread = true)
    public void playPre() {
        Log.e(TAG, "pauseAndPlay: 上一首");
        // The player decides whether a previous track exists. When it reports none, the user gets
        // a short toast on the SDK instance context instead of a skip.
        if (StarrySky.with().isSkipToPreviousEnabled()) {
            StarrySky.with().skipToPrevious();
        } else {
            Toast.makeText(mWXSDKInstance.getContext(), "没有上一首", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 播放下一首
     */
    @UniJSMethod(uiThread = true)
    public void playNext() {
        Log.e(TAG, "pauseAndPlay: 下一首");
        // This mirrors playPre: the skip happens only when the player allows it, otherwise a toast
        // is shown.
        if (StarrySky.with().isSkipToNextEnabled()) {
            StarrySky.with().skipToNext();
        } else {
            Toast.makeText(mWXSDKInstance.getContext(), "没有下一首", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 改变播放模式：1 顺序播放，2 单曲循环，3 随机播放，4 单曲播放
     */
    @UniJSMethod(uiThread = true)
    public void changePlayMode(int mode, UniJSCallback jsCallback) {
        // playMode starts with the label for code 2 because code 2 is the only result below that
        // never overwrites it.
        String playMode = "单曲播放";
        // Codes 2 and 4 both select REPEAT_MODE_ONE and differ only in the boolean. Any other code
        // leaves the mode untouched and just reports the current one.
        switch (mode) {
            case 1:
                Log.e(TAG, ": 顺序播放");
                StarrySky.with().setRepeatMode(RepeatMode.REPEAT_MODE_NONE,false);
                break;
            case 2:
                Log.e(TAG, ": 单曲循环");
                StarrySky.with().setRepeatMode(RepeatMode.REPEAT_MODE_ONE,true);

                break;
            case 3:
                Log.e(TAG, ": 随机播放");
                StarrySky.with().setRepeatMode(RepeatMode.REPEAT_MODE_SHUFFLE,true);
                break;
            case 4:
                Log.e(TAG, "单曲播放");
                StarrySky.with().setRepeatMode(RepeatMode.REPEAT_MODE_ONE,false);
                break;
            default:
        }
        // The reply is read back from the player rather than taken from mode. So both 2 and 4 come
        // back as code 2 with the same label, and an unknown request such as 7 returns whatever
        // mode was already set.
        int repeatModelImpl = getRepeatModelImpl();
        if (repeatModelImpl == 1) {
            playMode = "顺序播放";
        } else if (repeatModelImpl == 3) {
            playMode = "随机播放";
        } else if (repeatModelImpl != 2) {
            playMode = "";
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("msg", playMode);
        jsonObject.put("code", repeatModelImpl);
        // Unlike initMusicList, this method needs a callback, because jsCallback is invoked here
        // without a null check.
        jsCallback.invoke(jsonObject);
    }

    /**
     * 获取当前播放的信息
     */
    @UniJSMethod(uiThread = true)
    public void getNowPlayingInfo(UniJSCallback jsCallback) {
        // Details are returned only while the player reports playing, so a paused track is
        // answered with code 0 like an idle player.
        if (StarrySky.with().isPlaying()) {
            SongInfo nowPlayingSongInfo = StarrySky.with().getNowPlayingSongInfo();
            String name = nowPlayingSongInfo.getSongName();
            Log.e(TAG, "getNowPlayingInfo: name----" + name);
            String songId = nowPlayingSongInfo.getSongId();
            String artist = nowPlayingSongInfo.getArtist();
            String songCover = nowPlayingSongInfo.getSongCover();
            int index = StarrySky.with().getNowPlayingIndex();
            // Duration is turned from milliseconds into whole seconds by truncating division, so
            // 185900 becomes 185.
            int duration = (int) (StarrySky.with().getDuration() / 1000);
            JSONObject jsonObjectTop = new JSONObject();
            jsonObjectTop.put("code", 1);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", name);
            jsonObject.put("playIndex", index);
            jsonObject.put("songId", songId);
            jsonObject.put("artist", artist);
            jsonObject.put("songCover", songCover);
            jsonObject.put("duration", duration);
            jsonObjectTop.put("data", jsonObject);
            if (jsCallback != null) {
                jsCallback.invoke(jsonObjectTop);
            }
        } else {
            JSONObject resultObj = new JSONObject();
            resultObj.put("code", 0);
            resultObj.put("msg", "当前处于空闲状态");
            if (jsCallback != null) {
                jsCallback.invoke(resultObj);
            }
        }
    }

    /**
     * 是否正在播放
     */
    @UniJSMethod(uiThread = false)
    public boolean isPlaying() {
        // The methods with uiThread false return their value directly to JS instead of going
        // through a callback.
        return StarrySky.with().isPlaying();
    }

    /**
     * 获取播放模式
     */
    @UniJSMethod(uiThread = false)
    public int getRepeatMode() {
        // This returns the 0 to 3 code from getRepeatModelImpl, not the library's own repeat
        // constant.
        return getRepeatModelImpl();
    }

    /**
     * 获取播放速度
     */
    @UniJSMethod(uiThread = false)
    public float getPlaybackSpeed(){
        return StarrySky.with().getPlaybackSpeed();
    }

    /**
     * 实时监听播放进度
     */
    @UniJSMethod(uiThread = true)
    public void onPlayProgressListener(UniJSCallback jsCallback) {
        // The progress listener is bound to the SDK instance context. Each tick is sent through
        // invokeAndKeepAlive, so the same callback can be called many times.
        StarrySky.with().setOnPlayProgressListener(new OnPlayProgressListener() {
            @Override
            public void onPlayProgress(long currPos, long duration) {
                // Once the position reaches the duration, an end marker with -1 values and state
                // pause is sent first. The normal playing update still follows in the same tick.
                if (currPos >= duration) {
                    Log.e(TAG, "onPlayProgress: 播放完了一首了------------");
                    JSONObject jsObject = new JSONObject();
                    jsObject.put("currPos", -1);
                    jsObject.put("duration", -1);
                    jsObject.put("state", "pause");
                    jsCallback.invokeAndKeepAlive(jsObject);
                }
                if (jsCallback != null) {
                    JSONObject jsObject = new JSONObject();
                    jsObject.put("state", "playing");
                    // Positions are sent in whole seconds: 61500 and 200000 ms arrive as 61 and
                    // 200.
                    jsObject.put("currPos", currPos / 1000);
                    jsObject.put("duration", duration / 1000);
                    jsCallback.invokeAndKeepAlive(jsObject);
                }
            }
        }, mWXSDKInstance.getContext());
        // Stage changes go through the same callback. PLAYING sends the marker currPos -9 with no
        // duration, while PAUSE and IDLE both send state pause.
        StarrySky.with().addPlayerEventListener(new OnPlayerEventListener() {
            @Override
            public void onPlaybackStageChange(PlaybackStage playbackStage) {
                if (playbackStage.getStage().equals("PLAYING")) {
                    JSONObject jsObject = new JSONObject();
                    jsObject.put("currPos", -9);
                    jsObject.put("state", "playing");
                    jsCallback.invokeAndKeepAlive(jsObject);
                } else if (playbackStage.getStage().equals("PAUSE")) {
                    if (jsCallback != null) {
                        JSONObject jsObject = new JSONObject();
                        jsObject.put("state", "pause");
                        jsCallback.invokeAndKeepAlive(jsObject);
                    }
                } else if (playbackStage.getStage().equals("IDLE")) {
                    if (jsCallback != null) {
                        JSONObject jsObject = new JSONObject();
                        jsObject.put("state", "pause");
                        jsCallback.invokeAndKeepAlive(jsObject);
                    }
                }
            }
        }, "lam");

    }

    /**
     * 销毁播放器
     */
    @UniJSMethod(uiThread = true)
    public void closePlayer() {
        // The order is notification closed, playback stopped, list cleared, event listeners
        // removed. Because the list is empty afterwards, initMusicList must run again before any
        // playback.
        Log.e(TAG, "closePlayer: 关闭播放器");
        StarrySky.closeNotification();
        StarrySky.with().stopMusic();
        StarrySky.with().clearPlayList();
        StarrySky.with().clearPlayerEventListener();
    }

    /**
     * 监听播放状态
     */
    @UniJSMethod(uiThread = true)
    public void onPlayStateListen(UniJSCallback jsCallback) {
        // The stage LiveData is observed with the SDK context cast to LifecycleOwner. That context
        // must implement LifecycleOwner or the cast throws, and the observation follows that
        // owner's lifecycle.
        StarrySky.with().playbackState().observe((LifecycleOwner) mWXSDKInstance.getContext(), new Observer<PlaybackStage>() {
            @Override
            public void onChanged(PlaybackStage stage) {
                // PLAYING, SWITCH, PAUSE and IDLE all send the same data block and differ only in
                // state. That block holds the name, speed, mode code, index, id, artist, cover and
                // duration in seconds.
                if (stage.getStage().equals("PLAYING")) {
                    JSONObject jsObject = new JSONObject();
                    jsObject.put("state", "playing");
                    float playbackSpeed = StarrySky.with().getPlaybackSpeed();
                    // The 0 to 3 mode code is widened to float here, so "model" is stored as a
                    // float value rather than an int.
                    float repeatModelImpl = getRepeatModelImpl();
                    // The song fields are read from the stage itself, while index and duration
                    // come from the player.
                    SongInfo info = stage.getSongInfo();
                    String name = info.getSongName();
                    String songId = info.getSongId();
                    String artist = info.getArtist();
                    String songCover = info.getSongCover();
                    int index = StarrySky.with().getNowPlayingIndex();
                    int duration = (int) (StarrySky.with().getDuration() / 1000);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", name);
                    jsonObject.put("speed", playbackSpeed);
                    jsonObject.put("model", repeatModelImpl);
                    jsonObject.put("playIndex", index);
                    jsonObject.put("songId", songId);
                    jsonObject.put("artist", artist);
                    jsonObject.put("songCover", songCover);
                    jsonObject.put("duration", duration);
                    jsObject.put("data", jsonObject);
                    if (jsCallback != null) {
                        jsCallback.invokeAndKeepAlive(jsObject);
                    }
                } else if ("SWITCH".equals(stage.getStage())){
                    //当播放器切换的时候会调用
                    JSONObject jsObject = new JSONObject();
                    jsObject.put("state", "switch");
                    float playbackSpeed = StarrySky.with().getPlaybackSpeed();
                    float repeatModelImpl = getRepeatModelImpl();
                    SongInfo info = stage.getSongInfo();
                    String name = info.getSongName();
                    String songId = info.getSongId();
                    String artist = info.getArtist();
                    String songCover = info.getSongCover();
                    int index = StarrySky.with().getNowPlayingIndex();
                    int duration = (int) (StarrySky.with().getDuration() / 1000);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", name);
                    jsonObject.put("speed", playbackSpeed);
                    jsonObject.put("model", repeatModelImpl);
                    jsonObject.put("playIndex", index);
                    jsonObject.put("songId", songId);
                    jsonObject.put("artist", artist);
                    jsonObject.put("songCover", songCover);
                    jsonObject.put("duration", duration);
                    jsObject.put("data", jsonObject);
                    if (jsCallback != null) {
                        jsCallback.invokeAndKeepAlive(jsObject);
                    }
                } else if (stage.getStage().equals("PAUSE")) {
                    Log.e(TAG, "onChanged: 暂停");
                    JSONObject jsObject = new JSONObject();
                    jsObject.put("state", "pause");
                    float playbackSpeed = StarrySky.with().getPlaybackSpeed();
                    float repeatModelImpl = getRepeatModelImpl();
                    SongInfo info = stage.getSongInfo();
                    String name = info.getSongName();
                    String songId = info.getSongId();
                    String artist = info.getArtist();
                    String songCover = info.getSongCover();
                    int index = StarrySky.with().getNowPlayingIndex();
                    int duration = (int) (StarrySky.with().getDuration() / 1000);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", name);
                    jsonObject.put("speed", playbackSpeed);
                    jsonObject.put("model", repeatModelImpl);
                    jsonObject.put("playIndex", index);
                    jsonObject.put("songId", songId);
                    jsonObject.put("artist", artist);
                    jsonObject.put("songCover", songCover);
                    jsonObject.put("duration", duration);
                    jsObject.put("data", jsonObject);
                    if (jsCallback != null) {
                        jsCallback.invokeAndKeepAlive(jsObject);
                    }
                } else if (stage.getStage().equals("IDLE")) {
                    Log.e(TAG, "onChanged: 播完一首了");
                    // In single-song mode the total length is only logged. The data block below is
                    // sent either way, with state pause.
                    if (getRepeatModelImpl() == 2) {
                        long duration = StarrySky.with().getDuration();
                        Log.e(TAG, "onChanged: " + (duration / 1000));
                    }
                    JSONObject jsObject = new JSONObject();
                    jsObject.put("state", "pause");
                    float playbackSpeed = StarrySky.with().getPlaybackSpeed();
                    float repeatModelImpl = getRepeatModelImpl();
                    SongInfo info = stage.getSongInfo();
                    String name = info.getSongName();
                    String songId = info.getSongId();
                    String artist = info.getArtist();
                    String songCover = info.getSongCover();
                    int index = StarrySky.with().getNowPlayingIndex();
                    int duration = (int) (StarrySky.with().getDuration() / 1000);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", name);
                    jsonObject.put("speed", playbackSpeed);
                    jsonObject.put("model", repeatModelImpl);
                    jsonObject.put("playIndex", index);
                    jsonObject.put("songId", songId);
                    jsonObject.put("artist", artist);
                    jsonObject.put("songCover", songCover);
                    jsonObject.put("duration", duration);
                    jsObject.put("data", jsonObject);
                    if (jsCallback != null) {
                        jsCallback.invokeAndKeepAlive(jsObject);
                    }
                } else if ("ERROR".equals(stage.getStage())) {
                    // An error sends only the state and the library's message, with no song data.
                    JSONObject jsObject = new JSONObject();
                    jsObject.put("state", "error");
                    jsObject.put("msg", stage.getErrorMsg());
                    if (jsCallback != null) {
                        jsCallback.invokeAndKeepAlive(jsObject);
                    }
                }
            }
        });
    }

    /**
     * 跳转到指定位置进行播放
     */
    @UniJSMethod(uiThread = true)
    public void seekBar(int position) {
        // The position comes in seconds and is scaled to milliseconds, so 90 becomes 90000. The
        // int product overflows above 2147483 seconds.
        StarrySky.with().seekTo(position * 1000, true);
    }

    /**
     * 修改播放倍数
     */
    @UniJSMethod(uiThread = true)
    public void setPlaybackSpeed(float speed) {
        // The speed is handed to the player with no range check; getPlaybackSpeed reads back the
        // value the player holds.
        StarrySky.with().onDerailleur(false, speed);
    }

    /**
     * 获取播放模式：1 顺序播放，2 单曲，3 随机播放，0 未知
     */
    private int getRepeatModelImpl() {
        // The library's repeat mode maps to JS codes as NONE to 1, ONE to 2, SHUFFLE to 3, and
        // anything else to 0. The boolean set with REPEAT_MODE_ONE is not read here, so codes 2
        // and 4 look the same.
        switch (StarrySky.with().getRepeatMode().getRepeatMode()) {
            case RepeatMode.REPEAT_MODE_NONE:
                return 1;
            case RepeatMode.REPEAT_MODE_ONE:
                return 2;
            case RepeatMode.REPEAT_MODE_SHUFFLE:
                return 3;
        }
        return 0;
    }



}
