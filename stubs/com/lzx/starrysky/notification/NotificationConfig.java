/*
 * Stand-in for the StarrySky player library (com.lzx.starrysky), which no registry serves: what
 * the player's notification shows and sends.
 */
package com.lzx.starrysky.notification;

import android.app.PendingIntent;
import android.os.Bundle;

public class NotificationConfig {
    final String targetClass;
    final int pendingIntentMode;
    final PendingIntent closeIntent;
    final PendingIntent nextIntent;
    final PendingIntent preIntent;
    final PendingIntent playOrPauseIntent;
    final Bundle targetClassBundle;

    public NotificationConfig(Builder builder) {
        targetClass = builder.targetClass;
        pendingIntentMode = builder.pendingIntentMode;
        closeIntent = builder.closeIntent;
        nextIntent = builder.nextIntent;
        preIntent = builder.preIntent;
        playOrPauseIntent = builder.playOrPauseIntent;
        targetClassBundle = builder.targetClassBundle;
    }

    public static class Builder {
        private String targetClass;
        private int pendingIntentMode;
        private PendingIntent closeIntent;
        private PendingIntent nextIntent;
        private PendingIntent preIntent;
        private PendingIntent playOrPauseIntent;
        private Bundle targetClassBundle = new Bundle();

        /** The receiver class that the notification's tap is broadcast to. */
        public Builder setTargetClass(String targetClass) {
            this.targetClass = targetClass;
            return this;
        }

        public Builder setPendingIntentMode(int pendingIntentMode) {
            this.pendingIntentMode = pendingIntentMode;
            return this;
        }

        public Builder setCloseIntent(PendingIntent closeIntent) {
            this.closeIntent = closeIntent;
            return this;
        }

        public Builder setNextIntent(PendingIntent nextIntent) {
            this.nextIntent = nextIntent;
            return this;
        }

        public Builder setPreIntent(PendingIntent preIntent) {
            this.preIntent = preIntent;
            return this;
        }

        public Builder setPlayOrPauseIntent(PendingIntent playOrPauseIntent) {
            this.playOrPauseIntent = playOrPauseIntent;
            return this;
        }

        /** Handed with the tap as "bundleInfo". */
        public Builder setTargetClassBundle(Bundle targetClassBundle) {
            this.targetClassBundle = targetClassBundle;
            return this;
        }
    }
}
