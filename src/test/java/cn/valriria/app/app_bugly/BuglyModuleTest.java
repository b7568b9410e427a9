/*
 * Runs the crash-reporting module's two JS methods through the host and judges them by the
 * messages Robolectric captures under the CrashReport tag, then restores the JVM's default
 * uncaught-exception handler.
 */
package cn.valriria.app.app_bugly;

import static org.junit.Assert.assertTrue;

import io.dcloud.HostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Crash reporting on the real crashreport and tbssdk packages. */
@RunWith(RobolectricTestRunner.class)
public class BuglyModuleTest {
    /**
     * Scans every message logged under the CrashReport tag for the substring, so the order and
     * number of entries do not matter.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CrashReport")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initBuglyStartsCrashReportAndTestBuglyAsksForANativeCrash() throws Exception {
        // Saved before init so that the handler crash reporting puts in its place can be replaced
        // at the end.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        HostExample host = new HostExample().start();
        host.call("BuglyModule.initBugly()");
        assertTrue(logged("Set APP ID:YOUR_BUGLY_APP_ID_1"));
        host.call("BuglyModule.testBugly()");
        assertTrue(logged("start to create a native crash for test!"));
        // crash reporting would end this test JVM at the next uncaught exception of another test
        Thread.setDefaultUncaughtExceptionHandler(before);
    }
}
