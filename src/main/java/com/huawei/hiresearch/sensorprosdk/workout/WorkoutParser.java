/*
 * Decodes byte payloads from a workout data exchange into SDK data objects, each returned in a
 * Result that carries 100000 on the success paths and 500001 when input is too short or TLV
 * parsing fails. The three real-time and statistics parsers and parseWorkOutRecords turn the bytes
 * into a hex string, drop its first four characters and walk the rest as TLV elements through
 * TLVUtils. parseWorkoutData instead walks the raw bytes from offset 4, copies tag 4 as a header
 * and tag 5 as a detail block, reads the header with parseWorkoutHeader, then uses the header's
 * record count and bitmap to decode the block in parseWorkoutDetails. getDetailFieldLength gives
 * the size of one detail record. The class holds no state.
 */
package com.huawei.hiresearch.sensorprosdk.workout;

import com.huawei.hiresearch.sensorprosdk.callback.Result;
import com.huawei.hiresearch.sensorprosdk.datatype.workout.RealTimeWorkoutData;
import com.huawei.hiresearch.sensorprosdk.datatype.workout.WorkOutRecord;
import com.huawei.hiresearch.sensorprosdk.datatype.workout.WorkOutRecordStatistics;
import com.huawei.hiresearch.sensorprosdk.datatype.workout.WorkoutData;
import com.huawei.hiresearch.sensorprosdk.datatype.workout.WorkoutDetailData;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;
import com.huawei.hiresearch.sensorprosdk.utils.ParaserUtil;
import com.huawei.hiresearch.sensorprosdk.utils.TLVUtils;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLV;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVException;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVFather;

import java.util.ArrayList;
import java.util.List;

public class WorkoutParser {
    /**
     * Only the first top-level element with tag 0x81 is used, and its value is handed to
     * TLVUtils.setTlvValueList to fill the object. With no such element the result is 100000 with
     * null data, so callers must check the data for null. A hex string of four characters or fewer
     * gives 500001.
     */
    public static Result<WorkOutRecordStatistics> parseStatistics(byte[] data) {
        String hex = HEXUtils.byteToHex(data);
        try {
            if (hex.length() > 4) {
                String tlvHex = hex.substring(4, hex.length());
                List<TLV> tlvList = TLVUtils.builderOneLayerTLV(tlvHex);
                for (TLV tlv : tlvList) {
                    int tag = Integer.parseInt(tlv.getTag(), 16);
                    if (tag == 0x81) {
                        WorkOutRecordStatistics workOutRecordStatistics = new WorkOutRecordStatistics();
                        TLVUtils.setTlvValueList(tlv.getValue(), workOutRecordStatistics);
                        return new Result<>(100000, workOutRecordStatistics);
                    }
                }
                return new Result<>(100000, null);
            } else {
                return new Result<>(500001, null);
            }
        } catch (TLVException e) {
            return new Result<>(500001, null);
        }
    }

    /**
     * Same flow as parseStatistics, filling a RealTimeWorkoutData from the 0x81 value.
     */
    public static Result<RealTimeWorkoutData> parseRealTimeData(byte[] data) {
        String hex = HEXUtils.byteToHex(data);
        try {
            if (hex.length() > 4) {
                String tlvHex = hex.substring(4, hex.length());
                List<TLV> tlvList = TLVUtils.builderOneLayerTLV(tlvHex);
                for (TLV tlv : tlvList) {
                    int tag = Integer.parseInt(tlv.getTag(), 16);
                    if (tag == 0x81) {
                        RealTimeWorkoutData realTimeData = new RealTimeWorkoutData();
                        TLVUtils.setTlvValueList(tlv.getValue(), realTimeData);
                        return new Result<>(100000, realTimeData);
                    }
                }
                return new Result<>(100000, null);
            } else {
                return new Result<>(500001, null);
            }
        } catch (TLVException e) {
            return new Result<>(500001, null);
        }
    }

