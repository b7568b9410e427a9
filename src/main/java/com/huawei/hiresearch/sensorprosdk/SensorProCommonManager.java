/*
 * Reports which devices the SDK supports through a lazily created singleton that forwards to
 * CheckUtils for the full lists of device names and SupportVersion entries. Both getSupportType
 * lookups fetch that list again on every call and scan it in order. They return the first match or
 * null: one matches by device item type, the other by Bluetooth broadcast name.
 */
package com.huawei.hiresearch.sensorprosdk;

import android.content.Context;

import com.huawei.hiresearch.sensorprosdk.common.utils.CheckUtils;
import com.huawei.hiresearch.sensorprosdk.datatype.device.SupportVersion;

import java.util.List;

/**
 * Description SDK通用Manager对象
 */
public class SensorProCommonManager {
    /**
     * Created on the first getInstance call and reused afterwards; the manager holds no other
     * state.
     */
    private static SensorProCommonManager instance;

    private SensorProCommonManager() {

    }

    /**
     * 获取SensorProCommonManager单例
     *
     * @return SensorProCommonManager
     */
    public static SensorProCommonManager getInstance() {
        if (instance == null) {
            instance = new SensorProCommonManager();
        }
        return instance;
    }

    /**
     * 获取SDK支持的设备名序列
     *
     * @param context 调用方上下文
     * @return SDK支持的设备名序列
     */
    public List<String> getSupportDeviceNames(final Context context) {
        return CheckUtils.getSupportDeviceNames(context);
    }

    /**
     * 获取所有SDK支持的设备类型
     *
     * @param context 调用方上下文
     * @return 所有SDK支持的设备类型
     */
    public List<SupportVersion> getAllSupportTypes(final Context context) {
        return CheckUtils.getAllSupportTypes(context);
    }

    /**
     * 根据设备Item类型返回设备版本
     *
     * @param context        调用方上下文
     * @param deviceItemType 设备Item类型
     * @return 设备版本
     */
    public SupportVersion getSupportType(final Context context, final int deviceItemType) {
        // The scan runs in list order, so if two versions share an item type the earlier one wins;
        // the result is null when none matches.
        List<SupportVersion> versions = getAllSupportTypes(context);
        for (SupportVersion version : versions) {
            if (version.getDeviceItemType() == deviceItemType) {
                return version;
            }
        }

        return null;
    }

    /**
     * 根据设备蓝牙的广播名获取支持的设备版本
     *
     * @param context      调用方上下文
     * @param broadcastName 设备蓝牙的广播名
     * @return 支持的设备版本
     */
    public SupportVersion getSupportType(final Context context, final String broadcastName) {
        if (broadcastName == null) {
            return null;
        }

        List<SupportVersion> versions = getAllSupportTypes(context);
        for (SupportVersion version : versions) {
            // The match ignores case and works by substring: a broadcast name "Band-X 1A2B"
            // matches a filter name "band-x" because the lowered name contains it. The first
            // version with any matching filter is returned.
            for (String name : version.getFilterNames()) {
                if (broadcastName.toLowerCase().contains(name.toLowerCase())) {
                    return version;
                }
            }
        }
        return null;
    }

}
