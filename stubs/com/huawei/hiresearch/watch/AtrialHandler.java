/*
 * Part of the stand-in watch (see StandInWatch): its service 35, atrial fibrillation collection.
 */
package com.huawei.hiresearch.watch;

import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.TLVUtils;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLV;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVException;

/**
 * Service 35 of the watch: command 3 with tag 1 value 1 starts the atrial collection, 2 stops
 * it; other values are answered 7F 04 120003. While it runs, push sends command 5 with one
 * parent TLV 81 holding 03 the tick (u32), 04 the ACC samples (s16 each) and 05 the PPG samples
 * (u32 each) the run gives.
 */
public class AtrialHandler implements ServiceHandler {
    private volatile boolean collecting;

    @Override
    public int[] commandIds() {
        return new int[] {3};
    }

    @Override
    public void onCommand(StandInWatch watch, int commandId, byte[] payload) {
        String action = null;
        try {
            for (TLV tlv : TLVUtils.builderOneLayerTLV(HEXUtils.byteToHex(payload))) {
                action = "01".equals(tlv.getTag()) ? tlv.getValue() : action;
            }
        } catch (TLVException e) {
            action = null;
        }
        if ("01".equals(action) || "02".equals(action)) {
            collecting = "01".equals(action);
            watch.send(35, commandId, FileTransferHandler.SUCCESS);
        } else {
            watch.send(35, commandId, FileTransferHandler.error(120003));
        }
    }

    /**
     * Pushes one record while collecting.
     *
     * @return false (nothing sent) when the collection is off
     */
    public boolean push(StandInWatch watch, long sysTick, int[] acc, long[] ppg) {
        if (!collecting) {
            return false;
        }
        StringBuilder accHex = new StringBuilder();
        for (int sample : acc) {
            accHex.append(HEXUtils.int2Uint16Hex(sample & 0xFFFF));
        }
        StringBuilder ppgHex = new StringBuilder();
        for (long sample : ppg) {
            ppgHex.append(HEXUtils.int2Uint32Hex(sample & 0xFFFFFFFFL));
        }
        String record = FileTransferHandler.tlv(3, HEXUtils.int2Uint32Hex(sysTick))
            + FileTransferHandler.tlv(4, accHex.toString()) + FileTransferHandler.tlv(5, ppgHex.toString());
        watch.send(35, 5, FileTransferHandler.tlv(0x81, record));
        return true;
    }
}
