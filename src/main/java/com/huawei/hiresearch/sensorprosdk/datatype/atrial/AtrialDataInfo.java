/*
 * Groups one collection frame's ACC and PPG samples under a single system tick, as a mutable bean.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.atrial;

import java.util.List;

/**
 * One atrial-fibrillation collection frame: system tick with its ACC and PPG samples.
 */
public class AtrialDataInfo {
    /**
     * System tick of the frame.
     */
    private long sys_tick;
    /**
     * ACC samples.
     */
    private List<Integer> acc_data_list;
    /**
     * PPG samples.
     */
    private List<Integer> ppg_data_list;

    public long getSys_tick() {
        return sys_tick;
    }

    public void setSys_tick(long sys_tick) {
        this.sys_tick = sys_tick;
    }

    /**
     * Both lists are stored and returned by reference. Nothing ties their lengths together, and
     * they stay null until set.
     */
    public List<Integer> getAcc_data_list() {
        return acc_data_list;
    }

    public void setAcc_data_list(List<Integer> acc_data_list) {
        this.acc_data_list = acc_data_list;
    }

    public List<Integer> getPpg_data_list() {
        return ppg_data_list;
    }

    public void setPpg_data_list(List<Integer> ppg_data_list) {
        this.ppg_data_list = ppg_data_list;
    }
}
