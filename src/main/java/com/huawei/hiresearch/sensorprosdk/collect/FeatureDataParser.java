/*
 * Walks a feature frame item by item after its two header bytes, which are skipped without being
 * checked. For each item it reads the type, the length and the leading time, then fills the
 * matching FeatureData field. Both public methods share the loop and differ only in whether raw
 * PPG items are kept. Each case calls a setter, so a later item of the same type replaces an
 * earlier one.
 */
package com.huawei.hiresearch.sensorprosdk.collect;

import com.huawei.hiresearch.sensorprosdk.datatype.aragorn.TemperatureData;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.FeatureData;
import com.huawei.hiresearch.sensorprosdk.datatype.ecg.EcgInfo;
import com.huawei.hiresearch.sensorprosdk.datatype.hr.HrData;
import com.huawei.hiresearch.sensorprosdk.datatype.ppg.PPGBasicPoint;
import com.huawei.hiresearch.sensorprosdk.datatype.rri.RRIData;
import com.huawei.hiresearch.sensorprosdk.datatype.sensor.SensorData;
import com.huawei.hiresearch.sensorprosdk.datatype.spo2.RealTimeSpo2Data;
import com.huawei.hiresearch.sensorprosdk.utils.ParaserUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Parses the realtime feature frames of a collect (service 10 command 9). Nothing in the project
 * fixes their layout, so it is: [0A][09], then items type u8 | length u8 | value, numbers
 * little-endian like the device's other data records, each value starting with its time u32:
 * <ul>
 * <li>1 heart rate: hr u8</li>
 * <li>2 RR intervals: n intervals in ms, u16 each</li>
 * <li>3 SpO2: value u8</li>
 * <li>4 ECG: lead u8, n samples s16</li>
 * <li>5 temperature: skin, main board, ambient, s16 each in 0.01 degrees</li>
 * <li>6 raw PPG samples: n samples s16</li>
 * </ul>
 * Unknown types and a cut-off last item are skipped.
 */
public class FeatureDataParser {
    private FeatureDataParser() {
    }

    /**
     * The features of a frame, without raw sensor samples.
     */
    public static FeatureData parseFeatureData(byte[] frame) {
        return parse(frame, false);
    }

    /**
     * The features of a frame, raw sensor samples included.
     */
    public static FeatureData parseFeatureDataWithSensor(byte[] frame) {
        return parse(frame, true);
    }

    private static FeatureData parse(byte[] frame, boolean withSensor) {
        FeatureData featureData = new FeatureData();
        int index = 2;
        // At least type, length and the 4-byte time must remain. A frame shorter than 8 bytes
        // yields an empty FeatureData, and a null frame throws NullPointerException.
        while (index + 6 <= frame.length) {
            int type = frame[index] & 0xFF;
            int length = frame[index + 1] & 0xFF;
            int start = index + 2;
            // index moves past the value before the checks, so every case below treats index as
            // the end of the current value.
            index = start + length;
            // A length under 4 cannot hold the time, and an overrunning item ends the loop along
            // with everything after it. For example, in a 10-byte frame an item at 2 with length 9
            // ends at 13 > 10, so parsing stops.
            if (length < 4 || index > frame.length) {
                break;
            }
            // The mask keeps the time unsigned, so bytes FF FF FF FF give 4294967295. The (int)
            // casts below turn such values back into negatives.
            long time = ParaserUtil.byteArrayToInt4(start, frame) & 0xFFFFFFFFL;
            int valueIndex = start + 4;
            switch (type) {
                case 1:
                    HrData hrData = new HrData();
                    hrData.setDataStamp((int) time);
                    hrData.setHrValue(ParaserUtil.byteArrayToInt(valueIndex, frame));
                    featureData.setHrData(hrData);
                    break;
                case 2:
                    RRIData rriData = new RRIData();
                    rriData.setRriTime((int) time);
                    // RR intervals are unsigned, so values up to 65535 stay positive. Every two
                    // bytes from valueIndex to index become one interval.
                    rriData.setRriValue(samples(frame, valueIndex, index, false));
                    featureData.setRealTimeRriData(rriData);
                    break;
                case 3:
                    RealTimeSpo2Data spo2Data = new RealTimeSpo2Data();
                    spo2Data.setDataStamp((int) time);
                    spo2Data.setSpo2Value(ParaserUtil.byteArrayToInt(valueIndex, frame));
                    featureData.setSpo2RawData(spo2Data);
                    break;
                case 4:
                    EcgInfo ecgInfo = new EcgInfo();
                    ecgInfo.setEcgTimeStamp(time);
                    ecgInfo.setLead(ParaserUtil.byteArrayToInt(valueIndex, frame));
                    // ECG samples begin one byte later, after the lead, and are read signed.
                    ecgInfo.setEcgData(samples(frame, valueIndex + 1, index, true));
                    featureData.setEcgInfo(ecgInfo);
                    break;
                case 5:
                    int[] temperatures = samples(frame, valueIndex, index, true);
                    // Only an item of length 10 (4 time bytes plus 6 value bytes) gives exactly
                    // three values; other lengths set nothing. Values are hundredths, so 3650
                    // becomes 36.5.
                    if (temperatures.length == 3) {
                        TemperatureData temperatureData = new TemperatureData();
                        temperatureData.setTimeStamp(time);
                        temperatureData.setSkinTemperature(temperatures[0] / 100f);
                        temperatureData.setMainBoardTemperature(temperatures[1] / 100f);
                        temperatureData.setAmbientTemperature(temperatures[2] / 100f);
                        featureData.setTemperatureData(temperatureData);
                    }
                    break;
                case 6:
                    // Without withSensor, the PPG item is still length-checked and stepped over
                    // but produces nothing.
                    if (withSensor) {
                        PPGBasicPoint point = new PPGBasicPoint();
                        point.setSysTick(time);
                        List<Integer> ppg = new ArrayList<>();
                        for (int sample : samples(frame, valueIndex, index, true)) {
                            ppg.add(sample);
                        }
                        point.setDataArray(ppg);
                        SensorData sensorData = new SensorData();
                        // One PPGBasicPoint is built per PPG item, so a second PPG item replaces
                        // this SensorData.
                        sensorData.setPpgDataList(Collections.singletonList(point));
                        featureData.setSensorData(sensorData);
                    }
                    break;
                default:
                    break;
            }
        }
        return featureData;
    }

    /**
     * The 2-byte numbers from start up to end, signed or unsigned.
     */
    private static int[] samples(byte[] frame, int start, int end, boolean signed) {
        // An odd byte count drops the last byte; for example, start 10 and end 15 give 2 samples.
        // If end is before start, max yields an empty array instead of a negative size.
        int[] samples = new int[Math.max(0, (end - start) / 2)];
        for (int i = 0; i < samples.length; i++) {
            int sample = ParaserUtil.byteArrayToInt2(start + 2 * i, frame);
            // The short cast keeps the low 16 bits and sign-extends them, so 65336 (0xFF38)
            // becomes -200.
            samples[i] = signed ? (short) sample : sample;
        }
        return samples;
    }
}
