/*
 * Each parser walks the byte array once with its own Reader, whose cursor moves forward with every
 * field read. A parser stops when fewer bytes remain than a record's fixed header. The header
 * check covers the fixed fields, and Reader.values clamps variable arrays to what is left, so no
 * read indexes past the end. The parsers fill model objects field by field, and wrappers such as
 * getBandWearStatus and the RawOsaDataUtils methods reuse them and Reader.
 */
package com.huawei.hiresearch.sensorprosdk.provider.convert;

import com.huawei.hiresearch.sensorprosdk.datatype.aragorn.TemperatureData;
import com.huawei.hiresearch.sensorprosdk.datatype.hr.HrData;
import com.huawei.hiresearch.sensorprosdk.datatype.osa.Spo2FilterAvgData;
import com.huawei.hiresearch.sensorprosdk.datatype.osa.Spo2RawData;
import com.huawei.hiresearch.sensorprosdk.datatype.rri.RRIData;
import com.huawei.hiresearch.sensorprosdk.datatype.rri.RriDataArray;
import com.huawei.hiresearch.sensorprosdk.datatype.sedentary.SedentaryData;
import com.huawei.hiresearch.sensorprosdk.datatype.sleep.DsStateT;
import com.huawei.hiresearch.sensorprosdk.datatype.sleep.SleepPpgStruct;
import com.huawei.hiresearch.sensorprosdk.datatype.wearable.WearStatus;
import com.huawei.hiresearch.sensorprosdk.datatype.workout.Intensity;

import java.util.ArrayList;
import java.util.List;

/**
 * Parsers of the data files the device sends. Nothing in the project fixes their binary format,
 * so each is a plain sequence of records, little-endian like the other device file records
 * (ParaserUtil's default); times are seconds. A "series" record is time u32 | n u16 | n values.
 * A trailing partial record is ignored; null input gives an empty list.
 */
public class DataConvertUtils {
    private DataConvertUtils() {
    }

    /**
     * collect_osa.bin: series of n SpO2 values, u8 each.
     */
    public static List<Spo2RawData> getSpo2RawDataList(byte[] data) {
        List<Spo2RawData> list = new ArrayList<>();
        // Six bytes hold the time and count; a series cut short by the end of the data still
        // yields an item.
        for (Reader reader = new Reader(data); reader.has(6); ) {
            Spo2RawData item = new Spo2RawData();
            item.setStartTimeStamp(reader.u32());
            // The u16 argument is evaluated before values runs, so the count is read before the
            // values that follow it in the stream.
            int[] values = reader.values(reader.u16(), 1);
            // The length is the number of values actually read, not the declared count, so it
            // always matches the array, even for a truncated last series.
            item.setSpo2DataLen(values.length);
            item.setSpo2Data(values);
            list.add(item);
        }
        return list;
    }

    /**
     * collect_osa.bin (as getSpo2RawDataList): each series with its mean value (0 when empty).
     */
    public static List<Spo2FilterAvgData> getSpo2FilterDataList(byte[] data) {
        List<Spo2FilterAvgData> list = new ArrayList<>();
        for (Spo2RawData raw : getSpo2RawDataList(data)) {
            Spo2FilterAvgData item = new Spo2FilterAvgData();
            item.setStartTimeStamp(raw.getStartTimeStamp());
            item.setSpo2DataLen(raw.getSpo2DataLen());
            // The sum fits an int, since a series has at most 65535 values of at most 255.
            int sum = 0;
            for (int value : raw.getSpo2Data()) {
                sum += value;
            }
            // Integer division truncates: 97 and 98 sum to 195, and 195 / 2 gives 97. The zero
            // check keeps a series with n = 0 from dividing by zero.
            item.setSpo2AVGViewData(raw.getSpo2DataLen() == 0 ? 0 : sum / raw.getSpo2DataLen());
            list.add(item);
        }
        return list;
    }

    /**
     * collect_rri.bin, dc_rri_data.bin: series of n RR intervals in ms u16, followed by their n
     * quality values u8 and n motion states u8; all series of the file in one RriDataArray.
     */
    public static List<RriDataArray> getRriSamplePointCustom(byte[] data) {
        List<RRIData> rriDataList = new ArrayList<>();
        for (Reader reader = new Reader(data); reader.has(6); ) {
            RRIData item = new RRIData();
            item.setRriTime((int) reader.u32());
            int count = reader.u16();
            // The three arrays are read one after another, so when data ends mid-record the later
            // arrays are shorter. For example, count 4 with 9 bytes left gives four intervals from
            // 8 bytes, one quality value and no motion states.
            item.setRriValue(reader.values(count, 2));
            item.setSqiValue(reader.values(count, 1));
            item.setRriMotionState(reader.values(count, 1));
            rriDataList.add(item);
        }
        List<RriDataArray> list = new ArrayList<>();
        // An empty or null file yields an empty list rather than one RriDataArray with no entries.
        if (!rriDataList.isEmpty()) {
            RriDataArray array = new RriDataArray();
            array.setRriDataList(rriDataList);
            list.add(array);
        }
        return list;
    }

    /**
     * collect_hr.bin: records time u32 | heart rate u8.
     */
    public static List<HrData> getHrData(byte[] data) {
        List<HrData> list = new ArrayList<>();
        // Five bytes: the time u32 plus one heart-rate byte.
        for (Reader reader = new Reader(data); reader.has(5); ) {
            HrData item = new HrData();
            item.setDataStamp((int) reader.u32());
            item.setHrValue(reader.u8());
            list.add(item);
        }
        return list;
    }

