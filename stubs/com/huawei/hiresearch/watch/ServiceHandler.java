/*
 * Part of the stand-in watch (see StandInWatch): the handler of one service of the wearable.
 */
package com.huawei.hiresearch.watch;

/**
 * One service of the stand-in watch, registered under its service id.
 */
public interface ServiceHandler {
    /**
     * Command ids this service answers; the handshake's command-id reply lists them.
     *
     * @return command ids
     */
    int[] commandIds();

    /**
     * Handles one packet the phone sent to this service and answers it through the watch.
     *
     * @param watch the watch, to send answers and pushes with
     * @param commandId command id
     * @param payload the bytes after [serviceId][commandId]
     */
    void onCommand(StandInWatch watch, int commandId, byte[] payload);
}
