/*
 * Builds command byte arrays for the device's fitness channel and turns its TLV-encoded replies
 * into SDK data objects. Each entry point that takes reply bytes converts them to hex, drops the
 * first four hex characters, and builds a TLVFather tree through TLVUtils. It then hands the tree
 * to a read method that walks the tree's nested levels by tag number. All methods are static and
 * keep no state, so calls can come in any order.
 */
package com.huawei.hiresearch.sensorprosdk.fitness;

import android.util.Log;

import com.huawei.hiresearch.sensorprosdk.datatype.fitness.Duration;
import com.huawei.hiresearch.sensorprosdk.datatype.fitness.FitnessUserInfo;
import com.huawei.hiresearch.sensorprosdk.datatype.fitness.HeartRateZone;
import com.huawei.hiresearch.sensorprosdk.datatype.fitness.SampleFrame;
import com.huawei.hiresearch.sensorprosdk.datatype.fitness.SamplePoint;
import com.huawei.hiresearch.sensorprosdk.datatype.fitness.StatusFrame;
import com.huawei.hiresearch.sensorprosdk.datatype.fitness.StatusPoint;
import com.huawei.hiresearch.sensorprosdk.datatype.fitness.TodayMotionData;
import com.huawei.hiresearch.sensorprosdk.datatype.fitness.TodayMotionDataArray;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;
import com.huawei.hiresearch.sensorprosdk.utils.TLVUtils;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLV;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVException;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVFather;

import java.util.ArrayList;
import java.util.List;

/**
 * 实现解析分析
 */
public class FitnessParser {
    public static byte[] buildInitCommand() {
        // Encodes the constant values 1 and 0 through intToHex and turns the joined hex back into
        // bytes, so every call yields the same array.
        String initCmd = HEXUtils.intToHex(1) + HEXUtils.intToHex(0);
        return HEXUtils.hexToBytes(initCmd);
    }

    /**
     * Returns a hex string, not bytes: a 0x81 marker, a length, then tag-length-value triples.
     * Tags 2 through 12 each carry one HeartRateZone field with a declared length of 1, in the
     * fixed order of the appends below.
     */
    public static String encodeHeartRateZone(HeartRateZone heartRateZone) {
        StringBuffer valueStringBuffer = new StringBuffer();
        valueStringBuffer.append(HEXUtils.intToHex(2))
                .append(HEXUtils.intToHex(1)).append(HEXUtils.intToHex(
                heartRateZone.getFitnessThreshold()));
        valueStringBuffer.append(HEXUtils.intToHex(3))
                .append(HEXUtils.intToHex(1)).append(HEXUtils.intToHex(
                heartRateZone.getWarmUpThreshold()));
        valueStringBuffer.append(HEXUtils.intToHex(4))
                .append(HEXUtils.intToHex(1)).append(HEXUtils.intToHex(
                heartRateZone.getFatBurnThreshold()));
        valueStringBuffer.append(HEXUtils.intToHex(5))
                .append(HEXUtils.intToHex(1)).append(HEXUtils.intToHex(
                heartRateZone.getAerobicThreshold()));
        valueStringBuffer.append(HEXUtils.intToHex(6))
                .append(HEXUtils.intToHex(1)).append(HEXUtils.intToHex(
                heartRateZone.getAnaerobicThreshold()));
        valueStringBuffer.append(HEXUtils.intToHex(7))
                .append(HEXUtils.intToHex(1)).append(HEXUtils.intToHex(
                heartRateZone.getMaximumThreshold()));
        valueStringBuffer.append(HEXUtils.intToHex(8))
                .append(HEXUtils.intToHex(1))
                .append(HEXUtils.intToHex(heartRateZone.getHRWarnSwitch()));
        valueStringBuffer.append(HEXUtils.intToHex(9))
                .append(HEXUtils.intToHex(1))
                .append(HEXUtils.intToHex(heartRateZone.getHRWarnMax()));
        valueStringBuffer.append(HEXUtils.intToHex(10))
                .append(HEXUtils.intToHex(1))
                .append(HEXUtils.intToHex(heartRateZone.getHRClassifyMethod()));
        valueStringBuffer.append(HEXUtils.intToHex(11))
                .append(HEXUtils.intToHex(1))
                .append(HEXUtils.intToHex(heartRateZone.getHRMaxValue()));
        valueStringBuffer.append(HEXUtils.intToHex(12))
                .append(HEXUtils.intToHex(1))
                .append(HEXUtils.intToHex(heartRateZone.getHRRestValue()));
        // The tail adds tags 0x0D through 0x11, each with length 01 and a literal value, so these
        // five entries never depend on the HeartRateZone argument.
        valueStringBuffer.append("0D0173")
                .append("0E01").append("91")
                .append("0F01").append("A5")
                .append("10")
                .append("01").append("AB").append("11")
                .append("01").append("B9");
        String valueString = valueStringBuffer.toString();
        // The length counts bytes as half the hex characters. If intToHex gives two characters for
        // every field, the 16 triples take 3 bytes each, so the length is 48 (0x30).
        return HEXUtils.intToHex(0x81) + HEXUtils.intToHex(
                valueString.length() / 2) + valueString;
    }

