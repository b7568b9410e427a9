/*
 * A mutable set of heart-rate zone boundaries and warning settings. Each value travels as a single
 * byte, so only 0-255 survive unchanged: narrowing 300 to a byte keeps its low 8 bits, giving 44.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.fitness;

/**
 * Heart-rate zone thresholds and warning settings sent by MotionProvider.configHeartRateRange,
 * each as one byte.
 */
public class HeartRateZone {
    /**
     * Fitness zone threshold in bpm.
     */
    private int fitnessThreshold;
    /**
     * Warm-up zone threshold in bpm.
     */
    private int warmUpThreshold;
    /**
     * Fat-burn zone threshold in bpm.
     */
    private int fatBurnThreshold;
    /**
     * Aerobic zone threshold in bpm.
     */
    private int aerobicThreshold;
    /**
     * Anaerobic zone threshold in bpm.
     */
    private int anaerobicThreshold;
    /**
     * Maximum zone threshold in bpm.
     */
    private int maximumThreshold;
    /**
     * 1: warn when the heart rate exceeds HRWarnMax.
     */
    private int HRWarnSwitch;
    /**
     * Heart rate to warn at, in bpm.
     */
    private int HRWarnMax;
    /**
     * How the zones are classified.
     */
    private int HRClassifyMethod;
    /**
     * Maximum heart rate in bpm.
     */
    private int HRMaxValue;
    /**
     * Resting heart rate in bpm.
     */
    private int HRRestValue;

    /**
     * The six zone thresholds are independent fields, and nothing here checks any ordering between
     * them.
     */
    public int getFitnessThreshold() {
        return fitnessThreshold;
    }

    public void setFitnessThreshold(int fitnessThreshold) {
        this.fitnessThreshold = fitnessThreshold;
    }

    public int getWarmUpThreshold() {
        return warmUpThreshold;
    }

    public void setWarmUpThreshold(int warmUpThreshold) {
        this.warmUpThreshold = warmUpThreshold;
    }

    public int getFatBurnThreshold() {
        return fatBurnThreshold;
    }

    public void setFatBurnThreshold(int fatBurnThreshold) {
        this.fatBurnThreshold = fatBurnThreshold;
    }

    public int getAerobicThreshold() {
        return aerobicThreshold;
    }

    public void setAerobicThreshold(int aerobicThreshold) {
        this.aerobicThreshold = aerobicThreshold;
    }

    public int getAnaerobicThreshold() {
        return anaerobicThreshold;
    }

    public void setAnaerobicThreshold(int anaerobicThreshold) {
        this.anaerobicThreshold = anaerobicThreshold;
    }

    public int getMaximumThreshold() {
        return maximumThreshold;
    }

    public void setMaximumThreshold(int maximumThreshold) {
        this.maximumThreshold = maximumThreshold;
    }

    public int getHRWarnSwitch() {
        return HRWarnSwitch;
    }

    /**
     * The switch is an int, not a boolean, and HRWarnMax only applies when it is 1.
     */
    public void setHRWarnSwitch(int HRWarnSwitch) {
        this.HRWarnSwitch = HRWarnSwitch;
    }

    public int getHRWarnMax() {
        return HRWarnMax;
    }

    public void setHRWarnMax(int HRWarnMax) {
        this.HRWarnMax = HRWarnMax;
    }

    public int getHRClassifyMethod() {
        return HRClassifyMethod;
    }

    public void setHRClassifyMethod(int HRClassifyMethod) {
        this.HRClassifyMethod = HRClassifyMethod;
    }

    /**
     * HRMaxValue and HRRestValue bound the heart-rate range; for example, 190 and 60 span 130 bpm.
     */
    public int getHRMaxValue() {
        return HRMaxValue;
    }

    public void setHRMaxValue(int HRMaxValue) {
        this.HRMaxValue = HRMaxValue;
    }

    public int getHRRestValue() {
        return HRRestValue;
    }

    /**
     * Like every setter here, this stores the value as given, with no range or consistency check.
     */
    public void setHRRestValue(int HRRestValue) {
        this.HRRestValue = HRRestValue;
    }
}
