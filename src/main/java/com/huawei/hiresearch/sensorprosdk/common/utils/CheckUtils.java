/*
 * Static lookups over the support catalogue. getSupportDeviceNames and getAllSupportTypes read
 * AssetsFileUtils directly, while getSupport goes through SensorProCommonManager.getSupportType,
 * so each check repeats that lookup. checkSupport, getDeviceItemType and isAppChannel all depend
 * on whether getSupport found an entry.
 */
package com.huawei.hiresearch.sensorprosdk.common.utils;

import android.content.Context;

import com.huawei.hiresearch.sensorprosdk.SensorProCommonManager;
import com.huawei.hiresearch.sensorprosdk.datatype.device.SupportVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Support checks over the device catalogue in the assets (BTDeviceType*.json, read by
 * AssetsFileUtils). A device is supported when its Bluetooth name contains one of an entry's
 * filterNames, ignoring case.
 */
public class CheckUtils {
    private CheckUtils() {
    }

    /**
     * All filter names of the catalogue, in catalogue order.
     */
    public static List<String> getSupportDeviceNames(Context context) {
        // Names from every entry are appended without removing duplicates, so a name listed by two
        // entries appears twice.
        List<String> names = new ArrayList<>();
        for (SupportVersion version : getAllSupportTypes(context)) {
            // Every entry must have non-null filter names, because Arrays.asList throws
            // NullPointerException on a null array.
            names.addAll(Arrays.asList(version.getFilterNames()));
        }
        return names;
    }

    /**
     * All catalogue entries.
     */
    public static List<SupportVersion> getAllSupportTypes(Context context) {
        return AssetsFileUtils.getAssetSupportType(context);
    }

    /**
     * The first catalogue entry matching the device name, or null.
     */
    public static SupportVersion getSupport(Context context, String deviceName) {
        return SensorProCommonManager.getInstance().getSupportType(context, deviceName);
    }

    public static boolean checkSupport(Context context, String deviceName) {
        // An unknown name is reported as false rather than as an error.
        return getSupport(context, deviceName) != null;
    }

    /**
     * Item type of the matching entry, or -1 for an unsupported name.
     */
    public static int getDeviceItemType(Context context, String deviceName) {
        SupportVersion version = getSupport(context, deviceName);
        return version == null ? -1 : version.getDeviceItemType();
    }

    /**
     * Whether the matching entry is marked isApp 1 (the device is connected through the app, so an
     * OTA may run on the present connection).
     */
    public static boolean isAppChannel(Context context, String deviceName) {
        SupportVersion version = getSupport(context, deviceName);
        // An unknown name gives false, the same answer as a known entry with any other isApp
        // value.
        return version != null && version.getIsApp() == 1;
    }
}
