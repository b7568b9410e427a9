/*
 * Sends maintenance commands to the device and decodes its replies. Request methods build a hex
 * TLV payload and hand it, with a command id, to the inherited sendCommandWithCallback. Replies
 * return through parseResponse, which chooses a CommandUnpacker method by the byte at offset 1 and
 * wraps the result. Frames with commands 5 and 9 arrive unprompted, and shouldDiscard routes them
 * to callbacks stored by registerHandler. The connection callback notifies those same callbacks
 * when the state becomes 3 or 4, so the handler map is shared by registration, incoming frames and
 * disconnect.
 */
package com.huawei.hiresearch.sensorprosdk.device;

import com.huawei.hiresearch.sensorprosdk.callback.Result;
import com.huawei.hiresearch.sensorprosdk.callback.ResponseCallback;
import com.huawei.hiresearch.sensorprosdk.transfer.FileTransferRequest;
import com.huawei.hiresearch.sensorprosdk.datatype.transfer.DataMaintFileInformation;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype.DeviceInfo;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.listener.BytesCallback;
import com.huawei.hiresearch.sensorprosdk.devicemgr.d.SensorBaseService;
import com.huawei.hiresearch.sensorprosdk.provider.CustomProvider;
import com.huawei.hiresearch.sensorprosdk.utils.FileRecordUtils;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaintenanceService extends SensorBaseService {

    private static MaintenanceService instance;

    private CommandUnpacker unpacker;

    /**
     * Only keys 5 and 9 are ever read from this map.
     */
    private Map<Integer, BytesCallback> handlers;

    private MaintenanceService() {
        super(10);
        handlers = new HashMap<>();
        unpacker = CommandUnpacker.getInstance();
    }

    /**
     * Creates the instance lazily on first use and reuses it afterwards.
     */
    public static MaintenanceService getInstance() {
        if (instance == null) {
            instance = new MaintenanceService();
        }
        return instance;
    }

    @Override
    protected ResponseCallback<DeviceInfo> createDeviceInfoCallback() {
        return new ResponseCallback<DeviceInfo>() {

            @Override
            public void onResponse(int code, DeviceInfo deviceInfo) {
                onDeviceInfo(code, deviceInfo);
            }

            /**
             * device connect status change callback
             *
             * @param code response code
             * @param info device info
             */
            public void onDeviceInfo(int code, DeviceInfo info) {
                // On state 3 or 4, each registered report handler receives code 120012 with a null
                // array, then clearCallbacks runs. Handlers must therefore accept null data. This
                // method does not remove entries from the handlers map.
                if (info != null) {
                    LogUtils.info(TAG,"device status change status=" + info.getConnectState());
                    // 设备停止连接，上报日志状态
                    if (info.getConnectState() == 3
                            || info.getConnectState() == 4) {

                        //完成文件传输
                        BytesCallback fileFrameHandler = handlers.get(5);
                        if (fileFrameHandler != null) {
                            fileFrameHandler.onPacket(120012, null);
                        }

                        //sensor态采集状态查询 失败
                        BytesCallback collectDataHandler = handlers.get(9);
                        if (collectDataHandler != null) {
                            collectDataHandler.onPacket(120012, null);
                        }
                        //销毁资源
                        clearCallbacks();
                    }
                }
            }
        };
    }

    private static final String TAG = "MaintenanceService";

    @Override
    public boolean shouldDiscard(byte[] data) {
        if (data == null || data.length <= 1) {
            return false;
        }
        // 命令5、9为设备主动上报，交给已注册的处理器
        int command = data[1];
        if (5 == command || 9 == command) {
            BytesCallback handler = handlers.get(command);
            if (handler != null) {
                handler.onPacket(0, data);
                //保存真时数据真实的数据
                FileRecordUtils.saveRealTimeString(HEXUtils.byteToHex(data), CustomProvider.recordFileName);
            }
            return true;
        }
        return false;
    }

    /**
     * 解析设备响应
     *
     * @param dataLength 数据长度
     * @param data 蓝牙数据
     * @return parse response
     */
    @Override
    public Result parseResponse(int dataLength, byte[] data) {
        if (data == null || data.length <= 1) {
            return null;
        }
        // Every known command wraps its payload with code 100000. When decoding throws, the handle
        // methods return null, so the Result still carries 100000 with a null payload. Command 6
        // never reads the frame. Unknown ids and frames shorter than two bytes give null.
        int command = data[1];
        if (command == 1) {
            return new Result<List<String>>(100000, handleFileNames(data));
        }

        if (command == 2) {
            //5.10.2
            return new Result<MaintenanceParameters>(100000, handleMaintenanceParameters(data));
        }

        if (command == 3) {
            return new Result<DataMaintFileInformation>(100000, handleFileInformation(data));
        }

        if (command == 4) {
            //5.10.4
            return new Result<int[]>(100000, handleAckCodes(data));
        }

        if (command == 6) {
            return new Result<String>(100000, null);
        }

        // 5.10.10 自定义数据采集状态查询 请求回应
        if (command == 10) {
            // Frames of eight bytes or more are returned whole, header included.
            if (data.length > 7) {
                //直接返回原始内容
                return new Result<byte[]>(100000, data);
            }

            return new Result<byte[]>(100000, null);
        }
        return null;
    }

    /**
     * AckHandle
     *
     * @param data 蓝牙数据
     * @return ack codes
     */
    private int[] handleAckCodes(byte[] data) {
        int[] ackCodes = null;
        try {
            // Any exception from the unpacker, runtime ones included, is logged and turns into a
            // null return.
            ackCodes = unpacker.unpackAckCodes(data);
        } catch (Exception e) {
            LogUtils.info(TAG, "applyDataAckHandle:" + e.getMessage());
        }

        return ackCodes;
    }

    /**
     * QueryFileInformationHandle
     *
     * @param data 蓝牙数据
     * @return DataMaintFileInformation
     */
    private DataMaintFileInformation handleFileInformation(byte[] data) {
        DataMaintFileInformation fileInformation = null;
        try {
            fileInformation = unpacker.unpackFileInformation(data);
        } catch (Exception e) {
            LogUtils.info(TAG, "queryFileInformationHandle:" + e.getMessage());
        }

        return fileInformation;
    }

    /**
     * getMaintFileNameHandle
     *
     * @param data 蓝牙数据
     * @return file names
     */
    private List<String> handleFileNames(byte[] data) {
        List<String> fileList = null;
        try {
            // A reply with no names gives an empty list, so null here only means parsing threw.
            fileList = unpacker.unpackFileNames(data);
        } catch (Exception e) {
            LogUtils.info(TAG, "getMaintParametersHandle:" + e.getMessage());
        }
        return fileList;
    }


    /**
     * getMaintParametersHandle
     *
     * @param data 蓝牙数据
     * @return MaintenanceParameters
     */
    private MaintenanceParameters handleMaintenanceParameters(byte[] data) {
        MaintenanceParameters maintParams = null;
        try {
            maintParams = unpacker.unpackMaintenanceParameters(data);
        } catch (Exception e) {
            LogUtils.info(TAG, "getMaintParametersHandle:" + e.getMessage());
        }
        return maintParams;
    }

    /**
     * A later call with the same command id replaces the earlier callback.
     */
    public void registerHandler(int command, BytesCallback callback) {
        handlers.put(command, callback);
    }


    /**
     * 按文件类型请求文件列表：日志类型直接查询，其他类型按时间范围查询
     *
     * @param fileRequest FileTransferRequest
     * @param callback    ResponseCallback
     */
    public void requestFiles(FileTransferRequest fileRequest,
                             ResponseCallback<List<String>> callback) {
        // Log files are listed with an empty payload. Every other type is sent as a typed,
        // time-ranged request.
        if (fileRequest.getTypeValue() == FileTransferRequest.FileType.LOG.getValue()) {
            requestFileList(callback);
        } else {
            sendFileInfoCommand(fileRequest, callback);
        }
    }

    /**
     * 按文件类型及时间范围请求文件列表
     *
     * @param fileRequest FileTransferRequest
     * @param callback    ResponseCallback
     */
    private void sendFileInfoCommand(FileTransferRequest fileRequest,
                                     ResponseCallback<List<String>> callback) {
        //1：标签    2：参数值长度，单位字节    3：文件类型
        String receiveFileType = HEXUtils.intToHex(2)
                + HEXUtils.intToHex(1)
                + HEXUtils.intToHex(fileRequest.getTypeValue());
        LogUtils.info(TAG, "getFileInfo() receiveFileType=" + receiveFileType);

        //1：起始时间标签   2：参数值长度，单位字节  3：起始时间戳
        String hexTime = HEXUtils.int2Uint32Hex(fileRequest.getStartTime());
        // The tag comes from getDataId. The length is the byte count of the time hex, which is
        // half its character count.
        String startTimeTLVHEX = HEXUtils.intToHex(fileRequest.getDataId())
                + HEXUtils.intToHex(hexTime.length() / 2) + hexTime;
        LogUtils.info(TAG, "getFileInfo() startTimeTLVHEX=" + startTimeTLVHEX);

        //1：结束时间标签   2：参数值长度，单位字节  3：结束时间戳
        String endTimeHex = HEXUtils.int2Uint32Hex(fileRequest.getEndTime());
        String endTimeTLVHEX = HEXUtils.intToHex(fileRequest.getEndId())
                + HEXUtils.intToHex(endTimeHex.length() / 2) + endTimeHex;
        // The outer length counts both inner TLVs in bytes. If the tag and length fields are one
        // byte each and int2Uint32Hex yields 8 characters, each inner TLV is 1 + 1 + 4 = 6 bytes,
        // giving a length of 12.
        int valueParamLength = startTimeTLVHEX.length() / 2 + endTimeTLVHEX.length() / 2;

        // The outer tag is getFileId plus 0x80. This header precedes the two time TLVs that its
        // length covers.
        String valueParamTlvHex = HEXUtils.intToHex(fileRequest.getFileId() + 0x80)
                + HEXUtils.intToHex(valueParamLength);

        // The payload order is type TLV, outer header, start TLV, end TLV. The reply arrives as
        // command 1 and decodes into a file-name list.
        sendCommandWithCallback(1, receiveFileType +
                valueParamTlvHex + startTimeTLVHEX + endTimeTLVHEX, callback);
    }

    /**
     * 获取设备存储文件列表
     *
     * @param callback ResponseCallback
     */
    public void requestFileList(ResponseCallback<List<String>> callback) {
        // The reply is decoded by handleFileNames into every stored name.
        sendCommandWithCallback(1, "", callback);
    }

    /**
     * 开启文件传输  （5.10.2）
     * 此接口获取指定文件类型的业务参数
     *
     * @param fileRequest FileTransferRequest
     * @param callback    ResponseCallback
     */
    public void requestConsultParameters(FileTransferRequest fileRequest,
                                         ResponseCallback<MaintenanceParameters> callback) {
        // The reply, command 2, becomes MaintenanceParameters, with defaults for any tag the
        // device omits.
        String deviceCommand = HEXUtils.intToHex(6) + HEXUtils.intToHex(1)
                + HEXUtils.intToHex(fileRequest.getTypeValue());
        LogUtils.info(TAG, "getConsultParameter 5.10.2  deviceCommand : " + deviceCommand);
        sendCommandWithCallback(2, deviceCommand, callback);
    }


    /**
     * 执行传输文件结束
     *
     * @param callback ResponseCallback
     */
    public void sendTransferFileEnd(ResponseCallback<Result<String>> callback) {
        // The payload is fixed: tag 1, length 1, value 1. The command-6 reply is not decoded.
        String deviceCommand = HEXUtils.intToHex(1) + HEXUtils.intToHex(1) + HEXUtils.intToHex(1);
        LogUtils.info(TAG, "transferFileEndProcess  deviceCommand !!!");
        sendCommandWithCallback(6, deviceCommand, callback);
    }

    /**
     * 读取指定文件的长度/crc
     *
     * @param fileName 可以通过文件列表查询获得
     * @param callback ResponseCallback
     */
    public void requestFileInformation(String fileName, ResponseCallback<DataMaintFileInformation> callback) {
        String hexParam = HEXUtils.stringToHex(fileName);
        // The length field is the byte count of the name's hex. The reply, command 3, yields the
        // size and CRC from tags 2 and 3.
        String fileNameTlv = HEXUtils.intToHex(1) + HEXUtils.intToHex(hexParam.length() / 2) + hexParam;

        sendCommandWithCallback(3, fileNameTlv, callback);
    }

    /**
     * (5.10.4) 读取指定文件内容
     *
     * @param fileName  文件名
     * @param startData 需要读取文件起始位置
     * @param endData   需要读取文件结束位置
     * @param callback  ResponseCallback
     */
    public void requestFileContent(String fileName, int startData, int endData,
                                   ResponseCallback<int[]> callback) {
        //1：文件名    2：参数值长度，文件名的长度    3：文件名转HEX
        String hexParam = HEXUtils.stringToHex(fileName);
        String fileNameParamString = HEXUtils.intToHex(1)
                + HEXUtils.intToHex(hexParam.length() / 2) + hexParam;

        //1 ：起始位置    2：参数值长度    3：起始位置转HEX
        String cursorParamString = HEXUtils.intToHex(2) + HEXUtils.intToHex(4)
                + HEXUtils.int2Uint32Hex(startData);

        //1：结束位置    2：参数值长度(4个字节)    3：结束位置转HEX
        String endHex = HEXUtils.int2Uint32Hex(endData);

        // Start and end both use a fixed length of 4, matching their four-byte values.
        String endParamString = HEXUtils.intToHex(3) + HEXUtils.intToHex(4) + endHex;

        String commandHex = fileNameParamString + cursorParamString + endParamString;
        LogUtils.info(TAG, "getFileContent 5.10.4  commandHex: " + commandHex);

        // The reply, command 4, decodes into ack codes, with slot 0 from tag 0x7F and slot 1 from
        // tag 0x02.
        sendCommandWithCallback(4,
                commandHex, callback);
    }

    /**
     * 数据采集器自定义数据采集控制指令（5.10.10）
     *
     * @param deviceCommand String
     * @param callback      ResponseCallback
     */
    public void sendDeviceDataCommand(String deviceCommand, ResponseCallback<byte[]> callback) {
        LogUtils.info(TAG, "sendDeviceDataCommand(): CollectCustomData 5.10.10  " +
                "commandHex: " + deviceCommand);
        // The caller's hex is sent unchanged. The reply comes back as raw bytes, or as a null
        // payload when it is shorter than eight bytes.
        sendCommandWithCallback(10,
                deviceCommand, callback);
    }

    @Override
    public boolean isCommandSupported(int cmd) {
        // Each id listed here has a branch in parseResponse. Ids 5 and 9 are not listed; those
        // frames are taken by shouldDiscard instead.
        return cmd == 1
                || cmd == 2
                || cmd == 3
                || cmd == 4
                || cmd == 6
                || cmd == 10
                ;
    }
}
