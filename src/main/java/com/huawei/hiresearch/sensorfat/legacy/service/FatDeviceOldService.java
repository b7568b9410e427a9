/*
 * Sends commands to the older body-fat scale through one shared frame builder and routes replies
 * to callbacks by command code. Each public method hands its callback to CallbackManager, sets
 * characteristic id, command code and hex payload on frameBuilder, and passes it to FatDeviceMgr;
 * replies reach the listeners registered in the constructor. measure chains a bond query, an
 * optional bond request and the user-profile frame. The bond calls seed OldDataWrapper's AES key
 * from the user id, and in the FAT_SCALE_EBELTER_OLD connect mode encryptOutgoing applies that key
 * to the profile frame.
 */
package com.huawei.hiresearch.sensorfat.legacy.service;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.huawei.hiresearch.sensorfat.devicemgr.FatDeviceMgr;
import com.huawei.hiresearch.sensorfat.devicemgr.ble.FatBleConnectManager;
import com.huawei.hiresearch.sensorfat.devicemgr.parser.HexUtils;
import com.huawei.hiresearch.sensorfat.devicemgr.characteristic.OldCharacteristicDataService;
import com.huawei.hiresearch.sensorfat.devicemgr.characteristic.OldCharacteristicReadService;
import com.huawei.hiresearch.sensorfat.callback.ResultCallback2;
import com.huawei.hiresearch.sensorfat.legacy.crypto.CallbackManager;
import com.huawei.hiresearch.sensorfat.legacy.crypto.DataMode;
import com.huawei.hiresearch.sensorfat.legacy.crypto.OldDataWrapper;
import com.huawei.hiresearch.sensorfat.model.scale.DeviceVersion;
import com.huawei.hiresearch.sensorfat.model.scale.FatDeviceTime;
import com.huawei.hiresearch.sensorfat.model.scale.FatMeasureData;
import com.huawei.hiresearch.sensorfat.model.scale.UserProfileInfo;
import com.huawei.hiresearch.sensorfat.model.constants.DeviceItemTypes;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.util.Calendar;

/**
 * @description 旧版本体脂秤设备服务类
 */
public class FatDeviceOldService {
    private FatDeviceMgr deviceManager;
    /**
     * One mutable frame reused by every command; each method overwrites its fields before sending,
     * so concurrent calls would overwrite each other's values.
     */
    private OldCharacteristicDataService frameBuilder;
    /**
     * Dispatches incoming frames to the listener registered for their two-hex-digit command code.
     */
    private OldCharacteristicReadService commandRouter;

    /**
     * The holder class, and with it the instance, is initialized on the first getInstance call,
     * and the JVM runs that initialization once.
     */
    private static class InstanceHolder {
        private static final FatDeviceOldService INSTANCE = new FatDeviceOldService();
    }

    public static FatDeviceOldService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private FatDeviceOldService() {
        frameBuilder = OldCharacteristicDataService.getInstance();
        commandRouter = OldCharacteristicReadService.getInstance();
        // Each reply code gets its own CallbackManager listener; the methods below pass their
        // callbacks to the matching CallbackManager setter before sending.
        commandRouter.registerCallback("00", CallbackManager.getInstance().getBondListener());
        commandRouter.registerCallback("01", CallbackManager.getInstance().getDisconnectListener());
        commandRouter.registerCallback("08", CallbackManager.getInstance().getDeviceTimeListener());
        commandRouter.registerCallback("0C", CallbackManager.getInstance().getDeviceVersionListener());
        commandRouter.registerCallback("0E", CallbackManager.getInstance().getMeasureResultListener());
        commandRouter.registerCallback("26", CallbackManager.getInstance().getBondQueryListener());
        commandRouter.registerCallback("27", CallbackManager.getInstance().getBondResponseListener());
        deviceManager = FatDeviceMgr.getInstance();
    }

