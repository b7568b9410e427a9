/*
 * Drives the player module the way the host page does, by passing call strings to HostExample, and
 * checks each effect three ways: the JSON answers the host keeps in order, the StarrySky player's
 * own state, and Robolectric shadows of notifications, toasts, running tasks and started
 * activities. Every test gets a host started fresh in setUp, and most then load LIST, choosing the
 * song to prepare by its id or its index. The answers list only grows, so tests read its newest
 * entry through last or clear it before a stretch they want to inspect on its own.
 */
package com.example.voiceplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.alibaba.fastjson.JSONObject;
import com.lzx.starrysky.StarrySky;

import io.dcloud.HostExample;
import io.dcloud.PandoraEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The player module's JS methods, run through the host example as the host calls them. */
@RunWith(RobolectricTestRunner.class)
public class MusicToolTest {
    /**
     * The %s slot takes the song to prepare, as an id or as an index; the middle entry carries
     * only a url, so it has neither id nor name, which lets the tests see the module's default
     * name and an id lookup that matches nothing.
     */
    private static final String LIST = "MusicTool.initMusicList([{\"id\":\"a\",\"name\":\"A\",\"url\":\"u/a\"},"
            + "{\"url\":\"u/b\"},{\"id\":\"c\",\"name\":\"C\",\"url\":\"u/c\"}], \"%s\")";

    private HostExample host;

    /**
     * Runs before each test, so every call string below goes to a host that has already started.
     */
    @Before
    public void setUp() {
        host = new HostExample().start();
    }

    /**
     * Newest recorded answer cast to JSONObject; call it only after some call has answered, since
     * the index is size minus one.
     */
    private JSONObject last() {
        return (JSONObject) host.answers.get(host.answers.size() - 1);
    }

