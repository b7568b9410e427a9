/*
 * Defines the listener of a firmware upgrade and the immutable progress value it receives.
 * ReceivePackageInfo only carries the two counts given to its constructor, so the receiver works
 * out any percentage; for example, 512 of 2048 gives 25%.
 */
package com.huawei.hiresearch.sensorprosdk.provider.callback;

/**
 * Reports a firmware upgrade: its progress, success or failure.
 */
public interface SensorProOtaCallback {
    /**
     * Called as the upgrade file is sent.
     *
     * @param info bytes sent and total bytes
     */
    void onProgress(ReceivePackageInfo info);

    /**
     * Called when the device reports the upgrade done.
     */
    void onSuccess();

    /**
     * Called when the upgrade fails or cannot start.
     *
     * @param errorCode error code
     */
    void onError(int errorCode);

    /**
     * Upgrade progress: bytes sent of the total.
     */
    class ReceivePackageInfo {
        /**
         * Stored as given, with no check against total.
         */
        private final long current;

        /**
         * Can be 0, so a receiver that divides by it must guard that case.
         */
        private final long total;

        public ReceivePackageInfo(long current, long total) {
            this.current = current;
            this.total = total;
        }

        public long getCurrent() {
            return current;
        }

        public long getTotal() {
            return total;
        }
    }
}
