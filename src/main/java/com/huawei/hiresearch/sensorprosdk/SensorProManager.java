/*
 * Entry point of the SDK: init must run first. It stores the application context, creates the
 * singleton, starts logging, registers the device status listener, and then verifies and builds
 * the HiResearch authorization. After that, getInstance returns the singleton, whose getters
 * lazily create one provider of each kind under a shared lock. The static switches for debug
 * logging and file recording act directly on their utility classes and need no instance.
 */
package com.huawei.hiresearch.sensorprosdk;

import android.content.Context;

import com.huawei.hiresearch.sensorprosdk.devicemgr.DeviceStatusManager;
import com.huawei.hiresearch.sensorprosdk.devicemgr.DeviceIdHolder;
import com.huawei.hiresearch.sensorprosdk.provider.CustomProvider;
import com.huawei.hiresearch.sensorprosdk.provider.DeviceProvider;
import com.huawei.hiresearch.sensorprosdk.provider.DownloadProvider;
import com.huawei.hiresearch.sensorprosdk.provider.HealthProvider;
import com.huawei.hiresearch.sensorprosdk.provider.MotionProvider;
import com.huawei.hiresearch.sensorprosdk.utils.AuthValidUtils;
import com.huawei.hiresearch.sensorprosdk.utils.FileRecordUtils;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

/**
 * 描述 SensorProManager类
 */
public class SensorProManager {
    /**
     * Set only by init, so getInstance throws until init has run. A second init replaces it with a
     * fresh manager whose providers are created again on demand.
     */
    private static SensorProManager instance;

    /**
     * One monitor is shared by all four lazy provider getters, so creating one provider briefly
     * blocks the creation of the others.
     */
    private volatile Object lock = new Object();

    /**
     * The provider fields are volatile so that the unlocked null check in each getter sees a
     * provider only after it is fully constructed.
     */
    private volatile CustomProvider customProvider = null;

    private volatile HealthProvider healthProvider = null;

    private volatile MotionProvider motionProvider = null;

    private volatile DeviceProvider deviceProvider = null;

    private volatile DownloadProvider downloadProvider = null;

    /**
     * The context argument is not kept here; init passes it to SensorApplication.setContext
     * instead.
     */
    private SensorProManager(Context context) {

    }

    /**
     * 检查sdk单例是否已初始化.
     *
     * @param state 检查sdk单例是否已初始化标志位
     * @param errorMessage 错误信息
     */
    private static void checkState(boolean state, String errorMessage) {
        if (!state) {
            throw new IllegalStateException(errorMessage);
        }
    }

    /**
     * 获取SensorProManager对象.
     *
     * @return SensorProManager for singleton
     * @throws IllegalStateException if {@link #init(Context, String)} is not called beforehand
     */
    public static SensorProManager getInstance() throws IllegalStateException {
        // A missing init becomes an IllegalStateException with a hint, rather than a null return.
        checkState(instance != null,
                "HiResearch SensorProManager has not been initialized. Call init(Context)"
                        + " in your Application#onCreate()");
        return instance;
    }

    /**
     * 初始化SensorProManager。
     *
     * @param context            应用上下文，建议使用Application实例
     * @param hiResearchAuthInfo HiResearch授权信息
     */
    public static void init(Context context, String hiResearchAuthInfo) {
        SensorApplication.setContext(context);
        // getInstance returns this new instance from here on, before logging, the listener and the
        // authorization have been set up.
        instance = new SensorProManager(context);
        LogUtils.init();
        DeviceStatusManager.getInstance().registerListener();
        // Verification runs before the authorization is built from the same info;
        // rebuildHiResearchAuth repeats only the building step.
        AuthValidUtils.verify(context,hiResearchAuthInfo);
        AuthValidUtils.buildHiResearchAuth(context, hiResearchAuthInfo);
    }

    /**
     * Turns console debug logging on or off.
     *
     * @param isDebug isDebug
     */
    public static void setDebugLog(boolean isDebug) {
        LogUtils.setOpen(isDebug);
    }

    /**
     * 本地文件存储开关
     *
     * @param isWriteFile isWriteFile
     */
    public static void setFileRecord(boolean isWriteFile) {
        FileRecordUtils.setRecordFlag(isWriteFile);
    }



    /**
     * rebuildHiResearchAuth
     *
     * @param context            context
     * @param hiResearchAuthInfo hiResearchAuthInfo
     */
    public void rebuildHiResearchAuth(Context context, String hiResearchAuthInfo) {
        AuthValidUtils.buildHiResearchAuth(context, hiResearchAuthInfo);
    }

    /**
     * 返回CustomProvider.
     *
     * @return CustomProvider 自定义实现
     */
    public CustomProvider getCustomProvider() {
        if (customProvider == null) {
            // Double-checked creation: the second null check inside the lock stops two threads
            // that both saw null from each creating a provider. The other three getters follow the
            // same pattern.
            synchronized (lock) {
                if (customProvider == null) {
                    customProvider = new CustomProvider();
                }
            }
        }
        return this.customProvider;
    }

    /**
     * 返回HealthProvider.
     *
     * @return HealthProvider 手表生理健康指标数据查询
     */
    public HealthProvider getHealthProvider() {
        if (healthProvider == null) {
            synchronized (lock) {
                if (healthProvider == null) {
                    healthProvider = new HealthProvider();
                }
            }
        }
        return this.healthProvider;
    }

    /**
     * 返回 MotionProvider.
     *
     * @return MotionProvider 手表运动指标数据查询
     */
    public MotionProvider getMotionProvider() {
        if (motionProvider == null) {
            synchronized (lock) {
                if (motionProvider == null) {
                    motionProvider = new MotionProvider();
                }
            }
        }
        return this.motionProvider;
    }

    /**
     * 返回 DeviceProvider.
     *
     * @return DeviceProvider 设备数据查询
     */
    public DeviceProvider getDeviceProvider() {
        if (deviceProvider == null) {
            synchronized (lock) {
                if (deviceProvider == null) {
                    deviceProvider = new DeviceProvider();
                }
            }
        }
        return this.deviceProvider;
    }

    /**
     * 返回 DownloadProvider
     *
     * @return DownloadProvider
     */
    public DownloadProvider getDownloadProvider() {
        // There is no field or lock here; each call returns whatever DownloadProvider.getInstance
        // supplies.
        return DownloadProvider.getInstance();
    }

    /**
     * 手动配置序列号
     *
     * @param sn sn
     */
    public void setSN(String sn) {
        // The serial number goes to the shared DeviceIdHolder as its current ID, not into this
        // manager.
        DeviceIdHolder.getInstance().setCurrentId(sn);
    }

}
