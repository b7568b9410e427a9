/*
 * A singleton service that runs the scale's user-binding exchanges through the shared device
 * manager. It sends a user identifier as a fixed 30-byte field and turns the reply into a result
 * code and a weight. It encodes a user profile into a 69-byte payload, and it collects sub-user
 * records that arrive one packet at a time, answering each one until a final marker arrives. Each
 * request stores its caller's callback in a field, and the listener on the matching command later
 * reads the reply and invokes that callback. Delayed messages on a handler act as timeouts: a
 * reply removes the pending message, and if the message fires first the handler reports failure
 * instead.
 */
package com.huawei.hiresearch.sensorfat.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.hiresearch.sensorfat.callback.ResultCallback2;
import com.huawei.hiresearch.sensorfat.devicemgr.FatDeviceMgr;
import com.huawei.hiresearch.sensorfat.devicemgr.callback.DataCallback;
import com.huawei.hiresearch.sensorfat.devicemgr.extended.DeviceModel3002;
import com.huawei.hiresearch.sensorfat.devicemgr.singletons.DeviceModel1003;
import com.huawei.hiresearch.sensorfat.devicemgr.singletons.DeviceModel1006;
import com.huawei.hiresearch.sensorfat.devicemgr.singletons.DeviceModel1007;
import com.huawei.hiresearch.sensorfat.devicemgr.singletons.DeviceModel1008;
import com.huawei.hiresearch.sensorfat.devicemgr.singletons.DeviceModel1009;
import com.huawei.hiresearch.sensorfat.devicemgr.singletons.DeviceModel1010;
import com.huawei.hiresearch.sensorfat.devicemgr.parser.ByteReader;
import com.huawei.hiresearch.sensorfat.devicemgr.parser.HexUtils;
import com.huawei.hiresearch.sensorfat.devicemgr.parser.ScaleDataParser;
import com.huawei.hiresearch.sensorfat.model.scale.AdministratorInfo;
import com.huawei.hiresearch.sensorfat.model.scale.FatDeviceSubUserInfo;
import com.huawei.hiresearch.sensorfat.model.scale.FatDeviceUserInfo;
import com.huawei.hiresearch.sensorprosdk.thread.ThreadManager;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The FatDeviceBondService class
 */
public class FatDeviceBondService {
    private static final String TAG = "FatDeviceBondService";

    /**
     * Handler message that ends sub-user list collection when no further packet arrives within
     * BOND_QUERY_TIME.
     */
    private static final int BOND_RESULT_MSG = 0;

    /**
     * Posted one minute after sendUserInfo; unless a reply removes it, BondHandler reports code 1
     * to the user-info callback.
     */
    private static final int BOND_TIMEOUT_MSG = 1;

    /**
     * Posted 30 seconds after bondUser; unless a reply removes it, BondHandler reports code 3 with
     * weight 0.
     */
    private static final int BOND_HUID_FAILED_MSG = 2;

    /**
     * 60 * 1000 = 60000 ms, the user-info timeout.
     */
    private static final long ONE_MINUTES = 60 * 1000L;

    /**
     * 2000 ms allowed between acknowledging one sub-user packet and receiving the next.
     */
    private static final long BOND_QUERY_TIME = 2 * 1000L;

    private static FatDeviceBondService instance;

    /**
     * Holds the callback of the latest bondUser call, so a second call replaces the first caller;
     * it is nulled when the bond timeout fires.
     */
    private ResultCallback2<Float> bondCallback;

    private FatDeviceMgr deviceManager;

    private DeviceModel3002 bondCommand;

    private DeviceModel1006 userInfoCommand;

    private DeviceModel1010 huidCommand;

    private DeviceModel1008 queryCommand;

    private DeviceModel1007 resetCommand;

    private DeviceModel1003 bondHuidCommand;

    private DeviceModel1009 sendDataCommand;

    private Handler handler;

    private HandlerThread handlerThread = null;

    private boolean receiving = false;

    /**
     * The user-list listener is attached once here, for the singleton's lifetime. The handler uses
     * the shared common thread's looper, so all timeout messages are handled on that thread.
     */
    private FatDeviceBondService() {
        deviceManager = FatDeviceMgr.getInstance();
        bondCommand = DeviceModel3002.getInstance();
        userInfoCommand = DeviceModel1006.getInstance();
        huidCommand = DeviceModel1010.getInstance();
        queryCommand = DeviceModel1008.getInstance();
        resetCommand = DeviceModel1007.getInstance();
        sendDataCommand = DeviceModel1009.getInstance();
        sendDataCommand.addListener(userListListener);
        bondHuidCommand = DeviceModel1003.getInstance();
        handlerThread = ThreadManager.getInstance().getSensorProCommonThread();
        handler = new BondHandler(handlerThread.getLooper());
    }

