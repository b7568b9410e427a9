/*
 * Stand-in for the StarrySky player library (com.lzx.starrysky), which no registry serves: the
 * settings StarrySky.init(...) collects; apply() creates the player with them.
 */
package com.lzx.starrysky;

import android.app.Application;

import com.lzx.starrysky.notification.NotificationConfig;

import java.io.File;

public class StarrySkyConfig {
    final Application context;
    /**
     * In this stub, startService, autoManagerFocus, cacheMaxBytes and notificationType are stored
     * but never read, so they change nothing; the StarrySky library acts on these settings.
     */
    boolean startService;
    boolean autoManagerFocus = true;
    boolean openCache;
    boolean notificationSwitch;
    long cacheMaxBytes;
    NotificationConfig notificationConfig;
    int notificationType = 1;
    String cacheDestFileDir;

    StarrySkyConfig(Application context) {
        this.context = context;
    }

    public StarrySkyConfig isStartService(boolean startService) {
        this.startService = startService;
        return this;
    }

    public StarrySkyConfig setAutoManagerFocus(boolean autoManagerFocus) {
        this.autoManagerFocus = autoManagerFocus;
        return this;
    }

    public StarrySkyConfig setOpenCache(boolean openCache) {
        this.openCache = openCache;
        return this;
    }

    public StarrySkyConfig setNotificationSwitch(boolean notificationSwitch) {
        this.notificationSwitch = notificationSwitch;
        return this;
    }

    public StarrySkyConfig setCacheMaxBytes(long cacheMaxBytes) {
        this.cacheMaxBytes = cacheMaxBytes;
        return this;
    }

    public StarrySkyConfig setNotificationConfig(NotificationConfig notificationConfig) {
        this.notificationConfig = notificationConfig;
        return this;
    }

    /** 1 the system's media notification, 2 the app's own. */
    public StarrySkyConfig setNotificationType(int notificationType) {
        this.notificationType = notificationType;
        return this;
    }

    public StarrySkyConfig setCacheDestFileDir(String cacheDestFileDir) {
        this.cacheDestFileDir = cacheDestFileDir;
        return this;
    }

    /** Creates the cache folder when caching is on, then the player. */
    public void apply() {
        if (openCache && cacheDestFileDir != null) {
            new File(cacheDestFileDir).mkdirs();
        }
        StarrySky.apply(this);
    }
}
