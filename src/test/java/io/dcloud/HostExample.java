/*
 * Runs a text file of JS-style calls against the plug-in's modules inside Robolectric and prints
 * every answer. runCallFile calls start once, then call for each line. call parses the line with
 * CALL and sends Host and Notification lines to idle and press. Every other line goes to dispatch,
 * which picks the module's method by name, builds its arguments from the JSON and invokes it by
 * reflection. Results and callback data pass through answer, which records and prints them.
 */
package io.dcloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.example.voiceplayer.InitSdk;
import com.example.voiceplayer.MusicTool;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXModule;

import cn.com.fenbevia.app.sleep.BuildConfig;
import cn.valriria.app.app_bugly.BuglyModule;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;
import io.dcloud.uniplugin.ResearchStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The uni-app host's part, and no more, run under Robolectric: it calls the plug-in's hook
 * {@code InitSdk.onCreate}, constructs {@link ResearchStack} with the project code given as
 * {@code -Dproject=CODE}, opens the host's entry activity {@link PandoraEntry}, creates the
 * modules with their {@code mWXSDKInstance}, then runs JS calls, one a line:
 * {@code Module.method(jsonArgs)}, dispatched to the {@code @UniJSMethod} of that name. A callback
 * argument becomes a {@link UniJSCallback} that prints what it is given. The clock moves one second
 * after each call, so that playback moves on. Two host lines stand for what a person does:
 * {@code Host.idle(ms)} lets time pass, {@code Notification.press(action)} presses a button of the
 * player's notification (nextAction, backAction, playOrPauseAction, closeAction; "tap" taps it).
 *
 * <p>Run: {@code mvn -q test -Dtest=HostExample -Dproject=demo -Dcalls=examples/player.calls}
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /** How long every song that a play list names plays, in milliseconds. */
    public static final int SONG_MS = 5000;
    /**
     * Group 3 is greedy, so it takes everything up to the last ")". For example,
     * MusicTool.play([{"url":"a"}], 2) yields module MusicTool, method play and arguments
     * [{"url":"a"}], 2.
     */
    private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\((.*)\\)");

    /**
     * Keyed by simple class name, so call lines must say MusicTool or BuglyModule.
     */
    public final Map<String, WXModule> modules = new LinkedHashMap<>();
    /** What the callbacks and synchronous methods answered, in order. */
    public final List<Object> answers = new ArrayList<>();
    public Application application;
    public PandoraEntry activity;

    @Test
    public void runCallFile() throws Exception {
        start();
        // The file path comes from -Dcalls; blank lines and lines starting with # are skipped, and
        // each line is trimmed before it runs.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                System.out.println("> " + line.trim());
                call(line.trim());
            }
        }
    }

    /** Starts the plug-in as the host does at app start. */
    public HostExample start() {
        application = RuntimeEnvironment.getApplication();
        // the host app's task is on top, as when the app starts
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The top task names the host package and the entry activity, so a lookup of the running
        // tasks finds the app in front.
        task.topActivity = new ComponentName(BuildConfig.APPLICATION_ID, PandoraEntry.class.getName());
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        // InitSdk runs before ResearchStack and before the activity exists, the order the host
        // uses at start.
        new InitSdk().onCreate(application);
        // the app starts every SDK for its research project, given as -Dproject=CODE
        if (System.getProperty("project") != null) {
            new ResearchStack(application, System.getProperty("project"));
            System.out.println("ResearchStack started for project " + System.getProperty("project"));
        }
        activity = Robolectric.buildActivity(PandoraEntry.class).setup().get();
        // One instance built on the activity is shared by both modules and set before any call
        // reaches them.
        WXSDKInstance instance = new WXSDKInstance(activity);
        for (WXModule module : new WXModule[] {new MusicTool(), new BuglyModule()}) {
            module.mWXSDKInstance = instance;
            modules.put(module.getClass().getSimpleName(), module);
        }
        return this;
    }

    /** Runs one call line, then lets a second pass. */
    public Object call(String line) throws Exception {
        Matcher m = CALL.matcher(line);
        if (!m.matches()) {
            throw new IllegalArgumentException("not a call: " + line);
        }
        // Wrapping group 3 in brackets parses a comma list as one JSON array; empty parentheses
        // give an empty array.
        JSONArray args = JSON.parseArray("[" + m.group(3) + "]");
        Object result = null;
        if ("Host".equals(m.group(1))) {
            // Host lines return at once, so Host.idle(3000) moves the clock 3 s with no extra
            // second.
            idle(args.getLongValue(0));
            return null;
        } else if ("Notification".equals(m.group(1))) {
            press(args.getString(0));
        } else {
            result = dispatch(m.group(1), m.group(2), args);
        }
        idle(1000);
        return result;
    }

    public void idle(long ms) {
        // idleFor advances the main looper's clock by ms and runs every task that falls due within
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Object dispatch(String moduleName, String methodName, JSONArray args) throws Exception {
        WXModule module = modules.get(moduleName);
        // The first public method with the name wins, so overloads are not told apart by their
        // arguments.
        for (Method method : module.getClass().getMethods()) {
            // JS methods, and the hooks the host calls (onActivityResume, destroy, ...)
            if (method.getName().equals(methodName) && (method.isAnnotationPresent(UniJSMethod.class)
                    || isHostHook(methodName))) {
                // Songs get their durations before the call, so a player that prepares them during
                // the call finds them.
                registerMedia(args);
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                // i walks the parameters and next walks the JSON arguments, and a callback
                // parameter uses no argument. For (String, UniJSCallback) and ["x"], the values
                // are "x" and a new callback.
                for (int i = 0, next = 0; i < types.length; i++) {
                    values[i] = types[i] == UniJSCallback.class ? callback(moduleName + "." + methodName)
                            : TypeUtils.cast(args.get(next++), types[i], ParserConfig.getGlobalInstance());
                }
                Object result = method.invoke(module, values);
                // Only methods with a return value print a " = " line; void ones answer through
                // callbacks, if at all.
                if (method.getReturnType() != void.class) {
                    answer(moduleName + "." + methodName + " = ", result);
                }
                return result;
            }
        }
        throw new NoSuchMethodException(moduleName + "." + methodName);
    }

    private static boolean isHostHook(String methodName) {
        // Any public method name of UniDestroyableModule counts, so hooks it declares can be
        // called from the file without the annotation.
        for (Method hook : UniDestroyableModule.class.getMethods()) {
            if (hook.getName().equals(methodName)) {
                return true;
            }
        }
        return false;
    }

    /** Robolectric plays only media it knows: each song a play list names gets SONG_MS. */
    private static void registerMedia(JSONArray args) {
        for (Object arg : args) {
            if (arg instanceof JSONArray) {
                for (Object song : (JSONArray) arg) {
                    String url = song instanceof JSONObject ? ((JSONObject) song).getString("url") : null;
                    if (url != null) {
                        // Each url is registered with a duration of SONG_MS and no preparation
                        // delay.
                        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                                new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
                    }
                }
            }
        }
    }

    /** Presses a button of the player's notification, or taps it ("tap"). */
    private void press(String action) throws Exception {
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first notification is looked at and taken as the player's.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        if ("tap".equals(action)) {
            notification.contentIntent.send();
            // idle(0) runs the work the intent queued without moving the clock, so the started
            // activity can be read next.
            idle(0);
            Intent started = shadowOf(application).peekNextStartedActivity();
            System.out.println("started " + started.getComponent().getClassName() + " songId=" + started.getStringExtra("songId"));
            return;
        }
        for (Notification.Action button : notification.actions) {
            // A button matches when the action of the intent saved in its PendingIntent equals the
            // name; every match is sent.
            if (action.equals(shadowOf(button.actionIntent).getSavedIntent().getAction())) {
                button.actionIntent.send();
            }
        }
    }

    private UniJSCallback callback(String name) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                answer(name + " <- ", data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                // "<-" marks an answer sent with invoke and "<~" one sent with invokeAndKeepAlive,
                // so the printout shows which was used.
                answer(name + " <~ ", data);
            }
        };
    }

    private void answer(String prefix, Object data) {
        // Nulls are recorded too, so answers keeps one entry per answer, in order.
        answers.add(data);
        System.out.println(prefix + JSON.toJSONString(data));
    }
}