    /**
     * Unlike parseRealTimeData, the 0x81 value is split again into TLVs and only sub-tag 2 is
     * read, as a hex integer, into the operator type. An 0x81 element with no sub-elements still
     * returns a non-null object with default fields.
     */
    public static Result<RealTimeWorkoutData> parseRealTimeOperatorType(byte[] data) {
        String hex = HEXUtils.byteToHex(data);
        try {
            if (hex.length() > 4) {
                String tlvHex = hex.substring(4, hex.length());
                List<TLV> tlvList = TLVUtils.builderOneLayerTLV(tlvHex);
                for (TLV tlv : tlvList) {
                    int tag = Integer.parseInt(tlv.getTag(), 16);
                    if (tag == 0x81) {
                        RealTimeWorkoutData realTimeData = new RealTimeWorkoutData();
                        List<TLV> list = TLVUtils.builderOneLayerTLV(tlv.getValue());
                        if (list != null && !list.isEmpty()) {
                            for (TLV subTlv : list) {
                                int subTag = Integer.parseInt(subTlv.getTag(), 16);
                                switch (subTag) {
                                    case 2:
                                        realTimeData.setOperator_type(Integer.parseInt(subTlv.getValue(), 16));
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        return new Result<>(100000, realTimeData);
                    }
                }
                return new Result<>(100000, null);
            } else {
                return new Result<>(500001, null);
            }
        } catch (TLVException e) {
            return new Result<>(500001, null);
        }
    }

    /**
     * Fixed offsets: 0–1 workout id, 2–3 frame number, 4–7 timestamp, 8 interval, 9–10 record
     * count, 11 data size, 12–13 bitmap; bytes after offset 13 are not read. Null or fewer than 14
     * bytes returns null, which leaves parseWorkoutData with null data.
     */
    private static WorkoutData parseWorkoutHeader(byte[] bytes) {
        if (bytes != null && bytes.length >= 14) {//头部最小14个字节
            WorkoutData workoutData = new WorkoutData();
            workoutData.setWorkoutId(ParaserUtil.byteArrayToInt2(0, bytes, false));
            workoutData.setFrameNo(ParaserUtil.byteArrayToInt2(2, bytes, false));
            workoutData.setTimeStamp(ParaserUtil.byteArrayToInt4(4, bytes, false));
            workoutData.setInterval(ParaserUtil.byteArrayToInt(8, bytes));
            workoutData.setDataArraySize(ParaserUtil.byteArrayToInt2(9, bytes, false));
            workoutData.setDataSize(ParaserUtil.byteArrayToInt(11, bytes));
            LogUtils.info("xxxxxxx", ParaserUtil.byteArrayToInt2(12, bytes, false));
            workoutData.setBitmap(ParaserUtil.byteArrayToInt2(12, bytes, false));
            return workoutData;
        } else {
            return null;
        }
    }

    /**
     * Records lie back to back in bytes, and each holds only the fields whose bitmap bit is set,
     * in bit order from 0x01 up to 0x80; at most dataArraySize records are produced.
     */
    private static List<WorkoutDetailData> parseWorkoutDetails(int dataArraySize, int dataLength, byte[] bytes, int bitmap) {
        List<WorkoutDetailData> resultList = new ArrayList<>();
        int index = 0;
        // fixLen is checked before each record so that every field read stays inside bytes, and a
        // short tail ends the loop instead of yielding a partial record. Example: bitmap 0x03
        // gives fixLen 3 (hr 1 + speed 2); with 10 bytes and a count of 5, records start at 0, 3
        // and 6, and at index 9 the check 9 + 3 > 10 breaks, returning 3 items.
        int fixLen = getDetailFieldLength(bitmap);

        while (dataArraySize > 0) {
            WorkoutDetailData item = new WorkoutDetailData();
            // A null detail block yields an empty list.
            if (bytes == null || index + fixLen > bytes.length) {
                break;
            }
            if ((bitmap & 0x01) == 0x01) {
                int hr = ParaserUtil.byteArrayToInt(index, bytes);
                // Values of 255 or more are stored as 0.
                if (hr >= 255) {
                    hr = 0;
                }
                item.setHr(hr);
                index++;
            }
            if ((bitmap & 0x02) == 0x02) {
                item.setSpeed(ParaserUtil.byteArrayToInt2(index, bytes, false));
                index += 2;
            }
            if ((bitmap & 0x04) == 0x04) {
                // The raw byte is scaled by 12, so 10 becomes 120.
                item.setWalkRate(12 * ParaserUtil.byteArrayToInt(index, bytes));
                index++;
            }
            if ((bitmap & 0x08) == 0x08) {
                item.setSwolf(ParaserUtil.byteArrayToInt2(index, bytes));
                index += 2;
            }
            if ((bitmap & 0x10) == 0x10) {
                item.setSwimRate(ParaserUtil.byteArrayToInt2(index, bytes));
                index += 2;
            }
            if ((bitmap & 0x20) == 0x20) {
                item.setAltitude(ParaserUtil.byteArrayToInt4(index, bytes));
                index += 4;
            }
            // This byte is stepped over without being stored; it is still counted in fixLen, so
            // later fields stay aligned.
            if ((bitmap & 0x40) == 0x40) {
                index++;
            }
            if ((bitmap & 0x80) == 0x80) {
                item.setCalorie(ParaserUtil.byteArrayToInt2(index, bytes));
                index += 2;
            }
            // With bitmap 0, fixLen is 0 and the loop adds dataArraySize empty items.
            resultList.add(item);
            dataArraySize--;
        }
        return resultList;
    }

    public static Result<WorkoutData> parseWorkoutData(byte[] bytes) {
        // The first four bytes are skipped, so only they are required; the element walk starts at
        // offset 4.
        if (bytes.length < 4) {
            return new Result<>(500001, null);
        }
        byte[] headerRaw = null;
        byte[] detailRaw = null;
        for (int i = 4; i < bytes.length; ) {
            // Each element has a 1-byte tag and then a length field; TLVUtils.tlvLength returns
            // the value length in len[0] and the byte count of the length field in len[1], and i
            // moves past both before the value.
            int tag = ParaserUtil.byteArrayToInt(i, bytes);
            i++;
            int[] len = TLVUtils.tlvLength(i, bytes);
            i += len[1];
            // A negative length or a value that runs past the array ends the walk, keeping any
            // header or detail copied so far.
            if (len[0] < 0 || i > bytes.length || len[0] > bytes.length - i) {
                break;
            }
            if (tag == 4) {
                // The header is copied only when at least one byte follows its value, while the
                // detail block may end exactly at the array end. A repeated tag overwrites the
                // earlier copy.
                if (len[0] < bytes.length - i) {
                    headerRaw = new byte[len[0]];
                    System.arraycopy(bytes, i, headerRaw, 0, len[0]);
                }
            }
            if (tag == 5) {
                if (len[0] <= bytes.length - i) {
                    detailRaw = new byte[len[0]];
                    System.arraycopy(bytes, i, detailRaw, 0, len[0]);
                }
            }
            // Elements with other tags are stepped over by their length.
            i += len[0];
        }
        // A missing or short header leaves data null while the code is still 100000.
        WorkoutData workoutData = parseWorkoutHeader(headerRaw);
        if (workoutData != null) {
            workoutData.setDetailDataList(parseWorkoutDetails(workoutData.getDataArraySize(), workoutData.getDataSize(), detailRaw, workoutData.getBitmap()));
        }
        return new Result<>(100000, workoutData);
    }

    /**
     * Each child of each top-level node in the TLV tree becomes one WorkOutRecord, filled from
     * that child's direct TLVs with their values read as hex integers.
     */
    public static Result<List<WorkOutRecord>> parseWorkOutRecords(byte[] data) {
        String hex = HEXUtils.byteToHex(data);
        if (hex.length() > 4) {
            String tlvHex = hex.substring(4, hex.length());
            TLVFather tlvFather;
            try {
                tlvFather = TLVUtils.builderTlvList(tlvHex);
            } catch (TLVException e) {
                // A malformed TLV string yields 500001 and no records.
                return new Result<>(500001, null);
            }
            List<WorkOutRecord> records = new ArrayList<>();
            for (TLVFather topNode : tlvFather.tlvfathers) {
                List<TLVFather> tlvFatherItems = topNode.tlvfathers;
                // Top-level nodes without children add no records.
                if (tlvFatherItems == null || tlvFatherItems.isEmpty()) {
                    continue;
                }
                for (TLVFather tlvFatherItem : tlvFatherItems) {
                    WorkOutRecord workOutRecord = new WorkOutRecord();
                    for (TLV tlv : tlvFatherItem.tlvs) {
                        int tag = Integer.parseInt(tlv.getTag(), 16);
                        // Tags not listed leave the record's fields at their defaults.
                        switch (tag) {
                            case 0x07:
                                workOutRecord.setWorkout_index_count(Integer.parseInt(tlv.getValue(), 16));
                                break;
                            case 0x08:
                                workOutRecord.setPace_index_count(Integer.parseInt(tlv.getValue(), 16));
                                break;
                            case 0x09:
                                workOutRecord.setWorkout_section_index(Integer.parseInt(tlv.getValue(), 16));
                                break;
                            case 0x0A:
                                workOutRecord.setWorkout_slice_number(Integer.parseInt(tlv.getValue(), 16));
                                break;
                            case 0x0B:
                                workOutRecord.setWorkout_blood_oxygen_index(Integer.parseInt(tlv.getValue(), 16));
                                break;
                            case 0x06:
                                workOutRecord.setWorkout_record_id(Integer.parseInt(tlv.getValue(), 16));
                                break;
                            case 0x02:
                                // A tag 2 value that parses below 1 aborts the whole parse with
                                // 500001 and discards the records built so far; a null or empty
                                // value is ignored.
                                String countValue = tlv.getValue();
                                if (countValue != null && !countValue.isEmpty()
                                        && Integer.parseInt(countValue, 16) < 1) {
                                    return new Result<>(500001, null);
                                }
                                break;
                        }
                    }
                    records.add(workOutRecord);
                }
            }
            return new Result<>(100000, records);
        } else {
            return new Result<>(500001, null);
        }
    }

    /**
     * Returns the byte size of one detail record for the bitmap, matching the per-field index
     * advances in parseWorkoutDetails, so the two must change together. Example: 0x21 gives 1 + 4
     * = 5, and 0xFF gives 15. Bits above 0x80 add nothing.
     */
    private static int getDetailFieldLength(int bitmap) {
        int length = 0;
        if ((bitmap & 0x01) == 0x01) { //心率 1byte
            length++;
        }
        if ((bitmap & 0x02) == 0x02) { //速度 2bytes
            length += 2;
        }
        if ((bitmap & 0x04) == 0x04) { //步频 uint8_t
            length++;
        }
        if ((bitmap & 0x08) == 0x08) { //swolf uint16_t
            length += 2;
        }
        if ((bitmap & 0x10) == 0x10) { //划频 uint16_t
            length += 2;
        }
        if ((bitmap & 0x20) == 0x20) { //海拔uint32_t
            length += 4;
        }
        if ((bitmap & 0x40) == 0x40) { //跳过 uint8_t
            length++;
        }
        if ((bitmap & 0x80) == 0x80) { //热量消耗 uint16_t
            length += 2;
        }
        return length;
    }
}