    /**
     * Returns the first posted notification or null, so the close checks can assert that the
     * player notification was removed.
     */
    private Notification notification() {
        List<Notification> all = shadowOf((NotificationManager) host.application
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * Delivers a notification action through the host as a press would; the tests pass the four
     * button actions plus tap, which opens the page.
     */
    private void press(String action) throws Exception {
        host.call("Notification.press(\"" + action + "\")");
    }

    @Test
    public void appStartConfiguresCacheFolderAndNotification() throws Exception {
        // The cache folder exists straight after host start, before any list is loaded, so
        // creating it is part of app start.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "fumian").isDirectory());
        host.call(String.format(LIST, "a"));
        host.call("MusicTool.playIndexMusic(\"a\")");
        List<String> actions = new ArrayList<>();
        // Unwraps each button's PendingIntent to its saved Intent so the action strings can be
        // compared in button order.
        for (Notification.Action action : notification().actions) {
            actions.add(shadowOf(action.actionIntent).getSavedIntent().getAction());
        }
        assertEquals(java.util.Arrays.asList("backAction", "playOrPauseAction", "nextAction", "closeAction"), actions);
    }

    @Test
    public void appNameMapsTopTaskPackageToCacheFolder() {
        ActivityManager am = (ActivityManager) host.application.getSystemService(Context.ACTIVITY_SERVICE);
        // Each pair is a top-activity package and the folder InitSdk.getAppName must return for
        // it, trailing slash included; an unrecognised package yields fumianDefault/.
        String[][] cases = {{"cn.valriria.app.sleep.test2", "sleepSandbox/"}, {"cn.valriria.app.sleep.test", "forSleep/"},
            {"cn.com.fenbevia.app.sleep", "fumian/"}, {"io.dcloud.jueliao", "jueliao/"}, {"other", "fumianDefault/"}};
        for (String[] c : cases) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(c[0], "Main");
            // The shadow then reports this single task as the only one running, replacing the
            // previous case.
            shadowOf(am).setTasks(Collections.singletonList(task));
            assertEquals(c[1], InitSdk.getAppName(host.application));
        }
        // Clears the tasks to check the answer when no top activity can be read at all.
        shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        assertEquals("fumianDefault/", InitSdk.getAppName(host.application)); // the app's own package
    }

    @Test
    public void initMusicListNamesSongsAndPreparesTheGivenOne() throws Exception {
        // Index 1 selects the middle song, the one without id or name; code 1 is the accepted
        // answer.
        host.call(String.format(LIST, "1"));
        assertEquals(1, last().getIntValue("code"));
        assertEquals(1, StarrySky.with().getNowPlayingIndex());
        assertEquals("未定义", StarrySky.with().getNowPlayingSongInfo().getSongName());
        // The song is prepared but not started, and its duration already equals the host's fixed
        // song length SONG_MS.
        assertFalse(StarrySky.with().isPlaying());
        assertEquals(HostExample.SONG_MS, StarrySky.with().getDuration());
    }

    @Test
    public void transportPlaysPausesStopsSkipsSeeksAndSetsSpeed() throws Exception {
        // Prepares song a at index 0; the three toggles below then run prepare-and-play, pause and
        // restore in turn.
        host.call(String.format(LIST, "a"));
        host.call("MusicTool.pauseAndPlay()");            // prepared, not paused: prepare and play
        assertTrue(StarrySky.with().isPlaying());
        host.call("MusicTool.pauseAndPlay()");            // playing: pause
        assertTrue(StarrySky.with().isPaused());
        host.call("MusicTool.pauseAndPlay()");            // paused: restore
        assertTrue(StarrySky.with().isPlaying());
        // At index 0 there is no previous song, so only a toast appears; playNext at index 2
        // likewise toasts at the other end.
        host.call("MusicTool.playPre()");
        assertEquals("没有上一首", ShadowToast.getTextOfLatestToast());
        host.call("MusicTool.playIndexMusic(\"c\")");
        assertEquals(2, StarrySky.with().getNowPlayingIndex());
        host.call("MusicTool.playNext()");
        assertEquals("没有下一首", ShadowToast.getTextOfLatestToast());
        // From index 2, playPre lands on the middle song at index 1.
        host.call("MusicTool.playPre()");
        assertEquals(1, StarrySky.with().getNowPlayingIndex());
        // Subscribed before seeking; the newest answer after seekBar(3) carries currPos 4.
        host.call("MusicTool.onPlayProgressListener()");
        host.call("MusicTool.seekBar(3)");
        assertEquals(4, last().getIntValue("currPos"));
        host.call("MusicTool.setPlaybackSpeed(2)");
        // host.call returns Object, so the speed is unboxed through a float cast and compared
        // exactly.
        assertEquals(2f, (float) host.call("MusicTool.getPlaybackSpeed()"), 0f);
        host.call("MusicTool.stopPlay()");
        assertFalse(StarrySky.with().isPlaying());
        host.call("MusicTool.resume()");                  // a stopped song is not resumed
        assertFalse(StarrySky.with().isPlaying());
    }

    @Test
    public void playModesMapToRepeatModes() throws Exception {
        // Modes 1 to 4 answer these names and repeat codes 1, 2, 3, 2, so mode 4 gives the same
        // name and code as mode 2.
        String[] names = {"顺序播放", "单曲播放", "随机播放", "单曲播放"};
        int[] codes = {1, 2, 3, 2};
        // The loop counts from 1, so index mode - 1 reads the expectation for each mode.
        for (int mode = 1; mode <= 4; mode++) {
            host.call("MusicTool.changePlayMode(" + mode + ")");
            assertEquals(names[mode - 1], last().getString("msg"));
            assertEquals(codes[mode - 1], (int) host.call("MusicTool.getRepeatMode()"));
        }
    }

    @Test
    public void stateAnswersPlayingAndIdle() throws Exception {
        // Preparing c alone does not count as playing: the first query answers code 0, and only
        // after playIndexMusic does it answer 1 with id c at index 2.
        host.call(String.format(LIST, "c"));
        host.call("MusicTool.getNowPlayingInfo()");
        assertEquals(0, last().getIntValue("code"));
        host.call("MusicTool.playIndexMusic(\"c\")");
        host.call("MusicTool.getNowPlayingInfo()");
        assertEquals(1, last().getIntValue("code"));
        assertEquals("c", last().getJSONObject("data").getString("songId"));
        assertEquals(2, last().getJSONObject("data").getIntValue("playIndex"));
        assertTrue((boolean) host.call("MusicTool.isPlaying()"));
        // This test never sets a speed, and the player reports 1.
        assertEquals(1f, (float) host.call("MusicTool.getPlaybackSpeed()"), 0f);
    }

    @Test
    public void subscriptionsFollowPlaybackToTheTrackEndAndStopOnClose() throws Exception {
        host.call(String.format(LIST, "a"));
        // Both listeners are subscribed before anything plays, so the clock run below produces
        // their answers.
        host.call("MusicTool.onPlayProgressListener()");
        host.call("MusicTool.onPlayStateListen()");
        host.call("MusicTool.playIndexMusic(\"b\")");   // no such id: nothing plays
        assertFalse(StarrySky.with().isPlaying());
        // Mode 4 shares mode 2's code, as playModesMapToRepeatModes shows, and stays in force for
        // the whole track played next.
        host.call("MusicTool.changePlayMode(4)");
        host.call("MusicTool.playIndexMusic(\"a\")");
        // Clearing the answers leaves only those produced while the clock advances by one full
        // song length.
        host.answers.clear();
        host.idle(HostExample.SONG_MS);
        List<String> seen = new ArrayList<>();
        for (Object answer : host.answers) {
            JSONObject json = (JSONObject) answer;
            // Each answer becomes state:currPos, so progress and state events can be searched in
            // one list; fastjson's getString gives null for an absent field, which concatenates as
            // the text null.
            seen.add(json.getString("state") + ":" + json.getString("currPos"));
        }
        assertTrue(seen.toString(), seen.contains("playing:4"));
        assertTrue(seen.toString(), seen.contains("pause:-1"));  // the track ended
        assertFalse(StarrySky.with().isPlaying());               // one song, no loop: it stays ended
        // closePlayer removes both the notification and the current song info.
        host.call("MusicTool.closePlayer()");
        assertNull(notification());
        assertNull(StarrySky.with().getNowPlayingSongInfo());
        // Answers are counted after close; destroy followed by three seconds of clock must add
        // none, so the subscriptions no longer report.
        int answered = host.answers.size();
        host.call("MusicTool.destroy()");
        host.idle(3000);
        assertEquals(answered, host.answers.size());
    }

    @Test
    public void notificationButtonsAndTapReachTheReceiver() throws Exception {
        host.call(String.format(LIST, "a"));
        host.call("MusicTool.playIndexMusic(\"a\")");
        // Starting at a (index 0), next moves to 1 and back returns to 0, both pressed through the
        // notification intents.
        press("nextAction");
        assertEquals(1, StarrySky.with().getNowPlayingIndex());
        press("backAction");
        assertEquals(0, StarrySky.with().getNowPlayingIndex());
        // The same play/pause button first pauses, then restores.
        press("playOrPauseAction");
        assertTrue(StarrySky.with().isPaused());
        press("playOrPauseAction");
        assertTrue(StarrySky.with().isPlaying());
        press("tap");
        // The tap opens PandoraEntry carrying the current song's id a as the songId extra.
        Intent started = shadowOf(host.application).getNextStartedActivity();
        assertEquals(PandoraEntry.class.getName(), started.getComponent().getClassName());
        assertEquals("a", started.getStringExtra("songId"));
        // Close removes the notification and stops playback.
        press("closeAction");
        assertNull(notification());
        assertFalse(StarrySky.with().isPlaying());
        host.call("MusicTool.pauseAndPlay()");
        assertNull(notification());                               // closed until the page resumes
        // onActivityResume posts the notification again, titled with the current song's name A.
        host.call("MusicTool.onActivityResume()");
        assertEquals("A", notification().extras.getString(Notification.EXTRA_TITLE));
    }
}
