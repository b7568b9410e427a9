/*
 * Holds one choice each of light, frequency and channel count, fixed at construction. Each enum
 * constant carries the byte value the device expects, read through getValue.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.custom;

/**
 * PPG settings of a custom collection (CustomProvider.startCollectCustomData): light, frequency
 * and channel, each sent to the device as its one-byte value.
 */
public class SensorProUnitePPGConfigure {
    /**
     * PPG light.
     */
    private CollectLight collectLight;
    /**
     * PPG sample frequency.
     */
    private CollectFrequency collectFrequency;
    /**
     * PPG channel.
     */
    private CollectChanel collectChanel;

    public SensorProUnitePPGConfigure(CollectLight collectLight, CollectFrequency collectFrequency,
            CollectChanel collectChanel) {
        this.collectLight = collectLight;
        this.collectFrequency = collectFrequency;
        this.collectChanel = collectChanel;
    }

    public CollectLight getCollectLight() {
        return collectLight;
    }

    public CollectFrequency getCollectFrequency() {
        return collectFrequency;
    }

    public CollectChanel getCollectChanel() {
        return collectChanel;
    }

    /**
     * PPG light.
     */
    public enum CollectLight {
        /**
         * These numbers are wire values, not ordinals: GREEN sends 1 although its ordinal is 0.
         * Reordering the constants therefore does not change what is sent.
         */
        GREEN(1), RED(2), INFRARED(3);

        private final byte value;

        CollectLight(int value) {
            // The narrowing cast keeps only the low 8 bits, so any new value above 127 would come
            // out negative.
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }
    }

    /**
     * PPG sample frequency in Hz.
     */
    public enum CollectFrequency {
        /**
         * The byte holds the frequency itself, 25 or 100. Both fit within a signed byte's range of
         * -128 to 127, so the cast leaves them unchanged.
         */
        HZ_25(25), HZ_100(100);

        private final byte value;

        CollectFrequency(int value) {
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }
    }

    /**
     * Number of PPG channels.
     */
    public enum CollectChanel {
        ONE(1), TWO(2);

        private final byte value;

        CollectChanel(int value) {
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }
    }
}