    public static byte[] buildTimeWindowCommand(long startTime, long endTime) {
        String startHex;
        String endHex;

        // Starts with 0x81 and a 0 byte, then optionally appends the times as four-byte unsigned
        // values under tags 3 and 4.
        String cmdId = HEXUtils.intToHex(0x81);
        String cmdTov = HEXUtils.intToHex(0);
        String cmdString = cmdId + cmdTov;
        if (0 != startTime) {
            String startTag = HEXUtils.intToHex(3);
            String startLength = HEXUtils.intToHex(4);
            startHex = HEXUtils.int2Uint32Hex(startTime);
            cmdString += startTag + startLength + startHex;
            // The end-time check is nested inside the start-time check, so endTime is sent only
            // when startTime is non-zero. With startTime 0 the result is just the two header
            // bytes, whatever endTime holds.
            if (0 != endTime) {
                String endTag = HEXUtils.intToHex(4);
                String endLength = HEXUtils.intToHex(4);
                endHex = HEXUtils.int2Uint32Hex(endTime);
                cmdString += endTag + endLength + endHex;
            }
        }
        return HEXUtils.hexToBytes(cmdString);
    }

    /**
     * The output is 0x81, 0x04, 0x02, 0x02, then index as a two-byte value.
     */
    public static byte[] buildUint16Command(int index) {
        String cmdId = HEXUtils.intToHex(0x81);
        String tag = HEXUtils.intToHex(4);
        String tagLength = HEXUtils.intToHex(2);
        String tagValue = HEXUtils.intToHex(2);
        // int2Uint16Hex is the only step that depends on the argument; every other part of the
        // command is constant.
        String indexHex = HEXUtils.int2Uint16Hex(index);
        String cmdString = cmdId + tag + tagLength + tagValue + indexHex;
        return HEXUtils.hexToBytes(cmdString);
    }

    /**
     * Reads the top-level reply TLVs and turns the tag 0x7F value into the return code. A
     * malformed TLV body propagates as the declared TLVException.
     */
    public static int parseResultCode(byte[] bytes) throws TLVException {
        String hex = HEXUtils.byteToHex(bytes);
        // Dropping four hex characters skips the first two reply bytes, the id and tov that
        // parseUserInfo also skips. A reply shorter than two bytes makes substring throw
        // StringIndexOutOfBoundsException before any TLV parsing starts.
        hex = hex.substring(4, hex.length());

        TLVFather tlvFather = TLVUtils.builderTlvList(hex);
        // result has one slot per top-level TLV, so a reply with none has no result[0].
        int[] result = readResultCodes(tlvFather);
        // A code of 100000 is reported as 0. Any other code passes through, including 0 when tag
        // 7F is absent at the top level.
        return (result.length > 0 && 100000 != result[0] ? result[0] : 0);
    }

