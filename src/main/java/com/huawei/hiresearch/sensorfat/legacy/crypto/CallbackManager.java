/*
 * Routes legacy scale replies to the result callbacks registered through its setters, and links
 * bonding and disconnect events to MeasureManager. Each DataCallback checks a minimum reply length
 * and parses the bytes with ScaleDataParser or ByteReader. It then reports code 0 with the value,
 * or code 1 with null when the reply is null or too short. The bond listener starts or restarts a
 * realtime measurement once per connection, and the disconnect listener re-arms it and cancels any
 * measurement. Helper methods adapt device state callbacks and SensorProCallback to the internal
 * callback types.
 */
package com.huawei.hiresearch.sensorfat.legacy.crypto;

import com.huawei.hiresearch.sensorfat.devicemgr.FatDeviceMgr;
import com.huawei.hiresearch.sensorfat.devicemgr.callback.DataCallback;
import com.huawei.hiresearch.sensorfat.devicemgr.callback.DeviceInfoCallback;
import com.huawei.hiresearch.sensorfat.devicemgr.datatype.model.DeviceInfo;
import com.huawei.hiresearch.sensorfat.devicemgr.parser.ByteReader;
import com.huawei.hiresearch.sensorfat.devicemgr.parser.ScaleDataParser;
import com.huawei.hiresearch.sensorfat.calculation.MeasureManager;
import com.huawei.hiresearch.sensorfat.callback.ResultCallback2;
import com.huawei.hiresearch.sensorfat.legacy.service.FatDeviceOldService;
import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionDetailData;
import com.huawei.hiresearch.sensorfat.model.scale.DeviceVersion;
import com.huawei.hiresearch.sensorfat.model.scale.FatDeviceTime;
import com.huawei.hiresearch.sensorfat.model.scale.FatMeasureData;
import com.huawei.hiresearch.sensorprosdk.datatype.device.SensorProDeviceInfo;
import com.huawei.hiresearch.sensorprosdk.datatype.device.SupportVersion;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProCallback;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProDeviceStateCallback;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

    /**
     * Keyed by the caller's callback, so each caller callback maps to exactly one wrapper. Entries
     * are only added, never removed.
     */
    private Map<SensorProDeviceStateCallback, DeviceInfoCallback> callbackMap = new HashMap<>();

    /**
     * Each result callback holds only the latest registration. A listener whose callback is null
     * drops its reply.
     */
    private ResultCallback2<FatDeviceTime> deviceTimeCallback;
    private ResultCallback2<DeviceVersion> deviceVersionCallback;
    private ResultCallback2<FatMeasureData> measureCallback;
    private ResultCallback2<Integer> bondQueryCallback;
    private ResultCallback2<Integer> bondRequestCallback;
    /**
     * Set by the first bond notification and cleared only by disconnectListener, so bondListener
     * acts once per connection.
     */
    private boolean bondNotified = false;

    private static class Holder {
        /**
         * The holder class is loaded when getInstance first runs, and JVM class initialization
         * creates the single instance then.
         */
        private static final CallbackManager INSTANCE = new CallbackManager();
    }

    private CallbackManager() {
    }

    public static CallbackManager getInstance() {
        return CallbackManager.Holder.INSTANCE;
    }

    public DataCallback getBondListener() {
        return bondListener;
    }

    private DataCallback bondListener = new DataCallback() {
        @Override
        public void onData(byte[] data) {
            if(!bondNotified) {
                // 测量中绑定成功，重新开始测量
                bondNotified = true;
                LogUtils.info("CallbackManager", "[Scale]: notify screen, bond success");
                // When a realtime measurement is running with a stored profile and callback,
                // continueMeasure lets measureRealtime bypass its busy check and resend with the
                // same callback, without queueing a new timeout.
                if(MeasureManager.getInstance().realtimeMeasuring && MeasureManager.getInstance().getUserProfile() != null && MeasureManager.getInstance().getDetailCallback() != null) {
                    MeasureManager.getInstance().continueMeasure = true;
                    MeasureManager.getInstance().measureRealtime(MeasureManager.getInstance().getUserProfile(), MeasureManager.getInstance().getDetailCallback());
                } else {
                    // 非测量中绑定，自动开始测量
                    FatDeviceOldService.getInstance().queryBondDefault(new ResultCallback2<Integer>() {
                        @Override
                        public void onResult(int code, Integer bondState) {
                            LogUtils.info("CallbackManager", "[Scale]: bond state = " + bondState);
                            // A measurement starts only on result code 1 from the bond query, and
                            // only when MeasureManager still holds a profile. Its callback just
                            // logs the code, so the result reaches no other caller.
                            if(1 == code) {
                                if(MeasureManager.getInstance().getUserProfile() != null) {
                                    MeasureManager.getInstance().measureRealtime(MeasureManager.getInstance().getUserProfile(), new SensorProCallback<BodyCompositionDetailData>() {
                                        @Override
                                        public void onResponse(int code, BodyCompositionDetailData bodyCompositionDetailData) {
                                            onMeasureResult(code, bodyCompositionDetailData);
                                        }

                                        public void onMeasureResult(int code, BodyCompositionDetailData response) {
                                            LogUtils.info("CallbackManager", "[Scale]: measure code = " + code);
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }
        }
    };

    public DataCallback getDeviceTimeListener() {
        return deviceTimeListener;
    }

    public DataCallback getDeviceVersionListener() {
        return deviceVersionListener;
    }

    public DataCallback getMeasureResultListener() {
        return measureResultListener;
    }

    public DataCallback getBondQueryListener() {
        return bondQueryListener;
    }

    public DataCallback getBondResponseListener() {
        return bondResponseListener;
    }

    private DataCallback disconnectListener = new DataCallback() {
        @Override
        public void onData(byte[] data) {
            // Cleared first, so the next bond notification after reconnecting is handled again.
            bondNotified = false;
            if(MeasureManager.getInstance().multiMeasuring|| MeasureManager.getInstance().realtimeMeasuring) {
                // cancelMeasure ends the active measurement with code 1 through the timeout
                // messages.
                MeasureManager.getInstance().cancelMeasure();
            }
        }
    };

    public DataCallback getDisconnectListener() {
        return disconnectListener;
    }

    private DataCallback deviceTimeListener = new DataCallback() {
        @Override
        public void onData(byte[] data) {
            if(deviceTimeCallback != null) {
                // Time replies need at least 8 bytes and are parsed from offset 0.
                if(data == null || data.length < 8) {
                    deviceTimeCallback.onResult(1, null);
                } else {
                    deviceTimeCallback.onResult(0, ScaleDataParser.parseDeviceTime(data, 0));
                }
            }
        }
    };

    private DataCallback deviceVersionListener = new DataCallback() {
        @Override
        public void onData(byte[] data) {
            if(deviceVersionCallback != null) {
                // Version replies also need at least 8 bytes, but parsing starts at offset 2.
                if(data == null || data.length < 8) {
                    deviceVersionCallback.onResult(1, null);
                } else {
                    deviceVersionCallback.onResult(0, ScaleDataParser.parseSimpleDeviceVersion(data, 2));
                }
            }
        }
    };

    private DataCallback measureResultListener = new DataCallback() {
        @Override
        public void onData(byte[] data) {
            if(measureCallback != null) {
                // Measure replies need at least 16 bytes and are parsed from offset 1.
                if(data == null || data.length < 16) {
                    measureCallback.onResult(1, null);
                } else {
                    measureCallback.onResult(0, ScaleDataParser.parseSimpleMeasure(data, 1));
                }
                // After any report, success or failure, the old service is told to start measuring
                // again. This happens only while a measure callback is set.
                FatDeviceOldService.getInstance().startMeasure();
            }
        }
    };

    private DataCallback bondQueryListener = new DataCallback() {
        @Override
        public void onData(byte[] data) {
            if(bondQueryCallback != null) {
                if(data == null || data.length < 1) {
                    bondQueryCallback.onResult(1, null);
                } else {
                    // The bond state is the single byte at offset 0.
                    bondQueryCallback.onResult(0, ByteReader.readByte(data, 0));
                }
            }
        }
    };

    private DataCallback bondResponseListener = new DataCallback() {
        @Override
        public void onData(byte[] data) {
            if(bondRequestCallback != null) {
                LogUtils.info("CallbackManager", "[Scale]: requestBondCallback is not null, response success ");
                // The reply content is never read: any reply reports code 0 with value 0.
                bondRequestCallback.onResult(0, 0);
            }
        }
    };

    public void setDeviceTimeCallback(ResultCallback2<FatDeviceTime> deviceTimeCallback) {
        this.deviceTimeCallback = deviceTimeCallback;
    }

    public void setDeviceVersionCallback(ResultCallback2<DeviceVersion> deviceVersionCallback) {
        this.deviceVersionCallback = deviceVersionCallback;
    }

    public void setMeasureCallback(ResultCallback2<FatMeasureData> measureCallback) {
        this.measureCallback = measureCallback;
    }

    public void setBondQueryCallback(ResultCallback2<Integer> bondQueryCallback) {
        this.bondQueryCallback = bondQueryCallback;
    }

    public void setBondRequestCallback(ResultCallback2<Integer> bondRequestCallback) {
        this.bondRequestCallback = bondRequestCallback;
    }

    /**
     * Returns null for a null callback. Repeated calls with the same callback return the same
     * wrapper instance from callbackMap.
     */
    public DeviceInfoCallback wrapStateCallback(SensorProDeviceStateCallback callback) {
        if(callback == null) {
            return null;
        }
        if(!callbackMap.containsKey(callback)) {
            DeviceInfoCallback outerCallback = new DeviceInfoCallback() {
                @Override
                public void onDeviceInfo(DeviceInfo deviceInfo, int state) {
                    // The wrapper always reports code 0, ignores the state argument and passes a
                    // converted SensorProDeviceInfo.
                    callback.onResponse(0, convertDeviceInfo(deviceInfo));
                }
            };
            callbackMap.put(callback, outerCallback);
            return outerCallback;
        } else {
            return callbackMap.get(callback);
        }
    }

    /**
     * Copies name, identifier, connect state and soft version. The item type comes from
     * FatDeviceMgr's current version and is left unset when that version is null.
     */
    private SensorProDeviceInfo convertDeviceInfo(DeviceInfo deviceInfo) {
        SensorProDeviceInfo proInfo = new SensorProDeviceInfo();
        proInfo.setDeviceName(deviceInfo.getDeviceName());
        proInfo.setDeviceIdentify(deviceInfo.getDeviceIdentify());
        proInfo.setDeviceConnectState(deviceInfo.getDeviceConnectState());
        proInfo.setVersion(deviceInfo.getDeviceSoftVersion());
        SupportVersion version = FatDeviceMgr.getInstance().getCurrentVersion();
        if(version != null) {
            LogUtils.info("CallbackManager", "[Scale]: current type:" + version.getDeviceItemType());
            proInfo.setDeviceItemType(version.getDeviceItemType());
        }
        return proInfo;
    }

    /**
     * Adapts a SensorProCallback to ResultCallback2 by forwarding code and value unchanged. A null
     * callback yields null rather than a no-op wrapper.
     */
    public <T> ResultCallback2<T> wrapCallback(SensorProCallback<T> callback) {
        if(callback != null) {
            return new ResultCallback2<T>() {
                @Override
                public void onResult(int code, T t) {
                    callback.onResponse(code, t);
                }
            };
        } else {
            return null;
        }
    }
}
