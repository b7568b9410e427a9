/*
 * Carries the PPG points of one raw sensor report; the setter stores the given list reference
 * itself, so later changes to that list show through the getter.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.sensor;

import com.huawei.hiresearch.sensorprosdk.datatype.ppg.PPGBasicPoint;
import java.util.List;

/**
 * Raw sensor part of a custom-collection report (CustomProvider.registerSensorCallback).
 */
public class SensorData {
    /**
     * PPG points of the report.
     */
    private List<PPGBasicPoint> ppgDataList;

    public List<PPGBasicPoint> getPpgDataList() {
        return ppgDataList;
    }

    public void setPpgDataList(List<PPGBasicPoint> ppgDataList) {
        this.ppgDataList = ppgDataList;
    }
}