    /**
     * Each grandchild group in the tree becomes one TodayMotionData, as readTodayMotions walks it.
     */
    public static TodayMotionDataArray parseTodayMotions(byte[] bytes) throws TLVException {
        String hex = HEXUtils.byteToHex(bytes);
        hex = hex.substring(4, hex.length());

        TLVFather tlvFather = TLVUtils.builderTlvList(hex);
        return readTodayMotions(tlvFather);
    }

    /**
     * Returns the last tag 0x02 value found at the second tree level, or 0 when there is none.
     */
    public static int parseCountValue(byte[] bytes) throws TLVException {
        String hex = HEXUtils.byteToHex(bytes);
        hex = hex.substring(4, hex.length());

        TLVFather tlvFather = TLVUtils.builderTlvList(hex);
        return readCountField(tlvFather);
    }

    /**
     * 解析出返回总数 count
     *
     * @param tlvFather TLV father
     * @return 返回总数
     */
    private static int readCountField(TLVFather tlvFather) {
        // Only the TLVs directly under each child father are read, and deeper groups are skipped.
        // A later tag 0x02 overwrites an earlier one, and a value above 0x7FFFFFFF makes
        // Integer.parseInt throw NumberFormatException.
        int count = 0;
        List<TLVFather> tlvFathers = tlvFather.tlvfathers;
        for (int i = 0; i < tlvFathers.size(); i++) {
            List<TLV> tlvList = tlvFathers.get(i).tlvs;
            // 读取TLV子项，无tlvfather子项
            for (int j = 0; j < tlvList.size(); j++) {
                String tValue = tlvList.get(j).getValue();
                int tTag = Integer.parseInt(tlvList.get(j).getTag(), 16);
                if (tTag == 0x02) {
                    count = Integer.parseInt(tValue, 16);
                }
            }
        }
        return count;
    }

    /**
     * Produces one SampleFrame whose points are timed per group, as readSampleFrame walks the
     * tree.
     */
    public static SampleFrame parseSampleFrame(byte[] bytes) throws TLVException {
        String hex = HEXUtils.byteToHex(bytes);
        hex = hex.substring(4, hex.length());

        TLVFather tlvFather = TLVUtils.builderTlvList(hex);
        return readSampleFrame(tlvFather);
    }