    /**
     * sleep_state.bin: records start u32 | end u32 of each sleep interval.
     */
    public static List<DsStateT> getDsStateTList(byte[] data) {
        List<DsStateT> list = new ArrayList<>();
        // Eight bytes: two u32 times.
        for (Reader reader = new Reader(data); reader.has(8); ) {
            DsStateT item = new DsStateT();
            item.setStartTime((int) reader.u32());
            item.setEndTime((int) reader.u32());
            list.add(item);
        }
        return list;
    }

    /**
     * sleep_data.bin: records time u32 | n u16 | n PPG peaks u16 | n peak amplitudes u32.
     */
    public static List<SleepPpgStruct> getSleepDataList(byte[] data) {
        List<SleepPpgStruct> list = new ArrayList<>();
        for (Reader reader = new Reader(data); reader.has(6); ) {
            SleepPpgStruct item = new SleepPpgStruct();
            item.setTimeStamp((int) reader.u32());
            int length = reader.u16();
            item.setLength(length);
            // The peaks can be fewer than length if the data ends, because values() clamps them.
            item.setPpgPeakArray(reader.values(length, 2));
            long[] amplitudes = new long[length];
            // Amplitudes are read only while four bytes remain, and any left unread stay 0. This
            // array is always the declared length, unlike the peaks array.
            for (int i = 0; i < length && reader.has(4); i++) {
                amplitudes[i] = reader.u32();
            }
            item.setPpgPeakAmpArray(amplitudes);
            list.add(item);
        }
        return list;
    }

    /**
     * collect_wear.bin: records time u32 | state u8 (1 worn, 0 not worn).
     */
    public static List<WearStatus> getWearStatus(byte[] data) {
        List<WearStatus> list = new ArrayList<>();
        for (Reader reader = new Reader(data); reader.has(5); ) {
            WearStatus item = new WearStatus();
            item.setTimeStamp((int) reader.u32());
            item.setWearStatus(reader.u8());
            list.add(item);
        }
        return list;
    }

    /**
     * hwd_raw_data.bin of a band: the same records as getWearStatus.
     */
    public static List<WearStatus> getBandWearStatus(byte[] data) {
        return getWearStatus(data);
    }

    /**
     * temperature_data.bin: records time u32 | skin, main board, ambient temperature, s16 each in
     * 0.01 degrees.
     */
    public static List<TemperatureData> getTemperatureData(byte[] data) {
        List<TemperatureData> list = new ArrayList<>();
        // Ten bytes: the time plus three 2-byte temperatures.
        for (Reader reader = new Reader(data); reader.has(10); ) {
            TemperatureData item = new TemperatureData();
            item.setTimeStamp(reader.u32());
            // The cast binds before the division, turning the unsigned u16 into a signed value
            // first. Bytes 38 FF read as 65336, the cast gives -200, and -200 / 100f is -2.0
            // degrees.
            item.setSkinTemperature((short) reader.u16() / 100f);
            item.setMainBoardTemperature((short) reader.u16() / 100f);
            item.setAmbientTemperature((short) reader.u16() / 100f);
            list.add(item);
        }
        return list;
    }

    /**
     * strength_raw_data.bin: series of n per-minute intensities, u8 each; watch and band files
     * have the same records.
     */
    public static List<Intensity> getIntensity(byte[] data, boolean isWatch) {
        List<Intensity> list = new ArrayList<>();
        for (Reader reader = new Reader(data); reader.has(6); ) {
            // The start time is taken first, so it stays ahead of the count and values in the
            // stream.
            int start = (int) reader.u32();
            list.add(new Intensity(start, reader.values(reader.u16(), 1)));
        }
        return list;
    }

    /**
     * longsit_raw_data.bin: records start u32 | end u32 of each sedentary period; watch and band
     * files have the same records.
     */
    public static List<SedentaryData> getSedentaryData(byte[] data, boolean isWatch) {
        List<SedentaryData> list = new ArrayList<>();
        // Eight bytes: start and end u32.
        for (Reader reader = new Reader(data); reader.has(8); ) {
            SedentaryData item = new SedentaryData();
            item.setStartTime((int) reader.u32());
            item.setEndTime((int) reader.u32());
            list.add(item);
        }
        return list;
    }

    /**
     * Reads little-endian unsigned numbers in order.
     */
    static class Reader {
        private final byte[] data;

        /**
         * Index of the next unread byte.
         */
        private int position = 0;

        Reader(byte[] data) {
            // Null becomes an empty array, so has() is false at once and every parser returns an
            // empty list.
            this.data = data == null ? new byte[0] : data;
        }

        boolean has(int count) {
            // Callers check this before fixed-size reads. u8, u16 and u32 do no bounds check
            // themselves and would throw ArrayIndexOutOfBoundsException past the end.
            return data.length - position >= count;
        }

        int u8() {
            // Masking turns the signed Java byte into 0..255, so byte -1 becomes 255.
            return data[position++] & 0xFF;
        }

        int u16() {
            // Java evaluates the left operand first, so the first byte is the low one: bytes 01 02
            // give 0x0201 = 513.
            return u8() | (u8() << 8);
        }

        long u32() {
            // The high half is widened to long before the shift, so values at or above 2^31 stay
            // positive instead of wrapping to a negative int.
            return u16() | ((long) u16() << 16);
        }

        /**
         * Up to count values of width 1 or 2 bytes (fewer if the data ends).
         */
        int[] values(int count, int width) {
            // Clamps to the whole values left: count 5 of width 2 with 7 bytes left gives 3 values
            // and leaves 1 byte unread.
            int n = Math.min(count, (data.length - position) / width);
            int[] values = new int[n];
            for (int i = 0; i < n; i++) {
                // Any width other than 1 reads u16.
                values[i] = width == 1 ? u8() : u16();
            }
            return values;
        }
    }
}
