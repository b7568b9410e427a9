/*
 * Exposes two JS-callable native methods to a uni-app Weex page: one starts Bugly crash reporting
 * and logs whether the Tencent X5 web engine can load, the other triggers a native crash through
 * Bugly's test hook. Both run off the UI thread and take their context from the module's Weex
 * instance.
 */
package cn.valriria.app.app_bugly;

import android.util.Log;

import com.taobao.weex.common.WXModule;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;

public class BuglyModule extends WXModule {
    private  static  final  String fumian = "YOUR_BUGLY_APP_ID_1";
    private  static  final  String forsleep = "YOUR_BUGLY_APP_ID_2";
    private  static  final  String jueliao = "YOUR_BUGLY_APP_ID_3";
    private static final  String TAG="MainActivity";
    @UniJSMethod(uiThread = false)
    public void initBugly(){
        Log.e(TAG, "initBugly" );
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(mWXSDKInstance.getContext());
        // The third argument, true, turns on Bugly's debug mode; the strategy built just above is
        // passed unchanged.
        CrashReport.initCrashReport(mWXSDKInstance.getContext(), "YOUR_BUGLY_APP_ID_1", true,strategy);
        // The result is only logged and changes nothing else.
        boolean canLoad = QbSdk.canLoadX5 ( mWXSDKInstance.getContext() );
        if(canLoad){
            Log.i("TBS_X5","已安装好，直接显示" );
            Log.i ( "TBS_X5版本",String.valueOf ( QbSdk.getTbsVersion ( mWXSDKInstance.getContext () ) ) );
        }
    }
    @UniJSMethod(uiThread = false)
    public void testBugly() {
        Log.e(TAG, "testBugly" );
        BuglyModule.mockNativeCrash();
    }
    /**
     * Calls testNativeCrash: raises a native crash, which ends the process.
     */
    public static void mockNativeCrash() {
        CrashReport.testNativeCrash();
    }
}
