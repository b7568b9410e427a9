/*
 * Reads text files bundled as app assets and turns the device-type JSON files among them into
 * lookup lists. getAssetsString opens one asset as UTF-8 and returns its lines joined into a
 * single string. btNameFilter and getAssetSupportType both list the assets root for names that
 * start with "BTDeviceType" and end with ".json", read each file with getAssetsString, and parse
 * it as a JSON array of objects. btNameFilter collects only the filter names of entries whose
 * btType matches. getAssetSupportType builds one SupportVersion per entry. Read and parse failures
 * are logged or ignored, so callers get partial or empty lists and never an exception for bad
 * input.
 */
package com.huawei.hiresearch.sensorprosdk.common.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.huawei.hiresearch.sensorprosdk.datatype.device.SupportVersion;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述： Assets文件读取
 */
public class AssetsFileUtils {

    /**
     * Used as a prefix, not an exact name, so every matching ".json" file in the assets root is
     * merged into the results in listing order.
     */
    private static final String DEVICE_SUPPORT_TYPE_JSON_FILE_NAME = "BTDeviceType";

    private static final String TAG = AssetsFileUtils.class.getSimpleName();

    /**
     * 不让外部实例化本类
     */
    private AssetsFileUtils() {
    }

    /**
     * Assets文件读取
     *
     * @param context  上下文
     * @param fileName 文件名
     * @return 文件内容
     */
    public static String getAssetsString(Context context, String fileName) {
        // If the asset cannot be opened, the result is the empty string; callers then fail to
        // parse it as a JSON array.
        StringBuilder stringBuilder = new StringBuilder(0);
        BufferedReader reader = null;
        try {
            AssetManager assetManager = context.getAssets();
            // Decoded as UTF-8 whatever the platform's default charset is.
            reader = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName), "UTF-8"));
            String line;
            // readLine drops line terminators, so the lines are concatenated with no separator
            // between them.
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            // A read error part-way through is logged and whatever was appended before it is still
            // returned.
            LogUtils.warn(TAG, "读取文件失败，error:" + e.getMessage());
        } finally {
            // reader stays null when open failed, so there is nothing to close; closing in finally
            // releases the stream on both the normal and the error path.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LogUtils.warn(TAG, "关闭流失败，error:" + e.getMessage());
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 返回蓝牙名称过滤器
     *
     * @param context 上下文
     * @param btType  蓝牙类型
     * @return 蓝牙名称过滤列表
     */
    public static List<String> btNameFilter(Context context, int btType) {
        List<String> filterNameList = new ArrayList<>(0);
        List<String> fileNameList = new ArrayList<>();
        AssetManager assetManager = context.getAssets();
        try {
            // If listing fails, fileNameList stays empty and the method returns an empty list.
            String[] listFiles = assetManager.list("");
            for (String fileName : listFiles) {
                if (fileName.startsWith(DEVICE_SUPPORT_TYPE_JSON_FILE_NAME) && fileName.endsWith(".json")) {
                    fileNameList.add(fileName);
                }
            }
        } catch (IOException e) {
            // do nothing
        }
        // Each file is parsed on its own: a JSON error in one file stops the rest of that file,
        // but names already added from it are kept and the next file is still read.
        for (String fileName : fileNameList) {
            String json = getAssetsString(context, fileName);
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // For btType 2, every entry with "btType": 2 adds all its filterNames in
                    // order; matches from several entries or files are appended, and duplicates
                    // are kept.
                    if (btType == (int) jsonObject.get("btType")) {
                        JSONArray array = jsonObject.getJSONArray("filterNames");
                        for (int j = 0; j < array.length(); j++) {
                            filterNameList.add(array.getString(j));
                        }
                    }
                }
            } catch (JSONException e) {
                LogUtils.warn(TAG, "解析失败，error:" + e.getMessage());
            }
        }
        return filterNameList;
    }

    /**
     * 返回获取支持的设备类型
     *
     * @param context 上下文
     * @return 支持的设备类型列表
     */
    public static List<SupportVersion> getAssetSupportType(Context context) {
        List<SupportVersion> supportVersionList = new ArrayList<>(0);
        List<String> fileNameList = new ArrayList<>();
        AssetManager assetManager = context.getAssets();
        try {
            String[] listFiles = assetManager.list("");
            for (String fileName : listFiles) {
                if (fileName.startsWith(DEVICE_SUPPORT_TYPE_JSON_FILE_NAME) && fileName.endsWith(".json")) {
                    fileNameList.add(fileName);
                }
            }
        } catch (IOException e) {
            // do nothing
        }
        for (String fileName : fileNameList) {
            String json = getAssetsString(context, fileName);
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // One SupportVersion per array entry; deviceItemType, filterNames and btType
                    // are required, and a missing key throws JSONException, dropping the remaining
                    // entries of that file while earlier ones stay in the list.
                    SupportVersion supportVersion = new SupportVersion();
                    supportVersion.setDeviceItemType((int) jsonObject.get("deviceItemType"));
                    JSONArray array = jsonObject.getJSONArray("filterNames");
                    String[] filterNames = new String[array.length()];
                    for (int j = 0; j < array.length(); j++) {
                        filterNames[j] = array.getString(j);
                    }
                    // isApp and noAuth are optional and default to 0 when absent.
                    if (jsonObject.has("isApp")) {
                        supportVersion.setIsApp(jsonObject.getInt("isApp"));
                    } else {
                        supportVersion.setIsApp(0);
                    }
                    if (jsonObject.has("noAuth")) {
                        supportVersion.setNoAuth(jsonObject.getInt("noAuth"));
                    } else {
                        supportVersion.setNoAuth(0);
                    }
                    supportVersion.setFilterNames(filterNames);
                    supportVersion.setBTType((int) jsonObject.get("btType"));
                    supportVersionList.add(supportVersion);
                }
            } catch (JSONException e) {
                LogUtils.warn(TAG, "解析失败，error:" + e.getMessage());
            }
        }
        return supportVersionList;
    }
}
