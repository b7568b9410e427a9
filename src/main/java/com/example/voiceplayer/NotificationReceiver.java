/*
 * Handles broadcasts from the playback notification. An intent without an action counts as a tap
 * and opens the activity named in its bundle, passing the song id. Named actions skip, toggle or
 * stop the shared StarrySky player.
 */
package com.example.voiceplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.StarrySky;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("我是广播", "mira" + intent.getAction());
        String action = intent.getAction();
        if (action == null) {
            // The tap path expects a songInfo parcelable and a bundleInfo bundle holding the
            // activity class name, which is resolved by reflection.
            SongInfo songInfo = intent.getParcelableExtra("songInfo");
            Bundle bundleInfo = intent.getBundleExtra("bundleInfo");
            String targetClass = bundleInfo.getString("targetClass");
            Class<?> activityClass = null;
            try {
                activityClass = Class.forName(targetClass);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            Intent mainIntent = new Intent(context, activityClass);
            mainIntent.putExtra("songId",songInfo.getSongId());
            // NEW_TASK is required because the activity is started from a receiver's context, not
            // from an activity.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);
            return;
        }
        if (action.equals("nextAction")) {
            //下一首
            StarrySky.with().skipToNext();
        } else if (action.equals("backAction")) {
            StarrySky.with().skipToPrevious();
        } else if (action.equals("playOrPauseAction")) {
            // Unlike pauseAndPlay, a player that is not playing is only restored here, never
            // prepared first.
            if (StarrySky.with().isPlaying()) {
                StarrySky.with().pauseMusic();
            } else {
                StarrySky.with().restoreMusic();
            }
        } else if (action.equals("closeAction")) {
            //直接粗暴关闭
            StarrySky.closeNotification();
            // This stops playback and closes the notification but keeps the play list, unlike
            // closePlayer.
            StarrySky.with().stopMusic();
        }
    }
}
