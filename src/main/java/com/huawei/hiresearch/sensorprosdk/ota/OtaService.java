/*
 * Runs a firmware update of the connected device as a message-driven state machine. startOta posts
 * step 1 to a handler on the shared common thread, and each step posts the next one only after it
 * succeeds: parse the image, send file info (command 1), request parameters (command 2), then send
 * the transfer start (command 9). After that the device drives the transfer through packets
 * handled in shouldDiscard: file requests are answered with data units, and progress reports,
 * status and result codes are acted on. Message 99 is a 30-second response timeout armed before
 * each request, and finish or complete ends the run, closes the image and notifies the callback
 * once while running is true.
 */
package com.huawei.hiresearch.sensorprosdk.ota;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.huawei.hiresearch.sensorprosdk.SensorApplication;
import com.huawei.hiresearch.sensorprosdk.common.utils.CheckUtils;
import com.huawei.hiresearch.sensorprosdk.callback.ResponseCallback;
import com.huawei.hiresearch.sensorprosdk.callback.Result;
import com.huawei.hiresearch.sensorprosdk.callback.StateCallback;
import com.huawei.hiresearch.sensorprosdk.core.ota.model.FileApplyInfo;
import com.huawei.hiresearch.sensorprosdk.core.ota.model.OtaProgress;
import com.huawei.hiresearch.sensorprosdk.datatype.device.SensorProDeviceInfo;
import com.huawei.hiresearch.sensorprosdk.datatype.ota.OtaParameter;
import com.huawei.hiresearch.sensorprosdk.devicemgr.DeviceStatusManager;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype.DeviceInfo;
import com.huawei.hiresearch.sensorprosdk.devicemgr.d.SensorBaseService;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProDeviceStateCallback;
import com.huawei.hiresearch.sensorprosdk.thread.ThreadManager;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;
import com.huawei.hiresearch.sensorprosdk.utils.PacketParser;

import java.io.File;

/**
 * equipUpdate
 */
public class OtaService extends SensorBaseService {
    private static final String TAG = "OtaService";

    /**
     * Created eagerly when the class is initialised, so the handler setup and device callback
     * registration in the constructor happen once.
     */
    private static OtaService instance = new OtaService(9);

    private OtaHandler handler;

    private String filePath;

    /**
     * Set from the command 2 reply. Its unit size and ack flag drive chunking, so it must be set
     * before file requests are served.
     */
    private OtaParameter parameter;

    private StateCallback callback;

    /**
     * True from startOta until finish or complete. It blocks a second start, gates the serving of
     * file requests and makes the final callback fire at most once.
     */
    private boolean running = false;

    /**
     * Replaced by each progress report and updated with unit offsets while sending.
     */
    private OtaProgress progress = new OtaProgress();

    private OtaFileInfo fileInfo;


    private SensorProDeviceStateCallback deviceStateCallback;

    private OtaService(int type) {
        super(type);
        HandlerThread thread = ThreadManager.getInstance().getSensorProCommonThread();
        handler = new OtaHandler(thread);
        // Device state changes reach deviceStateCallback through this registration.
        DeviceStatusManager.getInstance().setOtaCallback(createDeviceCallback());
    }

    /**
     * get instance
     *
     * @return OtaService
     */
    public static OtaService getInstance() {
        return instance;
    }

    private ResponseCallback<DeviceInfo> createDeviceCallback() {
        return new ResponseCallback<DeviceInfo>() {
            @Override
            public void onResponse(int errorCode, DeviceInfo data) {
                onDeviceResponse(errorCode, data);
            }

            public void onDeviceResponse(int errorCode, DeviceInfo data) {
                if (deviceStateCallback != null) {
                    try {
                        SensorProDeviceInfo info = convertDeviceInfo(data);
                        deviceStateCallback.onResponse(errorCode, info);
                    } catch (Exception e) {
                        LogUtils.error(TAG, "[Update]:device on response failed," + e.getMessage());
                    }
                }
            }
        };
    }

