/*
 * Routes each incoming device packet to the handler registered for the packet's first byte,
 * through one process-wide instance. Handlers register under a hex string of their service id.
 * dispatch looks that string up and runs the handler either on the calling thread or on a shared
 * pool of four threads.
 */
package com.huawei.hiresearch.sensorprosdk.devicemgr.d;

import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype.DeviceInfo;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DispatchManager {
    private static final DispatchManager instance = new DispatchManager();

    private Map<String, SensorBaseService> services = new HashMap<>();

    /**
     * Asynchronous handlers share these four threads, so packets for one service can be handled at
     * the same time and finish out of order.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(4);

    private DispatchManager() {

    }

    private static void runService(SensorBaseService service, DeviceInfo deviceInfo, int dataLength, byte[] data) {
        service.onReceive(deviceInfo, dataLength, data);
    }

    public static DispatchManager getInstance() {
        return instance;
    }

    public void dispatch(DeviceInfo deviceInfo, int dataLength, byte[] data) {
        // Needs at least two bytes: byte 0 picks the service and SensorBaseService reads byte 1 as
        // the command id.
        if (data == null || data.length <= 1) {
            LogUtils.error("DispatchManager", "serviceId is null.");
            return;
        }

        // The key must match the string SensorBaseService registers with, which is
        // HEXUtils.intToHex of its id, upper-cased. A packet whose first byte has no handler is
        // dropped without a log line.
        String serviceId = HEXUtils.byteToStr(data[0]).toUpperCase();
        SensorBaseService service = services.get(serviceId);
        if (service != null) {
            if (service.isAsyncDispatch()) {
                // 放在线程池处理
                executor.submit(() -> runService(service, deviceInfo, dataLength, data));
            } else {
                service.onReceive(deviceInfo, dataLength, data);
            }
        }

    }

    public void register(String serviceId, SensorBaseService service) {
        // A null or empty id is ignored without a log line.
        if (serviceId == null || serviceId.length() < 1) {
            return;
        }
        // When an id is registered twice, the first handler stays and the new one is not stored.
        if (services.containsKey(serviceId)) {
            LogUtils.error("DispatchManager", "serviceId has exsit:" + serviceId);
        } else {
            services.put(serviceId, service);
        }
    }
}