    /**
     * bondUser
     *
     * @param userId userId
     * @param callback callback
     */
    public void bondUser(String userId, ResultCallback2<Float> callback) {
        // A null id or callback makes the call a silent no-op: nothing is sent, no timeout is
        // armed and no callback runs.
        if (userId == null || callback == null) {
            return;
        }
        bondCallback = callback;

        // The id is UTF-8 encoded into a zero-filled 30-byte field. For example, a 5-byte id fills
        // bytes 0-4 and leaves 25 zeros, while ids longer than 30 bytes keep only their first 30
        // bytes.
        byte[] packet = new byte[30];
        Arrays.fill(packet, (byte) 0);
        byte[] userBytes = userId.getBytes(StandardCharsets.UTF_8);
        if (userBytes.length <= 30) {
            System.arraycopy(userBytes, 0, packet, 0, userBytes.length);
        } else {
            System.arraycopy(userBytes, 0, packet, 0, 30);
        }

        bondHuidCommand.setHexData(HexUtils.bytesToHex(packet));
        LogUtils.info(TAG, "bond user huid=" + HexUtils.bytesToHex(packet));

        // The timeout is armed before sending; bondResponseListener removes it on any reply.
        handler.sendEmptyMessageDelayed(BOND_HUID_FAILED_MSG, 30 * 1000);

        // The listener is registered before the send so that the reply has a receiver when it
        // arrives.
        bondHuidCommand.addListener(bondResponseListener);
        deviceManager.sendDeviceCommand(bondHuidCommand);
    }

    /**
     * Byte 0 of the reply is the result code and bytes 1-2 are a little-endian weight in
     * hundredths. For example, reply 00 70 17 gives code 0 and 0x1770 = 6000 / 100 = 60.0. A null
     * reply or one of three bytes or fewer reports code 3 with a null weight.
     */
    private DataCallback bondResponseListener = new DataCallback() {
        @Override
        public void onData(byte[] data) {
            // The timeout is cancelled first, even for a malformed reply, so the handler cannot
            // report a second failure afterwards.
            handler.removeMessages(BOND_HUID_FAILED_MSG);
            LogUtils.debug(TAG, "bond user response:" + HexUtils.bytesToHex(data));
            if (data != null && data.length > 2 && bondCallback != null) {
                int result = ByteReader.readByte(data, 0);
                float weight = ByteReader.readShortLittleEndian(data, 1) / 100f;
                bondCallback.onResult(result, weight);
            } else if (bondCallback != null) {
                bondCallback.onResult(3, null);
            }
        }
    };

    /**
     * sendUserInfo
     *
     * @param userInfo userInfo
     * @param callback callback
     * @param shouldReplay shouldReplay
     */
    public void sendUserInfo(FatDeviceUserInfo userInfo, ResultCallback2<Integer> callback,
            boolean shouldReplay) {
        // A null profile returns with no callback and no timeout.
        if (userInfo == null) {
            return;
        }
        // userInfoListener removes this message; if it fires first, BondHandler clears
        // userInfoCallback and reports code 1.
        handler.sendEmptyMessageDelayed(BOND_TIMEOUT_MSG, ONE_MINUTES);
        userInfoCallback = callback;
        userInfoCommand.addListener(userInfoListener);
        String data = encodeUserInfo(userInfo);
        userInfoCommand.setHexData(data);
        deviceManager.sendDeviceCommand(userInfoCommand);
    }

    private ResultCallback2<Integer> userIdCallback = null;

    /**
     * Reports the first reply byte as the value with code 0; an empty reply produces no call.
     */
    private DataCallback userIdListener = new DataCallback() {
        @Override
        public void onData(byte[] data) {
            if (data.length > 0 && userIdCallback != null) {
                userIdCallback.onResult(0, ByteReader.readByte(data, 0));
            }
        }
    };

    private ResultCallback2<AdministratorInfo> adminCallback = null;

    /**
     * A non-empty reply is parsed with code 0; an empty reply gives code 2 and an empty
     * AdministratorInfo, so the caller still receives an object.
     */
    private DataCallback adminListener = new DataCallback() {
        @Override
        public void onData(byte[] data) {
            if (data.length > 0 && adminCallback != null) {
                adminCallback.onResult(0, ScaleDataParser.parseAdministratorInfo(data));
            } else if (adminCallback != null) {
                adminCallback.onResult(2, new AdministratorInfo());
            }
        }
    };