    /**
     * 解析出 sampleFrame
     *
     * @param tlvFather TLV father
     * @return return sampleFrame
     */
    private static SampleFrame readSampleFrame(TLVFather tlvFather) {
        // Walks two levels. TLVs directly under each child father supply the frame start time
        // under tag 3. Each grandchild group yields sample points: tag 5 gives the interval, tag 6
        // holds a packed record, and any other tag becomes one SamplePoint typed by its tag
        // number.
        SampleFrame sampleFrame = new SampleFrame();
        List<SamplePoint> dataRawSample = new ArrayList<>();
        // timeStamp is declared outside the loops. A child father without its own tag 3 reuses the
        // last start time seen under an earlier child, and the value stays 0 until one appears.
        int timeStamp = 0;
        List<TLVFather> tlvFathers = tlvFather.tlvfathers;
        for (int fatherIndex = 0; fatherIndex < tlvFathers.size(); fatherIndex++) {
            List<TLV> tlvList = tlvFathers.get(fatherIndex).tlvs;
            // 读取TLV子项：TAG为03的存放startTimeStamp
            for (int i = 0; i < tlvList.size(); i++) {
                String tValue = tlvList.get(i).getValue();
                int tTag = Integer.parseInt(tlvList.get(i).getTag(), 16);
                if (tTag == 0x03) {
                    // 存起这个tag的值，后面与interval一起计算样本点时间
                    timeStamp = Integer.parseInt(tValue, 16);
                    sampleFrame.setTimeStamp(timeStamp);
                }
            }
            List<TLVFather> subTlvFathers = tlvFathers.get(fatherIndex).tlvfathers;
            // 读取Fathers里面的子父项
            for (int subFatherIndex = 0; subFatherIndex < subTlvFathers.size(); subFatherIndex++) {
                List<TLV> subTlvList = subTlvFathers.get(subFatherIndex).tlvs;
                // 存放一组sampleValue集合
                List<SamplePoint> groupSamples = new ArrayList<>();
                // interval resets to 0 for each group, so a group with no tag 5 is stamped with
                // the start time itself.
                int interval = 0;
                // 开始解析SampleValue
                for (int i = 0; i < subTlvList.size(); i++) {
                    String tValue = subTlvList.get(i).getValue();
                    int tTag = Integer.parseInt(subTlvList.get(i).getTag(), 16);
                    if (tTag == 5) {
                        interval = Integer.parseInt(tValue, 16);
                    } else if (tTag == 6) { // data_offset
                        // Tag 6 can expand into several points, one per selected flag bit, and all
                        // of them are later stamped with the same group time.
                        List<SamplePoint> samplePoints = decodeSamplePoints(tValue);
                        groupSamples.addAll(samplePoints);
                    } else {
                        // The value is read as a single hex integer, so a non-hex or too-large
                        // value throws NumberFormatException out of parseSampleFrame.
                        int value = Integer.parseInt(tValue, 16);
                        SamplePoint samplePoint = new SamplePoint(tTag, value);
                        groupSamples.add(samplePoint);
                    }
                }
                // Times are applied only after the whole group is read, so a tag 5 may follow the
                // samples it dates.
                groupSamples = applyTimeStamps(
                    groupSamples, timeStamp, interval);
                dataRawSample.addAll(groupSamples);
            }
        }
        sampleFrame.setDataRawSample(dataRawSample);
        return sampleFrame;
    }

    private static List<SamplePoint> applyTimeStamps(
        List<SamplePoint> groupSamples, long timeStamp, int interval) {
        // Every point in the group gets the same time: start plus the interval in minutes,
        // converted to seconds. For example, start 1000 with interval 3 gives 1000 + 180 = 1180.
        long fixedStamp = timeStamp + (interval * 60);
        for (SamplePoint samplePoint : groupSamples) {
            samplePoint.setTimeStamp(fixedStamp);
        }
        return groupSamples;
    }

