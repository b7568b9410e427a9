/*
 * Decodes device response bytes for file transfer. parseCollectDataList walks fixed-size records
 * that follow a 32-byte prefix and turns them into CollectDataInfo objects. parseFinishCode reads
 * fields at fixed offsets into a FinishCode. Both methods are static and keep no state.
 */
package com.huawei.hiresearch.sensorprosdk.core.transfer;

import com.huawei.hiresearch.sensorprosdk.datatype.collectfile.CollectDataInfo;
import com.huawei.hiresearch.sensorprosdk.datatype.files.FinishCode;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;
import com.huawei.hiresearch.sensorprosdk.utils.ParaserUtil;

import java.util.ArrayList;
import java.util.List;

public class FileDataParser {
    public static List<CollectDataInfo> parseCollectDataList(byte[] data) {
        LogUtils.info("-->", HEXUtils.byteToHex(data));
        List<CollectDataInfo> collectDataList = new ArrayList<>();
        if (data == null) {
            return collectDataList;
        }
        int nowIndex = 32;

        int fileCount = 0;
        //每条记录的长度为24
        while (nowIndex + 24 <= data.length && fileCount < 50) {
            CollectDataInfo collectDataInfo = new CollectDataInfo();
            //有效数据从索引1开始
            fileCount++;
            // fileCount grows for every record read, kept or not, so numbers and names follow the
            // slot position.
            collectDataInfo.setFileNumber(fileCount);
            collectDataInfo.setFileName(buildFileName(fileCount));

            byte[] headerByte = new byte[4];
            System.arraycopy(data, nowIndex, headerByte, 0, 4);
            collectDataInfo.setHeader(HEXUtils.byteToHex(headerByte));
            nowIndex += 4;

            collectDataInfo.setStartTime(ParaserUtil.byteArrayToInt4(nowIndex, data));
            nowIndex += 4;

            collectDataInfo.setEndTime(ParaserUtil.byteArrayToInt4(nowIndex, data));
            nowIndex += 4;

            collectDataInfo.setFileLen(ParaserUtil.byteArrayToInt4(nowIndex, data));
            nowIndex += 4;

            collectDataInfo.setReadPosition(ParaserUtil.byteArrayToInt4(nowIndex, data));
            nowIndex += 4;

            collectDataInfo.setIsFull(ParaserUtil.byteArrayToInt2(nowIndex, data));
            nowIndex += 2;

            collectDataInfo.setFileStatus(ParaserUtil.byteArrayToInt2(nowIndex, data));
            nowIndex += 2;

            // Records whose header hex differs from this marker are left out of the result.
            if (collectDataInfo.getHeader().equals("0C090A5A")) {
                collectDataList.add(collectDataInfo);
            }
        }

        return collectDataList;
    }

    private static String buildFileName(int fileCount) {
        // Names are zero-based while numbers start at 1, so fileCount 1 gives collect_data0.bin.
        return "collect_data" + (fileCount - 1) + ".bin";
    }

    public static FinishCode parseFinishCode(byte[] data) {
        FinishCode finishCode = new FinishCode();
        finishCode.setErrorCode(ParaserUtil.byteArrayToInt4(2, data));
        finishCode.setErrorCode(ParaserUtil.byte2Int(8, data));
        return finishCode;
    }
}
