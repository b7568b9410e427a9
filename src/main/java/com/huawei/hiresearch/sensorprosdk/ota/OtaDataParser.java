/*
 * Decodes payloads that the device sends during a firmware update into result objects. Each method
 * turns the bytes into a hex string and drops the first four hex characters, which are the two
 * header bytes; OtaService picks the parser from the second of them. The rest is read as a flat
 * list of tag-length-value items whose tags and values are hex text. The methods share no state,
 * and on a too-short packet or a TLVException they return an error result, null or zero instead of
 * throwing.
 */
package com.huawei.hiresearch.sensorprosdk.ota;

import com.huawei.hiresearch.sensorprosdk.callback.Result;
import com.huawei.hiresearch.sensorprosdk.core.ota.model.FileApplyInfo;
import com.huawei.hiresearch.sensorprosdk.core.ota.model.OtaProgress;
import com.huawei.hiresearch.sensorprosdk.datatype.ota.OtaParameter;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.TLVUtils;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLV;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVException;

import java.util.List;

/**
 * equip data parser
 */
public class OtaDataParser {

    /**
     * parse start ack result
     *
     * @param data 返回数据
     * @return Result
     */
    public static Result<Integer> parseStartAck(byte[] data) {
        String hex = HEXUtils.byteToHex(data);
        try {
            // Example: a three-byte packet gives six hex characters, and the substring below keeps
            // the last two. A two-byte packet gives exactly four, fails this test and falls to the
            // error result.
            if (4 < hex.length()) {
                String strHex = hex.substring(4, hex.length());
                List<TLV> tlvList = TLVUtils.builderOneLayerTLV(strHex);
                for (TLV tlv : tlvList) {
                    // Tags are hex text, so tag "04" parses to 4. Only TLVException is caught, so
                    // a tag or value that is not valid hex propagates a NumberFormatException.
                    int type = Integer.parseInt(tlv.getTag(), 16);
                    String value = tlv.getValue();
                    // error code tag
                    if (type == 4) {
                        // The first tag-4 item wins and its hex value becomes the payload; later
                        // items are not read.
                        return new Result<Integer>(
                                100000,
                                Integer.parseInt(value,
                                        16));
                    }
                }
                // A list without tag 4 yields code 100000 with value 0, the same code OtaService
                // treats as success.
                return new Result<Integer>(100000, 0);
            }
        } catch (TLVException e) {
            // do nothing
        }
        // Reached for a packet of two bytes or fewer, or for a malformed TLV body; the value is
        // null.
        return new Result<Integer>(
                500001,
                null);
    }

    /**
     * parse parameter
     *
     * @param data data
     * @return parameter
     */
    public static Result<OtaParameter> parseParameter(byte[] data) {
        String hex = HEXUtils.byteToHex(data);
        try {
            if (4 < hex.length()) {
                String strHex = hex.substring(4, hex.length());
                OtaParameter parameter = new OtaParameter();
                // TLVUtils.setTlvValueList maps tags to fields; this method only supplies the body
                // and reports 100000 when no TLVException is thrown.
                TLVUtils.setTlvValueList(strHex, parameter);
                return new Result<OtaParameter>(
                        100000,
                        parameter);
            }
        } catch (TLVException e) {
            // do nothing
        }
        return new Result<OtaParameter>(
                500001,
                null);
    }

    /**
     * parse OTA Progress
     *
     * @param data data
     * @return OtaProgress
     */
    public static OtaProgress parseProgress(byte[] data) {
        String hex = HEXUtils.byteToHex(data);
        try {
            if (4 < hex.length()) {
                String strHex = hex.substring(4, hex.length());
                List<TLV> tlvList = TLVUtils.builderOneLayerTLV(strHex);
                OtaProgress progress = new OtaProgress();
                for (TLV tlv : tlvList) {
                    int type = Integer.parseInt(tlv.getTag(), 16);
                    String value = tlv.getValue();
                    switch (type) {
                        case 1:
                            // Tag 1 is the total length and tag 2 the length sent so far, both
                            // parsed from hex as long. Unknown tags are ignored, and a missing tag
                            // leaves its setter uncalled.
                            progress.setTotalLength(Long.parseLong(value, 16));
                            break;
                        case 2:
                            progress.setSentLength(Long.parseLong(value, 16));
                            break;
                        default:
                            break;
                    }
                }
                return progress;
            }
        } catch (TLVException e) {
            // do nothing
        }
        // Null on a short or malformed packet, so callers must check it before use.
        return null;
    }

    /**
     * parse file info
     *
     * @param data data
     * @return FileApplyInfo
     */
    public static FileApplyInfo parseFileInfo(byte[] data) {
        String hex = HEXUtils.byteToHex(data);
        try {
            if (4 < hex.length()) {
                String strHex = hex.substring(4, hex.length());
                List<TLV> tlvList = TLVUtils.builderOneLayerTLV(strHex);
                FileApplyInfo info = new FileApplyInfo();
                for (TLV tlv : tlvList) {
                    int type = Integer.parseInt(tlv.getTag(), 16);
                    String value = tlv.getValue();
                    switch (type) {
                        case 1:
                            // Tags 1 and 2 give the offset and length of the requested region as
                            // int. Tag 3 is a bitmap kept as raw bytes, which OtaService reads as
                            // one bit per unit.
                            info.setFileOffset(Integer.parseInt(value, 16));
                            break;
                        case 2:
                            info.setFileLength(Integer.parseInt(value, 16));
                            break;
                        case 3:
                            info.setFileApplyBitmap(HEXUtils.hexToBytes(value));
                            break;
                        default:
                            break;
                    }
                }
                return info;
            }
        } catch (TLVException e) {
            // do nothing
        }
        // Null on a short or malformed packet; OtaService then ignores the request.
        return null;
    }

    /**
     * parse status
     *
     * @param data data
     * @return status
     */
    public static int parseStatus(byte[] data) {
        String hex = HEXUtils.byteToHex(data);
        try {
            if (4 < hex.length()) {
                String strHex = hex.substring(4, hex.length());
                List<TLV> tlvList = TLVUtils.builderOneLayerTLV(strHex);
                for (TLV tlv : tlvList) {
                    int type = Integer.parseInt(tlv.getTag(), 16);
                    String value = tlv.getValue();
                    if (type == 1) {
                        // Returns the value of the first tag-1 item.
                        return Integer.parseInt(value, 16);
                    }
                }
            }
        } catch (TLVException e) {
            // do nothing
        }
        // Zero covers a missing tag 1, a short packet and a TLVException alike, and OtaService
        // treats zero as a failed update.
        return 0;
    }
}
