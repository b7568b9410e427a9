package com.huawei.hiresearch.sensorprosdk.provider.interfaces;

import com.huawei.hiresearch.sensorprosdk.datatype.BreakPointInfo;
import com.huawei.hiresearch.sensorprosdk.datatype.collectfile.CollectDataInfo;
import com.huawei.hiresearch.sensorprosdk.datatype.files.FinishCode;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProTransFileCallback;

import java.util.List;

/**
 * Download of the collect files of the device.
 */
public interface IDownloadProvider {
    /**
     * Reads the list of collect files.
     */
    void readCollectFileInfo(SensorProTransFileCallback<List<CollectDataInfo>> callback);

    /**
     * Downloads a collect file into the default directory.
     */
    void downloadDataFileByNumber(int fileNumber, SensorProTransFileCallback<FinishCode> callback);

    /**
     * Downloads a collect file into dir.
     */
    void downloadDataFileByNumber(int fileNumber, String dir, SensorProTransFileCallback<FinishCode> callback);

    /**
     * Downloads a collect file into dir under the name sinkName.
     */
    void downloadDataFileByNumber(int fileNumber, String dir, String sinkName,
            SensorProTransFileCallback<FinishCode> callback);

    /**
     * Resumes an interrupted download from its break point.
     */
    void resumeCollectFileByFileNumber(BreakPointInfo breakPointInfo, SensorProTransFileCallback<FinishCode> callback);
}