    /**
     * set deviceStateCallback
     *
     * @param callback callback
     */
    public void setDeviceStateCallback(SensorProDeviceStateCallback callback) {
        this.deviceStateCallback = callback;
    }

    @Override
    public Result parseResponse(int cmdType, byte[] data) {
        if (data != null && data.length > 1) {
            LogUtils.info(TAG, "receive,data=" + HEXUtils.byteToHex(data));
            // Byte 1 is the command id. Replies to commands 1 and 2 are parsed here, and any other
            // id gives null.
            if (data[1] == 1) {
                return OtaDataParser.parseStartAck(data);
            } else if (data[1] == 2) {
                return OtaDataParser.parseParameter(data);
            }
        }
        return null;
    }

    @Override
    public boolean shouldDiscard(byte[] data) {
        // Packets whose byte 1 is 3, 5, 6 or 7 are handled here and return true; all others return
        // false.
        if (data != null && data.length > 1) {
            LogUtils.info(TAG, "receive,data=" + HEXUtils.byteToHex(data));
            if (data[1] == 3) {
                FileApplyInfo recFileInfo = OtaDataParser.parseFileInfo(data);
                // Requests that arrive after the run ended, or whose body cannot be parsed, are
                // dropped but still return true.
                if (recFileInfo != null && running) {
                    // The request is echoed back first only when the parameter ack flag is 1.
                    if (parameter.getAckenable() == 1) {
                        sendApplyInfo(recFileInfo);
                    }
                    // Each request restarts the 30-second timeout, so the run stays alive as long
                    // as the device keeps asking.
                    handler.removeMessages(99);
                    handler.sendEmptyMessageDelayed(99, 30000L);
                    sendFileData(recFileInfo);
                }
                return true;
            } else if (data[1] == 5) {
                progress = OtaDataParser.parseProgress(data);
                File file = new File(filePath);
                // The local file size replaces the reported total whenever the file is non-empty.
                if (file.length() > 0) {
                    LogUtils.info(TAG, "set file length:" + file.length());
                    progress.setTotalLength(file.length());
                }
                if (callback != null && progress != null) {
                    callback.onEvent(progress);
                }
                return true;
            } else if (data[1] == 6) {
                int status = OtaDataParser.parseStatus(data);
                // The finish command goes out in both cases. A status of 0, which parseStatus also
                // returns for an unreadable packet, ends the run with 150054; any other value
                // completes it.
                if (status == 0) {
                    sendFinish();
                    finish(150054);
                } else {
                    sendFinish();
                    complete();
                }
                return true;
            } else if (data[1] == 7) {
                int error = PacketParser.parseResultCode(data);
                // Only a code other than 100000 ends the run; 100000 is ignored.
                if (error != 100000) {
                    finish(error);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCommandError(int cmdType, int errorCode) {
        // A failed command 1 only ends the run, while a failed command 2 also tells the device to
        // abort. Other command types are ignored.
        if (cmdType == 1) {
            finish(errorCode);
        } else if (cmdType == 2) {
            sendTransferAbort();
            finish(errorCode);
        }
    }

    /**
     * Shared end path for errors: it cancels the timeout, closes the image and reports the code
     * only while still running, so repeated calls notify once.
     */
    private void finish(int code) {
        handler.removeMessages(99);
        if (fileInfo != null) {
            fileInfo.close();
        }
        if (running && callback != null) {
            callback.onError(code);
        }
        running = false;
    }

    /**
     * Success counterpart of finish, with the same notify-once rule.
     */
    private void complete() {
        handler.removeMessages(99);
        if (fileInfo != null) {
            fileInfo.close();
        }
        if (running && callback != null) {
            callback.onSuccess();
        }
        running = false;
    }

    /**
     * start ota
     *
     * @param filePath      filePath
     * @param stateCallback stateCallback
     */
    public void startOta(String filePath, StateCallback stateCallback) {
        // A second start while running is rejected through the new callback with 150051, leaving
        // the current run untouched.
        if (running) {
            stateCallback.onError(150051);
            return;
        }
        running = true;
        this.filePath = filePath;
        this.callback = stateCallback;
        // Steps 1 to 4 and the timeout run on the handler thread, starting with prepareFile.
        handler.sendEmptyMessage(1);
    }

    private void prepareFile() {
        fileInfo = new OtaFileInfo(filePath);
        boolean parsed = fileInfo.parseFile();
        if (parsed) {
            handler.sendEmptyMessage(2);
        } else {
            // A missing or invalid image ends the run with 150052.
            finish(150052);
        }
    }

    private void sendFileInfo() {
        if (fileInfo != null) {
            // Builds three TLVs: tag 1 holds the version as hex text, with a length field of half
            // its hex character count (its byte count); tag 2 holds the image length as a 2-byte
            // value; tag 3 holds a 1-byte 0.
            String hexVersion = HEXUtils.stringToHex(fileInfo.getVersion());
            String versionTlv = HEXUtils.intToHex(1)
                    + HEXUtils.intToHex(hexVersion.length() / 2) + hexVersion;
            String lengthTlv = HEXUtils.intToHex(2)
                    + HEXUtils.intToHex(2) + HEXUtils.int2Uint16Hex(fileInfo.getLength());
            String typeTlv = HEXUtils.intToHex(3)
                    + HEXUtils.intToHex(1) + HEXUtils.intToHex(0);
            String parameterValue = versionTlv + lengthTlv + typeTlv;
            LogUtils.info(TAG, "5.9.1 " + parameterValue);
            // The timeout is armed before sending and cancelled by the reply handler.
            handler.sendEmptyMessageDelayed(99, 30000L);
            sendCommandWithCallback(1, parameterValue,
                new ResponseCallback<Integer>() {
                    @Override
                    public void onResponse(int errorCode, Integer data) {
                        onTransferStartResponse(errorCode, data);
                    }

                    public void onTransferStartResponse(int errorCode, Integer data) {
                        handler.removeMessages(99);
                        // Only 100000 moves on to requesting parameters.
                        if (errorCode == 100000) {
                            handler.sendEmptyMessage(3);
                        } else {
                            finish(errorCode);
                        }
                    }
                });
        } else {
            finish(150052);
        }
    }

    private void requestParameter() {
        handler.sendEmptyMessageDelayed(99, 30000L);
        sendCommandWithCallback(2, "",
            new ResponseCallback<OtaParameter>() {
                @Override
                public void onResponse(int errorCode, OtaParameter data) {
                    onParameterResponse(errorCode, data);
                }

                public void onParameterResponse(int errorCode, OtaParameter data) {
                    handler.removeMessages(99);
                    // A null parameter is handled like an error code, and the device is told to
                    // abort.
                    if (errorCode == 100000 && data != null) {
                        parameter = data;
                        handler.sendEmptyMessage(4);
                    } else {
                        sendTransferAbort();
                        finish(errorCode);
                    }
                }
            });
    }

    private void sendFileData(FileApplyInfo recFileInfo) {
        LogUtils.info(TAG, "begin to send Data To Device recFileInfo={" + recFileInfo.toString() + "}");
        byte[] applyBitmap = recFileInfo.getFileApplyBitmap();
        int totalLength = recFileInfo.getFileLength();
        int offset = recFileInfo.getFileOffset();
        int index = 0;
        // Splits the requested region into units numbered from 0. Example: with unit size 200,
        // offset 0 and length 500, the units are 191, 191 and 118 bytes at offsets 0, 191 and 382,
        // with indexes 0, 1 and 2.
        while (totalLength > 0) {
            // each unit leaves 9 bytes for control information
            int sentSize = Math.min(totalLength, parameter.getOtaUnitsize() - 9);
            // A set bit (bit index % 8 of byte index / 8) skips the unit; for example, bitmap
            // {0x02} skips index 1. With a null bitmap, or an index past its end, the unit is
            // sent.
            boolean isApplied = applyBitmap != null && index < applyBitmap.length * 8
                    && (applyBitmap[index / 8] & 1 << index % 8) != 0;
            if (!isApplied) {
                byte[] data = new byte[sentSize];
                // A read failure ends the run with 150052 and stops sending the remaining units.
                if (!fileInfo.readAt(offset, data)) {
                    finish(150052);
                    return;
                }
                sendFileChunk(index, data);
                // Progress reports the start offset of the unit just sent, not its end.
                progress.setSentLength(offset);
                if (callback != null && progress != null) {
                    callback.onEvent(progress);
                }
            }
            // Offset and index also advance for skipped units, so indexes keep matching bitmap
            // bits.
            offset += sentSize;
            totalLength -= sentSize;
            ++index;
        }
    }

    private void sendFileChunk(int whichPart, byte[] data) {
        // The payload is the unit index followed by the raw unit bytes, both as hex.
        String value = HEXUtils.intToHex(whichPart) + HEXUtils.byteToHex(data);
        sendCommand(4, value);
    }

    private void sendTransferStart() {
        // Command 9 with TLV tag 1, length 1 and value 1; sendTransferAbort sends the same with
        // value 0.
        String value = HEXUtils.intToHex(1)
                + HEXUtils.intToHex(1) + HEXUtils.intToHex(1);
        sendCommand(9, value);
    }

    private void sendTransferAbort() {
        String value = HEXUtils.intToHex(1)
                + HEXUtils.intToHex(1) + HEXUtils.intToHex(0);
        sendCommand(9, value);
    }

    private void sendFinish() {
        sendCommand(6, "");
    }

    private void sendApplyInfo(FileApplyInfo applyInfo) {
        StringBuilder applyValue = new StringBuilder();
        // Echoes the request as a tag 1 offset and a tag 2 length, each a 4-byte value, plus tag 3
        // with the bitmap when it is non-empty.
        applyValue.append(HEXUtils.intToHex(1)
                + HEXUtils.intToHex(4) + HEXUtils.int2Uint32Hex(applyInfo.getFileOffset()));
        applyValue.append(HEXUtils.intToHex(2) + HEXUtils.intToHex(4)
                + HEXUtils.int2Uint32Hex(applyInfo.getFileLength()));
        if (applyInfo.getFileApplyBitmap() != null && applyInfo.getFileApplyBitmap().length > 0) {
            String hex = HEXUtils.byteToHex(applyInfo.getFileApplyBitmap());
            applyValue.append(HEXUtils.intToHex(3) + HEXUtils.intToHex(hex.length() / 2) + hex);
        }
        sendCommand(3, applyValue.toString());
    }

    private class OtaHandler extends Handler {
        public OtaHandler(HandlerThread thread) {
            super(thread.getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtils.info(TAG, "handleMessage msgcode = " + msg.what);
            switch (msg.what) {
                case 1:
                    prepareFile();
                    break;
                case 2:
                    sendFileInfo();
                    break;
                case 3:
                    requestParameter();
                    break;
                case 4:
                    // Armed here and cleared when the first file request arrives in shouldDiscard
                    // or when the run ends.
                    handler.sendEmptyMessageDelayed(99, 30000L);
                    sendTransferStart();
                    break;
                case 99:
                    // no response from the device in time
                    finish(150056);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Copies the device fields into the SDK type: the device address becomes the identifier, and
     * the item type is looked up from the device name.
     */
    private SensorProDeviceInfo convertDeviceInfo(DeviceInfo data) {
        SensorProDeviceInfo info = new SensorProDeviceInfo();
        info.setDeviceName(data.getDeviceName());
        info.setDeviceIdentify(data.getDeviceAddress());
        info.setDeviceConnectState(data.getConnectState());
        info.setVersion(data.getSoftwareVersion());
        info.setProductType(data.getProductType());
        info.setDeviceModel(data.getDeviceModel());
        info.setDeviceItemType(CheckUtils.getDeviceItemType(SensorApplication.getContext(), data.getDeviceName()));
        return info;
    }
}