    /**
     * A null callback means nothing is stored or sent.
     */
    public void syncTime(ResultCallback2<FatDeviceTime> callback) {
        if (callback == null) return;
        CallbackManager.getInstance().setDeviceTimeCallback(callback);
        frameBuilder.setServiceCharacteristicId("DB");
        frameBuilder.setCommandType("08");
        Calendar now = Calendar.getInstance();
        // The year goes through intToHex and the other fields through the one-byte intToHexByte;
        // the seven strings are joined in this order as the payload.
        String year = HexUtils.intToHex(now.get(Calendar.YEAR));
        // Calendar counts months from 0, so the +1 sends 1 to 12.
        String month = HexUtils.intToHexByte(now.get(Calendar.MONTH) + 1);
        String day = HexUtils.intToHexByte(now.get(Calendar.DAY_OF_MONTH));
        String hour = HexUtils.intToHexByte(now.get(Calendar.HOUR_OF_DAY));
        String minute = HexUtils.intToHexByte(now.get(Calendar.MINUTE));
        String second = HexUtils.intToHexByte(now.get(Calendar.SECOND));
        // Calendar gives Sunday as 1 and Saturday as 7; the +1 sends 2 to 8.
        String dayOfWeek = HexUtils.intToHexByte(now.get(Calendar.DAY_OF_WEEK) + 1);
        frameBuilder.setHexData(year + month + day + hour + minute + second + dayOfWeek);
        deviceManager.sendDeviceCommand(frameBuilder);
    }

    public void queryVersion(ResultCallback2<DeviceVersion> callback) {
        if (callback == null) return;
        CallbackManager.getInstance().setDeviceVersionCallback(callback);
        frameBuilder.setServiceCharacteristicId("DB");
        frameBuilder.setCommandType("0C");
        deviceManager.sendDeviceCommand(frameBuilder);
    }

    public void resetDevice() {
        frameBuilder.setServiceCharacteristicId("DB");
        frameBuilder.setCommandType("20");
        // Clears any payload an earlier command left in the shared frame.
        frameBuilder.setHexData(null);
        deviceManager.sendDeviceCommand(frameBuilder);
    }

    public void measure(UserProfileInfo profile, ResultCallback2<FatMeasureData> callback) {
        if (profile == null || callback == null) {
            return;
        }
        CallbackManager.getInstance().setMeasureCallback(callback);
        // Outside "normal" mode the huid is overwritten with the fixed id that queryBondDefault
        // also uses; in normal mode an empty huid ends the call with code 1 and a null result.
        if (DataMode.mode.equals("normal")) {
            if (TextUtils.isEmpty(profile.getHuid())) {
                callback.onResult(1, null);
                return;
            }
        } else {
            profile.setHuid("UID_1234560000");
        }
        // 连接模式为 104 时，先查询绑定状态，未绑定则先请求绑定
        if (FatBleConnectManager.getInstance().getConnectMode() == DeviceItemTypes.FAT_SCALE_EBELTER_OLD) {
            queryBond(profile.getHuid(), new ResultCallback2<Integer>() {
                @Override
                public void onResult(int errorCode, Integer result) {
                    LogUtils.info("FatDeviceOldService", "[Scale]: queryBond code == " + result);
                    // Result 1 sends the profile at once; any other result starts a bond request,
                    // and the profile goes out only if that request answers 0, so any other answer
                    // sends nothing further.
                    if (1 == result) {
                        sendUserProfile(profile);
                    } else {
                        requestBond(profile.getHuid(), new ResultCallback2<Integer>() {
                            @Override
                            public void onResult(int code, Integer bondResult) {
                                LogUtils.info("FatDeviceOldService", "[Scale]: measureData start, bond success");
                                if (bondResult != null && bondResult == 0) {
                                    sendUserProfile(profile);
                                }
                            }
                        });
                    }
                }
            });
        } else {
            sendUserProfile(profile);
        }
    }

    /**
     * Builds the command 09 payload: seven id bytes, one age/gender byte, the height from
     * intToHexOrdered, then a fixed four-byte tail.
     */
    private void sendUserProfile(UserProfileInfo profile) {
        frameBuilder.setServiceCharacteristicId("DB");
        frameBuilder.setCommandType("09");
        // The huid bytes, in the platform default charset, are cut or zero-padded to exactly
        // seven; a 14-character ASCII id keeps only its first 7 characters.
        byte[] bytes = profile.getHuid().getBytes();
        byte[] buffer = new byte[7];
        System.arraycopy(bytes, 0, buffer, 0, Math.min(bytes.length, buffer.length));
        String uid = HexUtils.bytesToHex(buffer);
        // 性别取反后放在最高位，低位为年龄
        int genderBit = profile.getGender() ^ 1;
        // Example: gender 0 and age 30 give genderBit 1 and (1 << 7) | 30 = 158, sent as 9E; age
        // has to stay within 0 to 127 to keep clear of the gender bit.
        String ageGender = HexUtils.intToHexByte((genderBit << 7) | profile.getAge());
        String height = HexUtils.intToHexOrdered(profile.getHeight(), true);
        frameBuilder.setHexData(uid + ageGender + height + "030CFFFF");
        deviceManager.sendDeviceCommand(frameBuilder);
    }

