/*
 * Owns BLE scanning for the SDK and reports adapter switch changes to listeners. startDiscovery
 * posts the work onto a shared send handler thread. There, discoverBleDevice first reports devices
 * already connected over GATT, then starts an LE scan whose results flow through internalCallback
 * to the caller's callback. A ScanStopThread ends each started scan after about fifteen seconds
 * unless stopScanThread or cancelDiscovery ends it sooner; on every path stopScan stops the LE
 * scan, reports the end once and clears the caller's callback. The callback field is guarded by
 * lock, while the adapter, discovering and scanThread are shared between callers, the handler
 * thread and the stop thread.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.huawei.hiresearch.sensorfat.devicemgr.callback.ScanCallback;
import com.huawei.hiresearch.sensorfat.devicemgr.callback.StateCallback;
import com.huawei.hiresearch.sensorfat.devicemgr.datatype.model.DeviceScanCallback;
import com.huawei.hiresearch.sensorprosdk.thread.ThreadManager;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BleBtDeviceManager {
    private static final String TAG = "BLEBTDeviceMgrUtil";

    // 定义Android版本变量
    private static final int sdkVersion = android.os.Build.VERSION.SDK_INT;

    // BLE Manager实例
    private static BleBtDeviceManager instance = null;
    /**
     * Guards the caller callback, which is written in discoverBleDevice and read by result
     * delivery and by stopScan on the stop thread.
     */
    private static final Object lock = new Object();

    private Context context = null;
    // 保存蓝牙适配变量
    private BluetoothAdapter bluetoothAdapter = null;

    // 扫描设备回调
    private ScanCallback callback = null;
    /**
     * Kept as a field because stopLeScan must be given the same callback object that was passed to
     * startLeScan.
     */
    private DeviceScanCallback scanCallback = null;

    // 蓝牙已扫描到的设备信息
    private List<BluetoothDevice> discoveredDevices = new ArrayList<>();

    // Ble 蓝牙管理类
    private BluetoothManager bluetoothManager = null;

    // 是否正在扫描BLE蓝牙设备
    private boolean discovering = false;
    private boolean started = false;

    // 扫描BLE蓝牙时间的线程
    private ScanStopThread scanThread = null;

    private boolean stopping = false;

    // 蓝牙开关状态监听者
    private List<StateCallback> switchListeners = new ArrayList<StateCallback>();

    private HandlerThread handlerThread = null;
    private Handler handler;

    // 私有化构造函数
    private BleBtDeviceManager() {
        handlerThread = ThreadManager.getInstance().getSendHandlerThread();
        // Scan starts are posted to this handler, so they run one at a time on the shared send
        // thread rather than on the caller's thread.
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * 获取实例
     * @return
     */
    public static BleBtDeviceManager getInstance() {
        if (instance == null) {
            instance = new BleBtDeviceManager();
        }
        return instance;
    }

    /**
     * BT初始化
     * @param appContext
     */
    public void init(Context appContext) {
        // A null context leaves the manager uninitialised; isBleSupported then returns false, so
        // every later scan ends with error 10002.
        if (appContext == null) {
            return;
        }
        context = appContext;
        // 初始化bluetoothManger
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // 获取默认适配器
        if (bluetoothAdapter == null) {
            // An adapter that is already set, for example by getBluetoothState, is kept.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // 注册蓝牙开关状态监听器
        IntentFilter switchFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(switchReceiver, switchFilter);
    }

    // 蓝牙状态监听器
    private BroadcastReceiver switchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                if (bluetoothAdapter != null) {
                    // The state is read back from the adapter rather than from the intent extras,
                    // so nothing is dispatched while the adapter is null.
                    int btSwitchState = bluetoothAdapter.getState();
                    LogUtils.info(TAG, "mBTSwitchStateReceiver btSwitchState="
                            + btSwitchState);
                    // Only the four standard adapter states are dispatched; any other value is
                    // ignored.
                    switch (btSwitchState) {
                        case BluetoothAdapter.STATE_OFF:
                        case BluetoothAdapter.STATE_TURNING_ON:
                        case BluetoothAdapter.STATE_ON:
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            // 分发开关状态改变事件
                            synchronized (switchListeners) {
                                // Listeners get the mapped code from mapState, e.g. STATE_ON
                                // becomes 3 and STATE_OFF becomes 1, while the list is locked
                                // against concurrent changes.
                                for (StateCallback listener : switchListeners) {
                                    listener.onState(mapState(btSwitchState));
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * 获取蓝牙状态
     * @return
     */
    public int getBluetoothState() {
        //检查蓝牙是否开启
        if (bluetoothAdapter == null) {
            // An adapter found here returns its mapped state at once, without logging bonded
            // devices; with no adapter at all the result is 1, the same code as STATE_OFF.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                return mapState(bluetoothAdapter.getState());
            }
            return 1;
        }

        int state = mapState(bluetoothAdapter.getState());

        // 检查配对的设备
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        // Bonded devices are only logged; they do not affect the returned state.
        for (BluetoothDevice device : bondedDevices) {
            LogUtils.info(TAG, "[Scale]:bonded bluetooth device:" + device.getName() + ":" + device.getAddress());
        }
        return state;
    }

    /**
     * 是否支持BLE
     * @return
     */
    private boolean isBleSupported(){
        // False until init has stored a context.
        return context != null
            && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * 开始发现BLE设备
     * @param callback
     */
    public void startDiscovery(final ScanCallback callback) {
        LogUtils.info(TAG, "Enter startBTDeviceDiscovery().");

        if (callback == null) {
            LogUtils.error(TAG, "callback is null.");
            return;
        }

        // The support check and the scan run on the handler thread, so errors such as 10002 reach
        // the callback on that thread, not on the caller's.
        handler.post(new Runnable() {
            @Override
            public void run () {
                final boolean isBleAvailable = isBleSupported();
                if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2 && isBleAvailable) {
                    discoverBleDevice(callback);
                } else {
                    callback.onError(10002, "device not support ble ");
                    LogUtils.warn(TAG, "Android version less than JELLY_BEAN_MR2.");
                }
            }
        });
    }

    /**
     * 扫描BLE设备
     * @param newCallback 回调接口
     */
    private void discoverBleDevice(ScanCallback newCallback) {
        LogUtils.info(TAG, "Enter discoverBLEDevice().");

        // 获取蓝牙适配器
        if (bluetoothAdapter == null) {
            // Without any adapter the scan ends at once with error 10001, and no stop thread is
            // created.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                LogUtils.error(TAG, "mAdapter is null.");
                if (newCallback != null) {
                    newCallback.onError(10001, "device not support bluetooth");
                }
                return;
            }
        }

        // A classic discovery in progress is cancelled before the LE scan starts.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }

        // 如果停止蓝牙扫描的线程不为空，则停止该线程
        if (scanThread != null) {
            // The previous scan is ended as finished before the new callback is stored, so the
            // previous caller gets onScanFinished and stopScan's clearing of the callback cannot
            // wipe the new one.
            scanThread.stopScan(2);
        }

        synchronized (lock) {
            callback = newCallback;
        }

        try {
            // Set before any results are reported; cancelDiscovery acts only while this is true.
            discovering = true;

            // The list is rebuilt for each scan: the currently connected GATT devices first, then
            // every LE result appended by internalCallback without duplicate checks.
            discoveredDevices.clear();

            if (bluetoothManager != null) {
                //获取已连接的Gatt设备
                discoveredDevices.addAll(bluetoothManager.getConnectedDevices(BluetoothProfile.GATT));
                for(BluetoothDevice device : this.bluetoothManager.getConnectedDevices(BluetoothProfile.GATT)) {
                    if (device != null) {
                        LogUtils.info(TAG,"GATT连接过的设备：" + device.getName() + "===" + device.getAddress());
                    }
                }
            }

            // 先讲已连接的BLE设备返回作为BLE扫描到的设备
            synchronized (lock) {
                // These reach the caller before any LE result, and holding lock keeps stopScan
                // from clearing the callback in the middle of the loop.
                for (BluetoothDevice device : discoveredDevices) {
                    if (device != null && callback != null) {
                        callback.onDeviceFound(device);
                    }
                }
            }

            // 创建BLE扫描回调
            scanCallback = new DeviceScanCallback(internalCallback);
            // 重复调用，确保BLE回调被打开
            boolean isStartLEScanSuccess = false;
            // startLeScan is tried up to three times. If all three fail, the scan ends with error
            // 10004 and no stop thread is started.
            for (int i = 0; i < 3; i++) {
                boolean res = bluetoothAdapter.startLeScan(scanCallback);
                if (res) {
                    isStartLEScanSuccess = true;
                    break;
                }
            }
            if (!isStartLEScanSuccess) {
                // discovering is reset so that a later cancelDiscovery does nothing for this
                // failed start.
                scanCallback = null;
                discovering = false;
                // 启动BLE扫描失败
                newCallback.onError(10004, "start le scan failed");
                return;
            }

            // 创建停止BLE扫描的线程
            scanThread = new ScanStopThread();
            // 开启线程
            scanThread.start();
        } catch (Exception e) {
            // An exception from any step above is only logged; the caller receives no callback for
            // it.
            LogUtils.error(TAG, "discoverBLEDevice exception:" + e.getMessage());
        }
    }

    /**
     * 停止BLE扫描
     */
    public void stopScanThread() {
        // This does nothing when no scan is running. Otherwise it ends the scan as finished (type
        // 2), which the callback receives as onScanFinished.
        if (scanThread != null) {
            LogUtils.info(TAG, "mStopBLEDiscoveryThread not is null.");
            scanThread.stopScan(2);
        }
    }

    /**
     * 取消BLE扫描
     */
    public void cancelDiscovery() {
        LogUtils.info(TAG, "Enter cancelBTDeviceDiscovery().");

        // 判断是否已经启动扫描
        if (discovering) {
            // Cancelling acts only while a scan is marked running on an API 18 or newer device
            // with BLE; otherwise it only logs.
            boolean isBleAvailable = isBleSupported();
            if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2 && isBleAvailable) {
                discovering = false;

                // 如果停止蓝牙扫描的线程不为空，则停止该线程
                if (scanThread != null) {
                    // If the scan has already ended, scanThread is null and no cancel callback
                    // fires.
                    LogUtils.info(TAG, "mStopBLEDiscoveryThread not is null.");
                    scanThread.stopScan(1);
                }
            }
        }

        LogUtils.info(TAG, "Leave cancelBTDeviceDiscovery().");
    }

    /**
     * 内部蓝牙扫描回调实现
     */
    private ScanCallback internalCallback = new ScanCallback() {

        // End, error and cancel events from the wrapped scan callback are ignored; a scan's end is
        // reported only by ScanStopThread.stopScan.
        @Override
        public void onScanFinished() {
            //do nothing
        }

        @Override
        public void onDeviceFound(BluetoothDevice device) {
            if (device != null) {
                // Results are appended without checking for duplicates; filtering is left to the
                // receiver of onDeviceFound.
                discoveredDevices.add(device);
                // Holding lock keeps stopScan from clearing the callback between the null check
                // and the call; results that arrive after stopScan are dropped.
                synchronized (lock) {
                    if (callback != null) {
                        callback.onDeviceFound(device);
                    }
                }
            }
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            //do nothing
        }

        @Override
        public void onScanCanceled() {
            //do nothing
        }
    };

    /**
     * 获取蓝牙状态
     * @param state
     * @return
     */
    private static int mapState(int state) {
        int localState;
        // Example: STATE_TURNING_OFF maps to 2 and STATE_TURNING_ON to 4; any unknown value gives
        // 0.
        switch (state) {
            case BluetoothAdapter.STATE_ON:
                localState = 3;
                break;
            case BluetoothAdapter.STATE_OFF:
                localState = 1;
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                localState = 4;
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                localState = 2;
                break;
            default:
                localState = 0;
        }
        return localState;
    }

    public String getIdentifierSuffix(String identify) {
        LogUtils.debug(TAG, "identify = " + identify);
        // Example: AA:BB:CC:DD:EE:FF has 17 characters, so substring(13, 17) gives E:FF; null, or
        // a string of four characters or fewer, gives an empty string.
        if (TextUtils.isEmpty(identify) || identify.length() <= 4) {
            return "";
        }
        return identify.substring(identify.length() - 4, identify.length());

    }

    /**
     * Acts as the timer for one scan: it counts one-second sleeps and ends the scan as finished
     * once 15 have passed. Its stopScan also serves the early stop paths, which reach it through
     * the scanThread field.
     */
    private class ScanStopThread extends Thread {
        // the delay time before stopping BLE scan
        private final static int SCAN_BLE_DELAY_TIME = 15;
        // the BLE device scan interval time
        private final static int SCAN_BLE_INTERVAL_TIME = 1000;
        // the check time when the thread start running
        private int time = 0;

        // 是否取消
        private boolean cancel = false;

        public void reset() {
            time = 0;
        }

        public void setCancelled(boolean cancelled) {
            this.cancel = cancelled;
        }

        public boolean isCancelled() {
            return this.cancel;
        }

        @Override
        public void run() {
            // time reaches 15 after about fifteen seconds (15 × 1000 ms); stopScan(2) then sets
            // cancel, which ends the loop.
            time = 0;
            while (!this.isCancelled()){
                // 如果扫描时间不超过设定值，则继续扫描
                if (SCAN_BLE_DELAY_TIME > time){
                    try {
                        // An interrupted sleep does not advance time, so that one-second tick is
                        // waited again.
                        Thread.sleep(SCAN_BLE_INTERVAL_TIME);
                        time++;
                        continue;
                    } catch (Exception e) {
                        LogUtils.error(TAG, "stop ble discover with sleep occur exception.");
                        continue;
                    }
                }
                // 超过指定时间关闭BLE蓝牙的扫描
                LogUtils.info(TAG, "Start to stop ble discover for time arrive.");
                stopScan(2);
            }
        }

        //停止扫描
        public void stopScan(int type) {
            // Every stop path marks the scan as not running and cancels both this thread and the
            // current scanThread, usually the same object; clearing the field means a later
            // stopScanThread or cancelDiscovery finds nothing to stop.
            discovering = false;
            cancel = true;
            if (scanThread != null) {
                scanThread.reset();
                scanThread.setCancelled(true);
            }
            scanThread = null;

            // Ensures stopLeScan gets a callback object even when a failed start cleared the
            // field.
            if (scanCallback == null) {
                scanCallback = new DeviceScanCallback(internalCallback);
            }

            if (bluetoothAdapter == null) {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }

            // 停止蓝牙扫描
            LogUtils.info(TAG, "Start to stopLeScan.");
            // 确保BT开关状态为开的时候才执行关闭操作
            if (bluetoothAdapter.isEnabled()) {
                // stopLeScan is skipped while the adapter is off, and an IllegalStateException
                // from it is only logged, so the end is still reported below.
                try {
                    bluetoothAdapter.stopLeScan(scanCallback);
                } catch (IllegalStateException e) {
                    LogUtils.error(TAG, "IllegalStateException" + e.getMessage());
                }
            }

            //通知启动BLE扫描者，扫描结束
            synchronized (lock) {
                if (callback != null) {
                    // Type 1 (cancelled) is reported as onScanCanceled. Type 2 (finished or timed out)
                    // is reported through onScanFinished.
                    if (1 == type){
                        LogUtils.info(TAG, "Start to report ble discover cancel.");
                        callback.onScanCanceled();
                    } else if (2 == type){
                        LogUtils.info(TAG, "Start to report ble discover finish.");
                        callback.onScanFinished();
                    } else {
                        LogUtils.error(TAG, "BLE scan handle type is incorrect.");
                    }
                    // Clearing the callback makes the end report happen at most once per scan and
                    // keeps late results from reaching the caller.
                    callback = null;
                }
            }
        }
    }
}