    private ResultCallback2<Integer> userInfoCallback = null;

    /**
     * The first reply byte serves as both result code and value, so reply 00 gives onResult(0, 0).
     * An empty reply gives code 1 with null, the same code the timeout uses.
     */
    private DataCallback userInfoListener = new DataCallback() {
        @Override
        public void onData(byte[] data) {
            handler.removeMessages(BOND_TIMEOUT_MSG);
            if (data.length > 0 && userInfoCallback != null) {
                LogUtils.info(TAG, "dipatcher user info code =" + ByteReader.readByte(data, 0));
                userInfoCallback.onResult(ByteReader.readByte(data, 0), ByteReader.readByte(data, 0));
            } else if (userInfoCallback != null) {
                userInfoCallback.onResult(1, null);
            }
        }
    };

    /**
     * getInstance
     *
     * @return FatDeviceBondService
     */
    public static FatDeviceBondService getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (FatDeviceBondService.class) {
                if (instance == null) {
                    instance = new FatDeviceBondService();
                }
            }
        }
        return instance;
    }

    private ResultCallback2<List<FatDeviceSubUserInfo>> userListCallback = null;

    /**
     * Each sub-user record arrives as its own packet of more than 50 bytes, with byte 50 as a
     * continuation flag where 0 marks the last record. For example, a 60-byte packet with byte 50
     * = 1 is added and acknowledged, while one with byte 50 = 0 is added and the list is
     * delivered. A null packet or one of 50 bytes or fewer ends collection without adding
     * anything.
     */
    private DataCallback userListListener = new DataCallback() {
        @Override
        public void onData(byte[] data) {
            boolean complete = data == null || data.length <= 50;
            if (!complete) {
                subUserList.add(ScaleDataParser.parseSubUserInfo(data));
            } else {
                LogUtils.info(TAG, "user list packet too short, finish receiving");
            }
            // The previous packet's timeout is removed before deciding, so only the wait for the
            // newest packet can fire.
            handler.removeMessages(BOND_RESULT_MSG);
            // complete is tested first, so data[50] is read only when the packet is longer than 50
            // bytes.
            if (complete || data[50] == 0) {
                receiving = false;
                // The active and the pending callbacks both get the same list with code 0 and are
                // then cleared, so each receives it once.
                if (userListCallback != null) {
                    userListCallback.onResult(0, subUserList);
                    userListCallback = null;
                }
                if (pendingUserListCallback != null) {
                    pendingUserListCallback.onResult(0, subUserList);
                    pendingUserListCallback = null;
                }
            } else {
                LogUtils.info(TAG, "not over, send received data");
                // Marks the request as a follow-up rather than a first request and writes a single
                // zero byte to characteristic DB to ask for the next record.
                sendDataCommand.setFirstRequest(false);
                sendDataCommand.setServiceCharacteristicId("DB");
                sendDataCommand.setHexData(HexUtils.intToHexByte(0));
                deviceManager.sendDeviceCommand(sendDataCommand);
                // Armed after the send; if no packet follows within 2 s, BondHandler delivers
                // whatever has been collected.
                handler.sendEmptyMessageDelayed(BOND_RESULT_MSG, BOND_QUERY_TIME);
            }
        }
    };

    /**
     * Records accumulate here across packets, and callbacks receive this list object itself.
     */
    private List<FatDeviceSubUserInfo> subUserList = new ArrayList<>();

    private ResultCallback2<List<FatDeviceSubUserInfo>> pendingUserListCallback = null;

    private ResultCallback2<Integer> deleteCallback = null;

    /**
     * The first reply byte is both code and value; an empty reply gives code 1 with null.
     */
    private DataCallback deleteListener = new DataCallback() {
        @Override
        public void onData(byte[] data) {
            if (data.length > 0 && deleteCallback != null) {
                deleteCallback.onResult(ByteReader.readByte(data, 0), ByteReader.readByte(data, 0));
            } else if (deleteCallback != null) {
                deleteCallback.onResult(1, null);
            }
        }
    };

    private ResultCallback2<Integer> clearCallback = null;

    /**
     * Unlike deleteListener, an empty reply produces no callback.
     */
    private DataCallback clearListener = new DataCallback() {
        @Override
        public void onData(byte[] data) {
            if (data.length > 0 && clearCallback != null) {
                clearCallback.onResult(ByteReader.readByte(data, 0), ByteReader.readByte(data, 0));
            }
        }
    };

    private ResultCallback2<Integer> resetCallback = null;

    /**
     * The first reply byte is both code and value; an empty reply produces no callback.
     */
    private DataCallback resetListener = new DataCallback() {
        @Override
        public void onData(byte[] data) {
            if (data.length > 0 && resetCallback != null) {
                resetCallback.onResult(ByteReader.readByte(data, 0), ByteReader.readByte(data, 0));
            }
        }
    };

    /**
     * Payload layout: a 30-byte HUID, a 32-byte UID field, gender, age, 2-byte height, 2-byte
     * weight in 0.01 kg, and guest type. That totals 30+32+1+1+2+2+1 = 69 bytes, which fills the
     * buffer exactly.
     */
    private String encodeUserInfo(FatDeviceUserInfo userInfo) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(69);

        byte[] huidByte = new byte[30];
        Arrays.fill(huidByte, (byte) 0);
        // The HUID uses the platform default charset, and values of 30 bytes or more are cut to
        // 30.
        byte[] userBytes = userInfo.getHUID().getBytes();
        int userLength = userBytes.length;
        if (userLength < 30) {
            System.arraycopy(userBytes, 0, huidByte, 0, userLength);
        } else {
            System.arraycopy(userBytes, 0, huidByte, 0, 30);
        }
        byteBuffer.put(huidByte);

        byte[] uidByte = userInfo.getUID().getBytes();
        // The UID field is 32 bytes but at most 30 are copied, so its last two bytes stay zero; an
        // empty UID leaves the whole field zero.
        byte[] uid = new byte[32];
        int uidByteLength = uidByte.length;
        if (uidByteLength > 0) {
            if (uidByteLength < 30) {
                System.arraycopy(uidByte, 0, uid, 0, uidByteLength);
            } else {
                System.arraycopy(uidByte, 0, uid, 0, 30);
            }
        }
        byteBuffer.put(uid);

        // Sex, 1 byte
        byteBuffer.put((byte) userInfo.getGender());

        // age，1 byte，年龄使用数字表示
        byteBuffer.put((byte) userInfo.getAge());

        // 2 bytes,当前用户的身高
        int height = userInfo.getHeight();
        // Height is narrowed to a short before conversion, so only values up to 32767 keep their
        // value.
        byte[] heightBytes = HexUtils.shortToBytes((short) height, true);
        byteBuffer.put(heightBytes);

        // 2 bytes，单位为0.01kg
        int weight = (int) (userInfo.getWeight() * 100);
        // Weight is kilograms times 100, truncated and then narrowed to a short: 65.437 kg becomes
        // 6543, and anything above 327.67 kg wraps.
        byte[] weightBytes = HexUtils.shortToBytes((short) weight, true);
        byteBuffer.put(weightBytes);

        // user type,1 byte
        byteBuffer.put((byte) userInfo.getGuestType());

        ((Buffer) byteBuffer).flip();

        // array() returns the whole backing array regardless of the flip, which here is all 69
        // bytes because the buffer is full.
        return HexUtils.bytesToHex(byteBuffer.array());
    }

    /**
     * Each case removes any queued copies of its own message and then completes the exchange it
     * guards.
     */
    private class BondHandler extends Handler {
        public BondHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // On a list timeout the records gathered so far are delivered with code 0, so a
                // stalled transfer still ends with a partial list.
                case BOND_RESULT_MSG:
                    handler.removeMessages(BOND_RESULT_MSG);
                    receiving = false;
                    if (userListCallback != null) {
                        userListCallback.onResult(0, subUserList);
                        userListCallback = null;
                    }
                    if (pendingUserListCallback != null) {
                        pendingUserListCallback.onResult(0, subUserList);
                        pendingUserListCallback = null;
                    }
                    break;
                case BOND_TIMEOUT_MSG:
                    handler.removeMessages(BOND_TIMEOUT_MSG);
                    if (userInfoCallback != null) {
                        // The field is cleared before the callback runs, so a late reply finds
                        // userInfoCallback null and cannot report a second time.
                        ResultCallback2<Integer> timedOutUserInfo = userInfoCallback;
                        userInfoCallback = null;
                        timedOutUserInfo.onResult(1, null);
                    }
                    break;
                case BOND_HUID_FAILED_MSG:
                    handler.removeMessages(BOND_HUID_FAILED_MSG);
                    if (bondCallback != null) {
                        // Clearing bondCallback first means a late bondResponseListener reply
                        // finds null and does not call the caller again.
                        ResultCallback2<Float> timedOutBond = bondCallback;
                        bondCallback = null;
                        timedOutBond.onResult(3, 0f);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
