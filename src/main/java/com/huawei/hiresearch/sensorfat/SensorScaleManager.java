/*
 * Static entry point of the scale SDK. The private constructor blocks instances, and init only
 * logs before forwarding the context to ScaleBaseProvider.init.
 */
package com.huawei.hiresearch.sensorfat;

import android.content.Context;

import com.huawei.hiresearch.sensorfat.provider.ScaleBaseProvider;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

/**
 * 体脂秤SDK入口
 */
public class SensorScaleManager {
    private static final String TAG = "SensorScaleManager";

    private SensorScaleManager() {
    }

    /**
     * 初始化体脂秤SDK：启动基础组件(设备管理、蓝牙、设备支持列表)，须先于各Provider的使用
     *
     * @param context 应用上下文
     */
    public static void init(Context context) {
        LogUtils.info(TAG, "[Scale]: init scale sdk");
        ScaleBaseProvider.init(context);
    }
}