    /**
     * Decodes a packed tag 6 value. It holds one or more flag bytes, then the fields chosen by
     * bits of the first flag byte, read in bit order from 0x01 upward.
     */
    private static List<SamplePoint> decodeSamplePoints(String value) {
        int dataFlag = 0;
        // cursor counts hex characters, so 2 points just past the first flag byte. An empty value
        // makes the substring on the following line throw.
        int cursor = 2;
        List<Integer> flag = new ArrayList<>();
        List<SamplePoint> points = new ArrayList<>();
        // 先存入data_flag
        dataFlag = Integer.parseInt(value.substring(0, 2), 16);
        flag.add(dataFlag);
        // While the current flag byte has bit 0x80 set, another flag byte follows. These extra
        // bytes are only skipped over, since field selection reads flag.get(0) alone. If the
        // string ends mid-chain, the loop stops.
        while ((dataFlag & 0x80) != 0) {
            if (value.length() < cursor + 2) { break; }
            dataFlag = Integer.parseInt(value.substring(cursor, cursor + 2), 16);
            flag.add(dataFlag);
            cursor = cursor + 2;
        }

        // 拼接data_offset
        if (flag.size() >= 1) {
            // Bits 0x01 to 0x10 each select a two-byte field and map to point types 4, 1, 2, 3 and
            // 5; bits 0x20 and 0x40 select one-byte fields of types 6 and 7. For example, value
            // 030010000A has flag 0x03, so type 4 reads 0010 = 16 and type 1 reads 000A = 10, with
            // cursor moving 2, 6, 10.
            if ((flag.get(0) & 0x01) != 0) {
                // A field too short to read is dropped without moving the cursor. A later one-byte
                // field can still read the characters that were left.
                if (value.length() < cursor + 4) {}
                else {
                    int dataOffset = Integer.parseInt(value.substring(cursor, cursor + 4), 16);
                    SamplePoint samplePoint = new SamplePoint(0x04, dataOffset);
                    points.add(samplePoint);
                    cursor = cursor + 4;
                }
            }
            if ((flag.get(0) & 0x02) != 0) {
                if (value.length() < cursor + 4) {}
                else {
                    int dataOffset = Integer.parseInt(value.substring(cursor, cursor + 4), 16);
                    SamplePoint samplePoint = new SamplePoint(0x01, dataOffset);
                    points.add(samplePoint);
                    cursor = cursor + 4;
                }
            }
            if ((flag.get(0) & 0x04) != 0) {
                if (value.length() < cursor + 4) {}
                else {
                    int dataOffset = Integer.parseInt(value.substring(cursor, cursor + 4), 16);
                    SamplePoint samplePoint = new SamplePoint(0x02, dataOffset);
                    points.add(samplePoint);
                    cursor = cursor + 4;
                }
            }
            if ((flag.get(0) & 0x08) != 0) {
                if (value.length() < cursor + 4) {}
                else {
                    int dataOffset = Integer.parseInt(value.substring(cursor, cursor + 4), 16);
                    SamplePoint samplePoint = new SamplePoint(0x03, dataOffset);
                    points.add(samplePoint);
                    cursor = cursor + 4;
                }
            }
            if ((flag.get(0) & 0x10) != 0) {
                if (value.length() < cursor + 4) {}
                else {
                    int dataOffset = Integer.parseInt(value.substring(cursor, cursor + 4), 16);
                    SamplePoint samplePoint = new SamplePoint(0x05, dataOffset);
                    points.add(samplePoint);
                    cursor = cursor + 4;
                }
            }
            if ((flag.get(0) & 0x20) != 0) {
                if (value.length() < cursor + 2) {}
                else {
                    int dataOffset = Integer.parseInt(value.substring(cursor, cursor + 2), 16);
                    SamplePoint samplePoint = new SamplePoint(0x06, dataOffset);
                    points.add(samplePoint);
                    cursor = cursor + 2;
                }
            }
            // This is the last field, so its branch leaves cursor unchanged.
            if ((flag.get(0) & 0x40) != 0) {
                if (value.length() < cursor + 2) {}
                else {
                    int dataOffset = Integer.parseInt(value.substring(cursor, cursor + 2), 16);
                    SamplePoint samplePoint = new SamplePoint(0x07, dataOffset);
                    points.add(samplePoint);
                }
            }
        }
        return points;
    }

    /**
     * Does the same walk as parseCountValue and returns the last tag 0x02 value at the second
     * level, or 0.
     */
    public static int parseTotalCount(byte[] bytes) throws TLVException {
        String hex = HEXUtils.byteToHex(bytes);
        hex = hex.substring(4, hex.length());
        TLVFather tlvFather = TLVUtils.builderTlvList(hex);
        return readTotalCount(tlvFather);
    }

    /**
     * 解析出返回总数 count
     *
     * @param tlvFather TLV father
     * @return 返回总数
     */
    private static int readTotalCount(TLVFather tlvFather) {
        // Repeats readCountField step for step, so a change to how counts are read has to be made
        // in both.
        int totalCount = 0;
        List<TLVFather> tlvFathers = tlvFather.tlvfathers;
        for (int i = 0; i < tlvFathers.size(); i++) {
            List<TLV> tlvList = tlvFathers.get(i).tlvs;

            for (int j = 0; j < tlvList.size(); j++) {
                String tValue = tlvList.get(j).getValue();
                int tTag = Integer.parseInt(tlvList.get(j).getTag(), 16);
                if (tTag == 0x02) {
                    totalCount = Integer.parseInt(tValue, 16);
                }
            }
        }
        return totalCount;
    }

