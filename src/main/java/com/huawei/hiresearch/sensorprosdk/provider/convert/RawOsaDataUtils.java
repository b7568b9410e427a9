/*
 * Parses the band's OSA files. Formats shared with other files are delegated to DataConvertUtils,
 * and the two paired-array formats are read here with its Reader, so the same bounds rules hold: a
 * record starts only when its six-byte header fits, and arrays are clamped to the bytes left.
 * Every method returns an empty list for null or empty input, and a trailing partial header is
 * dropped.
 */
package com.huawei.hiresearch.sensorprosdk.provider.convert;

import com.huawei.hiresearch.sensorprosdk.datatype.hr.HrData;
import com.huawei.hiresearch.sensorprosdk.datatype.osa.RRIRawFeatureData;
import com.huawei.hiresearch.sensorprosdk.datatype.osa.Spo2FilterAvgData;
import com.huawei.hiresearch.sensorprosdk.datatype.osa.Spo2RawData;
import com.huawei.hiresearch.sensorprosdk.datatype.osa.Spo2RawFeatureData;

import java.util.ArrayList;
import java.util.List;

/**
 * Parsers of the band's OSA (sleep apnoea) files, in the record formats of DataConvertUtils
 * (little-endian; a series record is time u32 | n u16 | n values).
 */
public class RawOsaDataUtils {
    private RawOsaDataUtils() {
    }

    /**
     * osa_raw_data.bin: the SpO2 series of DataConvertUtils.getSpo2RawDataList.
     */
    public static List<Spo2RawData> getSpo2RawDataBand(byte[] data) {
        return DataConvertUtils.getSpo2RawDataList(data);
    }

    /**
     * osa_raw_data.bin: each SpO2 series with its mean.
     */
    public static List<Spo2FilterAvgData> filterAvgData(byte[] data) {
        return DataConvertUtils.getSpo2FilterDataList(data);
    }

    /**
     * osa_rri_data.bin: series of n RR intervals u16, followed by their n quality values u8.
     */
    public static List<RRIRawFeatureData> getOsaRriData(byte[] data) {
        List<RRIRawFeatureData> list = new ArrayList<>();
        // Six bytes hold the start time and count; the loop ends when a header no longer fits.
        for (DataConvertUtils.Reader reader = new DataConvertUtils.Reader(data); reader.has(6); ) {
            RRIRawFeatureData item = new RRIRawFeatureData();
            // The time stays a long from u32, so it is never negative.
            item.setStartTimeStamp(reader.u32());
            int count = reader.u16();
            // Cnt keeps the declared count, which can exceed the array lengths when the last
            // record is cut short. For example, count 3 with 7 bytes left gives three intervals
            // and one quality value.
            item.setCnt(count);
            item.setRriDatas(reader.values(count, 2));
            item.setSqiResults(reader.values(count, 1));
            list.add(item);
        }
        return list;
    }

    /**
     * osa_spo2_info.bin: series of n SpO2 values u8, followed by their n quality values u8.
     */
    public static List<Spo2RawFeatureData> getOsaSpo2RawData(byte[] data) {
        List<Spo2RawFeatureData> list = new ArrayList<>();
        for (DataConvertUtils.Reader reader = new DataConvertUtils.Reader(data); reader.has(6); ) {
            Spo2RawFeatureData item = new Spo2RawFeatureData();
            item.setStartTimeStamp(reader.u32());
            int count = reader.u16();
            // Cnt again is the declared count. The quality array is read after the whole SpO2
            // array, so truncation shortens it first.
            item.setCnt(count);
            item.setSpo2DataArray(reader.values(count, 1));
            item.setSpo2SqiArray(reader.values(count, 1));
            list.add(item);
        }
        return list;
    }

    /**
     * rthr_raw_data.bin: the heart rate records of DataConvertUtils.getHrData.
     */
    public static List<HrData> getHrDataList(byte[] data) {
        return DataConvertUtils.getHrData(data);
    }
}
