/*
 * Collects the points of many frames into two growing lists. Both start empty, so the add methods
 * never meet a null list.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.fitness;

import java.util.ArrayList;
import java.util.List;

/**
 * Fitness detail of a time window: the sample points and the status points of all frames.
 */
public class FitnessDetailData {
    /**
     * Sample points of all sample frames.
     */
    private List<SamplePoint> sampleList = new ArrayList<>();
    /**
     * Status points of all status frames, and minute sleep points.
     */
    private List<StatusPoint> statusList = new ArrayList<>();

    /**
     * Returns the live list, so changes made through it change this object.
     */
    public List<SamplePoint> getSampleList() {
        return sampleList;
    }

    public List<StatusPoint> getStatusList() {
        return statusList;
    }

    /**
     * Appends in call order, without sorting or removing duplicates. Passing null throws
     * NullPointerException from addAll.
     */
    public void addSampleList(List<SamplePoint> samplePoints) {
        sampleList.addAll(samplePoints);
    }

    public void addStatusList(List<StatusPoint> statusPoints) {
        statusList.addAll(statusPoints);
    }
}
