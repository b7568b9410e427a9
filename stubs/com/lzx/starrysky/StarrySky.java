/*
 * Stand-in for the StarrySky player library (com.lzx.starrysky), which no registry serves: the
 * entry point. init(...).apply() sets up one player for the app; with() hands it out; the
 * notification calls post or remove the player's notification.
 */
package com.lzx.starrysky;

import android.app.Application;

import com.lzx.starrysky.control.PlayerControl;
import com.lzx.starrysky.notification.StarrySkyNotification;

public class StarrySky {
    private static StarrySkyConfig config;
    private static PlayerControl playerControl;
    private static StarrySkyNotification notification;
    private static boolean isOpenNotification = true;

    private StarrySky() {
    }

    /** Starts configuring the player; nothing runs until apply(). */
    public static StarrySkyConfig init(Application application) {
        config = new StarrySkyConfig(application);
        return config;
    }

    static void apply(StarrySkyConfig applied) {
        if (playerControl != null) {
            playerControl.release();
        }
        notification = new StarrySkyNotification(applied.context, applied.notificationConfig);
        playerControl = new PlayerControl();
        isOpenNotification = applied.notificationSwitch;
    }

    /** The player; init(...).apply() must have run. */
    public static PlayerControl with() {
        if (playerControl == null) {
            throw new IllegalStateException("StarrySky.init(...).apply() has not run");
        }
        return playerControl;
    }

    public static void setIsOpenNotification(boolean open) {
        isOpenNotification = open;
    }

    /** Posts the notification for the current song, when notifications are on. */
    public static void openNotification() {
        if (isOpenNotification && config.notificationSwitch) {
            notification.show(with().getNowPlayingSongInfo(), with().isPlaying());
        }
    }

    /** Removes the notification; it stays closed until it is opened again. */
    public static void closeNotification() {
        isOpenNotification = false;
        if (notification != null) {
            notification.cancel();
        }
    }
}
