/*
 * Builds one realtime frame from CollectHandler's item encoders and parses it twice, without and
 * with the sensor variant, to show which items each parser keeps.
 */
package com.huawei.hiresearch.sensorprosdk.collect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.huawei.hiresearch.sensorprosdk.datatype.custom.FeatureData;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.watch.CollectHandler;

import org.junit.Test;

/**
 * The realtime frame items: each read little-endian after its time; PPG samples only with the
 * sensor variant; unknown and cut-off items skipped.
 */
public class FeatureDataParserTest {
    @Test
    public void itemsAreReadInTurnAndBadOnesSkipped() {
        String unknown = "0905" + "0000000001";
        // The heart-rate item is cut to its first 10 hex characters (5 bytes), so the parser skips
        // it and the HR data stays null.
        String cut = CollectHandler.hr(7, 60).substring(0, 10);
        // Raw 3712 reads back as 37.12 and -120 as -1.2, so both temperatures are carried in
        // hundredths; 2500 is not checked.
        byte[] frame = HEXUtils.hexToBytes("0A09" + CollectHandler.temperature(5, 3712, 2500, -120) + unknown
            + CollectHandler.ppg(6, -1, 2) + CollectHandler.rri(5, 65535) + cut);
        FeatureData plain = FeatureDataParser.parseFeatureData(frame);
        assertEquals(37.12f, plain.getTemperatureData().getSkinTemperature(), 0.001f);
        assertEquals(-1.2f, plain.getTemperatureData().getAmbientTemperature(), 0.001f);
        // 65535 stays 65535, so the RRI value is read unsigned.
        assertArrayEquals(new int[] {65535}, plain.getRealTimeRriData().getRriValue());
        assertNull(plain.getSensorData());
        assertNull(plain.getHrData());
        FeatureData withSensor = FeatureDataParser.parseFeatureDataWithSensor(frame);
        // Only the sensor variant keeps the PPG item, with tick 6 and a first sample of -1.
        assertEquals(6L, withSensor.getSensorData().getPpgDataList().get(0).getSysTick());
        assertEquals(-1, (int) withSensor.getSensorData().getPpgDataList().get(0).getDataArray().get(0));
    }
}
