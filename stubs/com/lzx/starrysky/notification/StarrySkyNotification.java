/*
 * Stand-in for the StarrySky player library (com.lzx.starrysky), which no registry serves: the
 * player's notification. Its four buttons send the config's PendingIntents; a tap broadcasts the
 * song ("songInfo") and the config's bundle ("bundleInfo") to the config's target class.
 */
package com.lzx.starrysky.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lzx.starrysky.SongInfo;

public class StarrySkyNotification {
    public static final int NOTIFICATION_ID = 412;
    private static final String CHANNEL_ID = "StarrySky";

    private final Context context;
    private final NotificationConfig config;
    private final NotificationManager manager;

    public StarrySkyNotification(Context context, NotificationConfig config) {
        this.context = context;
        this.config = config;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
    }

    /** Posts, or updates, the notification for the song. */
    public void show(SongInfo song, boolean playing) {
        if (song == null) {
            return;
        }
        Intent tap = new Intent();
        tap.setClassName(context, config.targetClass);
        tap.putExtra("songInfo", song);
        tap.putExtra("bundleInfo", config.targetClassBundle);
        PendingIntent tapIntent = PendingIntent.getBroadcast(context, NOTIFICATION_ID, tap,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(song.getSongName())
                .setContentText(song.getArtist())
                .setContentIntent(tapIntent)
                .addAction(action(android.R.drawable.ic_media_previous, "上一首", config.preIntent))
                .addAction(action(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        playing ? "暂停" : "播放", config.playOrPauseIntent))
                .addAction(action(android.R.drawable.ic_media_next, "下一首", config.nextIntent))
                .addAction(action(android.R.drawable.ic_menu_close_clear_cancel, "关闭", config.closeIntent))
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }

    public void cancel() {
        manager.cancel(NOTIFICATION_ID);
    }

    private static Notification.Action action(int icon, String title, PendingIntent intent) {
        return new Notification.Action.Builder(icon, title, intent).build();
    }
}