    /**
     * Produces one StatusFrame in which each grandchild group expands into per-minute
     * StatusPoints.
     */
    public static StatusFrame parseStatusFrame(byte[] bytes) throws TLVException {
        String hex = HEXUtils.byteToHex(bytes);
        hex = hex.substring(4, hex.length());

        TLVFather tlvFather = TLVUtils.builderTlvList(hex);
        return readStatusFrame(tlvFather);
    }

    /**
     * 解析出 statusFrame
     *
     * @param father TLV father
     * @return return statusFrame
     */
    public static StatusFrame readStatusFrame(TLVFather father) {
        // Child-level tag 3 sets the frame start time, with the last one winning. The points do
        // not use it; each takes its time from its own group's duration.
        StatusFrame statusFrame = new StatusFrame();
        List<StatusPoint> dataRawStatus = new ArrayList<>();
        List<TLVFather> tlvFathers = father.tlvfathers;
        // 读取自父项
        for (int x = 0; x < tlvFathers.size(); x++) {
            List<TLV> tvList = tlvFathers.get(x).tlvs;
            // 读取TLV子项：TAG为03的存放startTimeStamp
            for (int i = 0; i < tvList.size(); i++) {
                String tValue = tvList.get(i).getValue();
                int tTag = Integer.parseInt(tvList.get(i).getTag(), 16);
                if (tTag == 0x03) {
                    statusFrame.setTimeStamp(Integer.parseInt(tValue, 16));
                }
            }
            List<TLVFather> twoFathers = tlvFathers.get(x).tlvfathers;//同层
            // StatusValue部分
            for (int i = 0; i < twoFathers.size(); i++) {
                List<TLV> twoLevelList = twoFathers.get(i).tlvs;//子项
                // duration and tType reset for each group. A group lacking tag 5 keeps duration
                // null and a group lacking tag 4 keeps type 0; either way expandStatusPoints
                // returns no points.
                Duration duration = null;
                List<StatusPoint> statusPointList;
                int tType = 0;
                for (int j = 0; j < twoLevelList.size(); j++) {
                    String twoLevelValue = twoLevelList.get(j).getValue();
                    int twoLevelTag = Integer.parseInt(twoLevelList.get(j).getTag(), 16);
                    if (twoLevelTag == 0x4) {
                        // type
                        tType = Integer.parseInt(twoLevelValue, 16);
                    } else if (twoLevelTag == 0x5) {
                        // duration
                        duration = parseStatusDuration(tType, twoLevelValue);
                    }
                }
                // tag 04 may come before or after tag 05 in the group, since the duration parse
                // does not depend on the type.
                statusPointList = expandStatusPoints(tType, duration);
                Log.i("FitnessParseUtils", "get status:" + statusPointList);
                dataRawStatus.addAll(statusPointList);
            }
        }
        statusFrame.setDataRawStatus(dataRawStatus);
        return statusFrame;
    }