    /**
     * A null uid answers at once with code 1 and result 1 and sends nothing.
     */
    public void queryBond(String uid, ResultCallback2<Integer> callback) {
        if (callback == null) return;
        if (uid == null) {
            callback.onResult(1, 1);
            return;
        }
        LogUtils.info("FatDeviceOldService", "[Scale]: old scale start query bond");
        CallbackManager.getInstance().setBondQueryCallback(callback);
        frameBuilder.setServiceCharacteristicId("DB");
        frameBuilder.setCommandType("24");
        // The same zero-padded 7-byte id is both the payload and the AES key seed, matching the id
        // bytes sendUserProfile later puts in the frame.
        byte[] keyData = uid.getBytes();
        byte[] buffer = new byte[7];
        System.arraycopy(keyData, 0, buffer, 0, Math.min(keyData.length, buffer.length));
        // Runs before sending, so the AES key is already set when a later command 09 frame reaches
        // encryptOutgoing.
        setEncryptKey(buffer);
        frameBuilder.setHexData(HexUtils.bytesToHex(buffer));
        deviceManager.sendDeviceCommand(frameBuilder);
    }

    /**
     * Same as queryBond but always uses the fixed id that measure substitutes outside normal mode,
     * so no null check is needed.
     */
    public void queryBondDefault(ResultCallback2<Integer> callback) {
        if (callback == null) return;
        LogUtils.info("FatDeviceOldService", "[Scale]: old scale start query bond");
        CallbackManager.getInstance().setBondQueryCallback(callback);
        frameBuilder.setServiceCharacteristicId("DB");
        frameBuilder.setCommandType("24");
        byte[] keyData = "UID_1234560000".getBytes();
        byte[] buffer = new byte[7];
        System.arraycopy(keyData, 0, buffer, 0, Math.min(keyData.length, buffer.length));
        setEncryptKey(buffer);
        frameBuilder.setHexData(HexUtils.bytesToHex(buffer));
        deviceManager.sendDeviceCommand(frameBuilder);
    }

    /**
     * Same frame layout and key step as queryBond, under command 25; its callback goes to the
     * bond-request slot, which measure uses when the query does not return 1.
     */
    public void requestBond(String uid, ResultCallback2<Integer> callback) {
        if (callback == null) return;
        if (uid == null) {
            callback.onResult(1, 1);
            return;
        }
        LogUtils.info("FatDeviceOldService", "[Scale]: old scale start request bond");
        CallbackManager.getInstance().setBondRequestCallback(callback);
        frameBuilder.setServiceCharacteristicId("DB");
        frameBuilder.setCommandType("25");
        byte[] keyData = uid.getBytes();
        byte[] buffer = new byte[7];
        System.arraycopy(keyData, 0, buffer, 0, Math.min(keyData.length, buffer.length));
        setEncryptKey(buffer);
        frameBuilder.setHexData(HexUtils.bytesToHex(buffer));
        deviceManager.sendDeviceCommand(frameBuilder);
    }

    public void startMeasure() {
        frameBuilder.setServiceCharacteristicId("DB");
        frameBuilder.setCommandType("13");
        frameBuilder.setHexData("01");
        deviceManager.sendDeviceCommand(frameBuilder);
    }

    /**
     * Reloads the XOR key from the current device address first, because setKeyParam mixes the id
     * bytes with that key; with no device or an empty address neither key changes.
     */
    private void setEncryptKey(byte[] keyData) {
        LogUtils.info("FatDeviceOldService", "[Scale]: set old scale encrypt key");
        BluetoothDevice device = FatBleConnectManager.getInstance().getBluetoothDevice();
        if (device != null) {
            String address = device.getAddress();
            if (!TextUtils.isEmpty(address)) {
                OldDataWrapper.getInstance().setKeyFromAddress(address);
                OldDataWrapper.getInstance().setKeyParam(keyData);
            }
        }
    }

    public void stopMeasure() {
        frameBuilder.setServiceCharacteristicId("DB");
        frameBuilder.setCommandType("26");
        deviceManager.sendDeviceCommand(frameBuilder);
    }
}
