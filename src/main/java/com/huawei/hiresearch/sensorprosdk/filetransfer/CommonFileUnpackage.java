/*
 * Decodes device replies for the file transfer service into FileInfo, ChunkPolicy and active
 * report objects. Each parser drops the first two bytes of the packet, which the service reads
 * itself for the command id. It then reads either a TLV list keyed by numeric tags or a fixed
 * header followed by raw payload.
 */
package com.huawei.hiresearch.sensorprosdk.filetransfer;

import com.huawei.hiresearch.sensorprosdk.datatype.transfer.CommonFileTransferActiveReport;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;
import com.huawei.hiresearch.sensorprosdk.utils.TLVUtils;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLV;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVException;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVFather;

import java.util.List;

/**
 * 通用文件解析器
 */
public class CommonFileUnpackage {
    private static final String TAG = "CommonFileUnpackage";
    /**
     * Size in bytes of an active report header: the two leading bytes plus six bytes of file id,
     * offset and sequence number. Anything after it is file data.
     */
    private static final int FIXED_LENGTH = 8;
    private static CommonFileUnpackage instance = null;

    private CommonFileUnpackage() {

    }

    public static CommonFileUnpackage getInstance() {
        if (instance == null) {
            instance = new CommonFileUnpackage();
        }
        return instance;
    }

    public FileInfo parseFileInfo(byte[] data) throws TLVException {
        // 文件信息，解包所有参数信息
        LogUtils.verbose(TAG, "unCommonFileInfo enter...");

        String hexStr = HEXUtils.byteToHex(data);
        // Skips 4 hex characters, the first two bytes, before TLV parsing; malformed TLV data
        // raises TLVException to the caller.
        TLVFather tlvList = TLVUtils.builderTlvList(hexStr.substring(4, hexStr.length()));
        return buildFileInfo(tlvList);
    }

    /**
     * Tag 1 is the name as text; tags 2, 3 and 4 are id, file id and size, parsed from hex.
     * Unknown tags are skipped, and missing tags leave those FileInfo fields unset.
     */
    public FileInfo buildFileInfo(TLVFather tlvList) {
        FileInfo fileInfo = new FileInfo();
        List<TLV> tlvs = tlvList.tlvs;
        if (tlvs != null && tlvs.size() > 0) {
            for (TLV currentTlv : tlvs) {
                int tag = Integer.parseInt(currentTlv.getTag(), 16);
                String value = currentTlv.getValue();
                switch (tag) {
                    case 1:
                        fileInfo.setName(HEXUtils.hexToString(value));
                        break;
                    case 2:
                        fileInfo.setId(Integer.parseInt(value, 16));
                        break;
                    case 3:
                        fileInfo.setFileId(Integer.parseInt(value, 16));
                        break;
                    case 4:
                        fileInfo.setSize(Integer.parseInt(value, 16));
                        break;
                    default:
                        break;
                }
            }
        }
        return fileInfo;
    }

    /**
     * Uses the same framing as parseFileInfo. Tags 1 to 5 fill packet index, send offset, chunk
     * length, maximum chunk and total packets. The result is never null; an empty TLV list gives a
     * ChunkPolicy with no fields set.
     */
    public ChunkPolicy parseOffsetInfo(byte[] data) throws TLVException {
        // 文件信息，解包所有参数信息
        LogUtils.verbose(TAG, "unCommonFileInfo enter...");

        String hexStr = HEXUtils.byteToHex(data);
        TLVFather tlvList = TLVUtils.builderTlvList(hexStr.substring(4, hexStr.length()));

        ChunkPolicy chunkPolicy = new ChunkPolicy();
        List<TLV> tlvs = tlvList.tlvs;
        if (tlvs != null && tlvs.size() > 0) {
            for (TLV currentTlv : tlvs) {
                int tag = Integer.parseInt(currentTlv.getTag(), 16);
                String value = currentTlv.getValue();
                switch (tag) {
                    case 1:
                        chunkPolicy.setPacketIndex(Integer.parseInt(value, 16));
                        break;
                    case 2:
                        chunkPolicy.setSendOffset(Integer.parseInt(value, 16));
                        break;
                    case 3:
                        chunkPolicy.setChunkLength(Integer.parseInt(value, 16));
                        break;
                    case 4:
                        chunkPolicy.setMaxChunk(Integer.parseInt(value, 16));
                        break;
                    case 5:
                        chunkPolicy.setTotalPackets(Integer.parseInt(value, 16));
                        break;
                    default:
                        break;
                }
            }
        }
        return chunkPolicy;
    }

    public CommonFileTransferActiveReport parseActiveReport(byte[] data) {
        // 文件信息，解包所有参数信息
        LogUtils.verbose(TAG, "AckAndFileTransferActiveReport enter... data.length = " + data.length);
        CommonFileTransferActiveReport filePacket = null;
        // Packets of 8 bytes or less yield null. Longer ones are split into header and payload, so
        // a 20-byte packet gives a 12-byte payload.
        if (data.length > FIXED_LENGTH) {
            byte[] headerData = new byte[FIXED_LENGTH];
            byte[] valueData = new byte[data.length - FIXED_LENGTH];

            System.arraycopy(data, 0, headerData, 0, FIXED_LENGTH);
            System.arraycopy(data, FIXED_LENGTH, valueData, 0, valueData.length);

            String hexStr = HEXUtils.byteToHex(headerData);
            filePacket = parseApplyData(hexStr.substring(4, hexStr.length()), valueData);
        }

        return filePacket;
    }

    /**
     * hexString holds header bytes 2 to 7 as 12 hex characters: file id, a 4-byte little-endian
     * offset, then the sequence number. For example, 02 10 00 00 00 03 gives file id 2, offset
     * 00000010 hex = 16 and sequence 3.
     */
    private CommonFileTransferActiveReport parseApplyData(String hexString, byte[] valueData) {
        LogUtils.verbose(TAG, "unApplyData ,hexString.length() =  " + hexString);
        CommonFileTransferActiveReport result = new CommonFileTransferActiveReport();

        int fileId = Integer.parseInt(hexString.substring(0, 2), 16);
        long applyOffset =
                Long.parseLong(hexString.substring(8, 10) + hexString.substring(6, 8) + hexString.substring(4, 6)
                        + hexString.substring(2, 4), 16);
        int psn = Integer.parseInt(hexString.substring(10, 12), 16);
        // Holds only the hex text after the 12 header characters; the file data handed on is
        // valueData, not this string.
        String value = hexString.substring(12, hexString.length());
        LogUtils.verbose(TAG, "unApplyData ,fileId = " + fileId);
        LogUtils.verbose(TAG, "unApplyData ,fileId = " + applyOffset);
        LogUtils.verbose(TAG, "unApplyData ,psn = " + psn);
        LogUtils.verbose(TAG, "unApplyData ,value = " + value);
        result.setFileId(fileId);
        result.setOffset(applyOffset);
        result.setIndex(psn);
        result.setValue(valueData);
        return result;
    }

}