    /**
     * Expects exactly 12 hex characters: a four-byte start time, then a two-byte count of minutes.
     * Any other length is logged and a fresh Duration is returned with no field set.
     */
    public static Duration parseStatusDuration(int tType, String twoLevelValue) {
        Duration duration = new Duration();
        if (twoLevelValue.length() != 12) {
            Log.i("FitnessParseUtils", "parseStatusDuration invalid duration" + twoLevelValue);
            return duration;
        }

        String startTimeStr = twoLevelValue.substring(0, 8);
        String offsetStr = twoLevelValue.substring(8, 12);
        // A start above 0x7FFFFFFF makes parseInt throw, and the catch only logs it. Neither
        // setter then runs, because both parses come first.
        try {
            int startTime = Integer.parseInt(startTimeStr, 16);
            int offset = Integer.parseInt(offsetStr, 16);
            duration.setStartTime(startTime);
            duration.setOffset(offset);
        } catch (Exception e) {
            Log.e("FitnessParseUtils", "parseStatusDuration parse time error" + e);
        }
        Log.v("FitnessParseUtils", "duration" + duration.toString());
        return duration;
    }

    /**
     * Emits one point per minute, spaced 60 seconds apart from the start and all of type tType.
     * Start 1000 with offset 3 gives points at 1000, 1060 and 1120; offset 0 gives none.
     */
    private static List<StatusPoint> expandStatusPoints(int tType, Duration duration) {
        List<StatusPoint> points = new ArrayList<>();
        if (tType == 0 || duration == null) {
            return points;
        }

        for (int m = 0; m < duration.getOffset(); m++) {
            StatusPoint statusPoint = new StatusPoint();
            statusPoint.setType(tType);
            Log.i("DURATION", "time is " + duration.getStartTime() + duration.getOffset() * 60);
            statusPoint.setTimeStamp(duration.getStartTime() + (m * 60));
            points.add(statusPoint);
        }
        return points;
    }


    /**
     * 解析数据
     *
     * @param tlvFather 底层数据
     * @return 应答码
     */
    public static int[] readResultCodes(TLVFather tlvFather) {
        // 读取TLV子项
        List<TLV> tlvList = tlvFather.tlvs;
        // Only slot 0 is ever written, and it takes the value of the last tag 0x7F seen; every
        // other slot stays 0. For example, top-level tags 01 then 7F give [code, 0].
        int[] codes = new int[tlvList.size()];
        for (int i = 0; i < codes.length; i++) {
            String tValue = tlvList.get(i).getValue();
            int tTag = Integer.parseInt(tlvList.get(i).getTag(), 16);
            if (tTag == 0x7f && codes.length > 0) {
                codes[0] = Integer.parseInt(tValue, 16);
            }
        }
        return codes;
    }

    // TAG=04 运动类型motion_type
    // TAG=05 步数总计
    // TAG=06 卡路里
    // TAG=07 距离

    /**
     * 解析数据
     *
     * @param tlvFather 底层数据
     * @return TodayMotionDataArray
     */
    public static TodayMotionDataArray readTodayMotions(TLVFather tlvFather) {
        // Only grandchild groups are read. Each group's TLVs become one TodayMotionData, appended
        // in tree order, and TLVs directly under a child father are ignored.
        TodayMotionDataArray todayMotionDataArray = new TodayMotionDataArray();
        // tlvfather下为现在存放的TLVList，还可能有多层的TLV子项
        List<TLVFather> tlvFathers = tlvFather.tlvfathers;

        for (int i = 0; i < tlvFathers.size(); i++) {
            // 输入为list<tlv>  输出单个tod对象
            List<TLVFather> subtlvFathers = tlvFathers.get(i).tlvfathers;
            for (int j = 0; j < subtlvFathers.size(); j++) {
                List<TLV> motionTlvs = subtlvFathers.get(j).tlvs;
                TodayMotionData todayMotionData = readTodayMotion(motionTlvs);
                // 加载进去
                todayMotionDataArray.getDataTotalMotions().add(todayMotionData);
            }
        }
        return todayMotionDataArray;
    }

