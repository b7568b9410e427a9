/*
 * Serves collected-file listing, download and resume requests by forwarding each one to the
 * FileTransferManager singleton without checks of its own. The provider holds no state, and its
 * single instance comes from a lazily loaded holder class.
 */
package com.huawei.hiresearch.sensorprosdk.provider;

import com.huawei.hiresearch.sensorprosdk.datatype.BreakPointInfo;
import com.huawei.hiresearch.sensorprosdk.datatype.collectfile.CollectDataInfo;
import com.huawei.hiresearch.sensorprosdk.datatype.files.FinishCode;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProTransFileCallback;
import com.huawei.hiresearch.sensorprosdk.provider.interfaces.IDownloadProvider;
import com.huawei.hiresearch.sensorprosdk.core.transfer.FileTransferManager;

import java.util.List;

/**
 * 传感器文件下载.
 */
public class DownloadProvider implements IDownloadProvider {

    /**
     * The private constructor leaves getInstance as the only way to obtain the provider.
     */
    private DownloadProvider() { }

    public static DownloadProvider getInstance() {
        return SingletonInnerHolder.INSTANCE;
    }

    @Override
    public void readCollectFileInfo(SensorProTransFileCallback<List<CollectDataInfo>> callback) {
        FileTransferManager.getInstance().queryCollectDataList(callback);
    }

    @Override
    public void downloadDataFileByNumber(int fileNumber, SensorProTransFileCallback<FinishCode> callback) {
        // Passes a null directory when the caller gives none.
        FileTransferManager.getInstance().downloadFile(fileNumber, null, callback);
    }

    @Override
    public void downloadDataFileByNumber(int fileNumber, String dir,
                                         SensorProTransFileCallback<FinishCode> callback) {
        FileTransferManager.getInstance().downloadFile(fileNumber, dir, callback);
    }

    @Override
    public void downloadDataFileByNumber(int fileNumber, String dir,
                                         String sinkName, SensorProTransFileCallback<FinishCode> callback) {
        FileTransferManager.getInstance().downloadFileWithSink(fileNumber, dir, sinkName, callback);
    }

    /**
     * 续传.
     *
     * @param breakPointInfo 续传恢复参数.
     * @param callback 接收结果.
     */
    @Override
    public void resumeCollectFileByFileNumber(BreakPointInfo breakPointInfo,
                                              SensorProTransFileCallback<FinishCode> callback) {
        FileTransferManager.getInstance().resumeTransfer(breakPointInfo, callback);
    }

    /**
     * The JVM creates INSTANCE once, when getInstance first loads this holder class.
     */
    private static class SingletonInnerHolder {
        private static final DownloadProvider INSTANCE = new DownloadProvider();
    }
}
