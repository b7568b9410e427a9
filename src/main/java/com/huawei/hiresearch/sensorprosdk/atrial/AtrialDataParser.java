/*
 * Decodes an atrial report packet into a Result holding AtrialDataInfo records. A result code
 * other than 100000 is returned with null data. On success the bytes are turned into hex, the
 * first two bytes are skipped, and the rest is split into TLV groups, one record per group. A
 * TLVException gives code 500001 and null data.
 */
package com.huawei.hiresearch.sensorprosdk.atrial;

import com.huawei.hiresearch.sensorprosdk.callback.Result;
import com.huawei.hiresearch.sensorprosdk.datatype.atrial.AtrialDataInfo;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.PacketParser;
import com.huawei.hiresearch.sensorprosdk.utils.TLVUtils;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLV;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVException;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVFather;

import java.util.ArrayList;
import java.util.List;

public class AtrialDataParser {

    public static Result<List<AtrialDataInfo>> parse(byte[] data) {
        List<AtrialDataInfo> dataInfoList = new ArrayList<>();
        int code = PacketParser.parseResultCode(data);
        // Any code other than 100000 stops here before the hex conversion, so failed packets never
        // reach TLV parsing.
        if(100000 != code) {
            return new Result<>(code, null);
        }
        String dataStr = HEXUtils.byteToHex(data);
        // Four hex characters are the first two bytes. A two-byte packet skips the loop and
        // returns the success code with an empty list.
        int beginIndex = 4;
        int endIndex = dataStr.length();
        if (beginIndex < endIndex) {
            String tlvString = dataStr.substring(beginIndex, endIndex);
            try {
                for (TLVFather tlvFather : TLVUtils.builderTlvList(tlvString).tlvfathers) {
                    AtrialDataInfo dataInfo = new AtrialDataInfo();
                    // A group without tag 3, 4 or 5 still yields a record, with tick 0 or an empty
                    // list for what is missing.
                    long sysTick = 0;
                    List<Integer> ppgData = new ArrayList<>();
                    List<Integer> accData = new ArrayList<>();
                    for(TLV tlv :tlvFather.tlvs) {
                        // Tags other than 3, 4 and 5 fall through the switch and are ignored.
                        switch (Integer.parseInt(tlv.getTag(), 16)) {
                            case 3:
                                sysTick = Long.parseLong(tlv.getValue(), 16);
                                break;
                            case 4:
                                for (int i = 0; i < tlv.getValue().length(); i = i + 4) {
                                    String sample = tlv.getValue().substring(i, i + 4);
                                    // Each 4-hex-character sample is read as a signed 16-bit
                                    // value, e.g. "FFFE" gives 65534, and the short cast makes it
                                    // -2.
                                    accData.add((int) (short) (Long.parseLong(sample, 16) & 0xFFFF));
                                }
                                break;
                            case 5:
                                for (int i = 0; i < tlv.getValue().length(); i = i + 8) {
                                    String sample = tlv.getValue().substring(i, i + 8);
                                    // Each sample is 8 hex characters. The int cast keeps the low
                                    // 32 bits, so "FFFFFFFF" becomes -1.
                                    ppgData.add((int) (Long.parseLong(sample, 16) & 0xFFFFFFFF));
                                }
                                break;
                        }
                    }
                    dataInfo.setSys_tick(sysTick);
                    dataInfo.setAcc_data_list(accData);
                    dataInfo.setPpg_data_list(ppgData);
                    dataInfoList.add(dataInfo);
                }
            } catch (TLVException e) {
                code = 500001;
                return new Result<>(code, null);
            }
        }
        return new Result<>(code, dataInfoList);
    }
}