    /**
     *
     * @param tlvList TLV列表
     * @return 单条运动数据
     */
    private static TodayMotionData readTodayMotion(List<TLV> tlvList) {
        // Unknown tags are skipped, and a repeated tag overwrites the earlier value. A value that
        // fails to parse falls back to that field's fixed default instead of aborting the whole
        // array.
        TodayMotionData todayMotionData = new TodayMotionData();
        // 读取 4-7
        for (int i = 0; i < tlvList.size(); i++) {
            // 这里放的就是本次样本点的数据
            switch (Integer.parseInt(tlvList.get(i).getTag(), 16)) {
                case 0x04: // motion_type
                    int motionType =
                        parseIntOrDefault(tlvList.get(i).getValue(), 0);
                    todayMotionData.setMotion_type(motionType);
                    break;
                case 0x05: // step
                    int step = parseIntOrDefault(tlvList.get(i).getValue(), 999999);
                    todayMotionData.setStep(step);
                    break;
                case 0x06: // calorie
                    int calorie =
                        parseIntOrDefault(tlvList.get(i).getValue(), 999990000);
                    todayMotionData.setCalorie(calorie);
                    break;
                case 0x07: // distance
                    int distance =
                        parseIntOrDefault(tlvList.get(i).getValue(), 999900000);
                    todayMotionData.setDistance(distance);
                    break;
                default:
            }
        }
        return todayMotionData;
    }

    /**
     * Parses value as hex and catches every exception. An empty, non-hex or over-0x7FFFFFFF value
     * therefore logs an error and returns defaultValue.
     */
    private static int parseIntOrDefault(String value, int defaultValue) {
        int result;
        try {
            result = Integer.parseInt(value, 16);
        } catch (Exception ex) {
            result = defaultValue;
            LogUtils.error("FitnessParseUtils", "parse integer Exception:"
                + ex.getMessage() + ", default value:" + defaultValue);
        }
        return result;
    }

    public static FitnessUserInfo parseUserInfo(byte[] bytes) throws TLVException {
        String hex = HEXUtils.byteToHex(bytes);
        hex = hex.substring(4, hex.length());// no need id & tov

        TLVFather tlvFather = TLVUtils.builderTlvList(hex);

        return readUserInfo(tlvFather);
    }

    /**
     * 解析数据
     *
     * @param tlvFather 底层数据
     * @return userInfo
     */
    public static FitnessUserInfo readUserInfo(TLVFather tlvFather) {
        // Reads only TLVs directly under each child father: tag 3 height, tag 4 weight, tag 6
        // birthday and tag 7 gender. Unlike readTodayMotion, a bad hex value here throws
        // NumberFormatException out of the method.
        FitnessUserInfo userInfo = new FitnessUserInfo();
        List<TLVFather> tlvFathers = tlvFather.tlvfathers;
        for (TLVFather entry : tlvFathers) {
            // 读取TLV子项
            List<TLV> tlvList = entry.tlvs;
            for (int i = 0; i < tlvList.size(); i++) {
                String value = tlvList.get(i).getValue();
                int tTag = Integer.parseInt(tlvList.get(i).getTag(), 16);
                switch (tTag) {
                    case 0x03:
                        userInfo.setHeight(Integer.parseInt(value, 16));
                        break;
                    case 0x04:
                        userInfo.setWeight(Integer.parseInt(value, 16));
                        break;
                    case 0x06:
                        // 解析为年月日
                        if (8 == value.length()) {
                            // The birthday must be exactly 8 hex characters: a two-byte year, then
                            // a one-byte month and day. Any other length leaves it unset.
                            int year = Integer.parseInt(value.substring(0, 4), 16);
                            int month = Integer.parseInt(value.substring(4, 6), 16);
                            int day = Integer.parseInt(value.substring(6, 8), 16);
                            // %d adds no zero padding, so month 3 and day 5 appear as 3 and 5, not
                            // 03 and 05.
                            String birthdateStr = String.format("%d-%d-%d", year, month, day);
                            userInfo.setBirthday(birthdateStr);
                        }
                        break;
                    case 0x07:
                        userInfo.setGender(Integer.parseInt(value, 16));
                        break;
                    default:
                }
            }
        }
        return userInfo;
    }
}
