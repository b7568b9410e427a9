/*
 * Hooks into uni-app application startup to configure the StarrySky audio player before any page
 * runs. onCreate builds a notification config whose close, next, previous and play/pause buttons
 * each send their own broadcast action to NotificationReceiver, and whose tap opens
 * io.dcloud.PandoraEntry. It then starts StarrySky with caching on, a 1 GiB limit and a cache
 * folder on external storage named by getAppName from the running package. Sub-process creation
 * only logs.
 */
package com.example.voiceplayer;

import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.lzx.starrysky.StarrySky;
import com.lzx.starrysky.notification.NotificationConfig;

import java.util.List;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class InitSdk implements UniAppHookProxy {

    @Override
    public void onSubProcessCreate(Application application) {
        Log.e("TAG", "onSubProcessCreate: ==========>" );

    }

    /**
     * 获取 PendingIntent
     */
    private PendingIntent getPendingIntent(String action, Context context) {
        Intent intent = new Intent(action);

        intent.setClass(context, NotificationReceiver.class);

        // Every action uses request code 0 and flags 0, but the intents differ by action string,
        // so the four PendingIntents stay distinct rather than replacing one another.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    @Override
    public void onCreate(final Application application) {
        Log.e("InitSdk", "onCreate: =====================>" );

        NotificationConfig.Builder notificationBuilder = new NotificationConfig.Builder();
        notificationBuilder.setTargetClass("com.example.voiceplayer.NotificationReceiver");
        notificationBuilder.setPendingIntentMode(1);
        notificationBuilder.setCloseIntent(getPendingIntent("closeAction", application));
        notificationBuilder.setNextIntent(getPendingIntent("nextAction", application));
        notificationBuilder.setPreIntent(getPendingIntent("backAction", application));
        notificationBuilder.setPlayOrPauseIntent(getPendingIntent("playOrPauseAction", application));
        // 设置点击通知后跳转的 Activity
        Bundle bundle = new Bundle();
        bundle.putString("targetClass","io.dcloud.PandoraEntry");
        notificationBuilder.setTargetClassBundle(bundle);
        NotificationConfig notificationConfig = new NotificationConfig(notificationBuilder);

        // The cache limit 1024 * 1024 * 1024 is 1,073,741,824 bytes, which still fits in an int.
        StarrySky.init(application)
                .isStartService(true)
                .setAutoManagerFocus(false)//设置内部焦点是否交给框架内部处理
                .setOpenCache(true)
                .setNotificationSwitch(true)//开启Notification通知栏开关
                .setCacheMaxBytes(1024 * 1024 * 1024)
                .setNotificationConfig(notificationConfig)
                .setNotificationType(2)
                .setCacheDestFileDir(toSdcardPath(getAppName(application.getApplicationContext())))//本地缓存路径
                .apply();
    }

    private String toSdcardPath(String path) {
        // Example: if getAppName returns "fumian/", the result is the external storage root
        // followed by "/fumian/", keeping the trailing slash.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + path;
    }

    /**
     * Maps the package of the top running task to a cache folder with a trailing slash; unknown
     * packages get "fumianDefault/". Without a task to read, the app's own package is mapped.
     */
    public static String getAppName(Context context) {
        String pkgName = "";
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // At most one task is requested; an empty list makes get(0) throw, and that, like a
            // null service or a null topActivity, falls into the catch below.
            List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
            ComponentName componentName = runningTaskInfo.topActivity;
            pkgName = componentName.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback when the running task cannot be read: this app's own package is used
            // instead.
            pkgName = context.getPackageName();
        }
        // Only exact, case-sensitive matches count; for example "cn.com.fenbevia.app.sleep" gives
        // "fumian/", while any other package gives "fumianDefault/".
        if (pkgName.equals("cn.valriria.app.sleep.test2")){
            return "sleepSandbox/";
        }else if(pkgName.equals("cn.valriria.app.sleep.test")){
            return "forSleep/";
        }else if(pkgName.equals("cn.com.fenbevia.app.sleep")){
            return "fumian/";
        }else if(pkgName.equals("io.dcloud.jueliao")){
            return "jueliao/";
        }else {
            return "fumianDefault/";
        }
    }
}
