/*
 * Queues framed characteristic writes and sends them one command at a time on a shared send
 * thread. sendCommand frames a command, may enable notifications, pauses, then appends the packets
 * to commandList and posts a message to CommandHandler. Each message makes the handler write the
 * head of the list through the GattEventListener given to init, then remove that entry.
 * sendCommand raises the sending flag and the handler drops it once the list is empty. init must
 * run before sendCommand, because the handler and transport are only set there.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.ble;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.hiresearch.sensorfat.devicemgr.command.GattCharacteristicBase;
import com.huawei.hiresearch.sensorfat.devicemgr.command.GattEventListener;
import com.huawei.hiresearch.sensorfat.devicemgr.datatype.model.CharacteristicPackets;
import com.huawei.hiresearch.sensorfat.devicemgr.parser.PacketFramer;
import com.huawei.hiresearch.sensorfat.model.constants.DeviceItemTypes;
import com.huawei.hiresearch.sensorprosdk.thread.ThreadManager;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 描述：发送命令工具类 ，用于将所有的命令发给工具类完成命令发送的更替。
 */
public class BleCommandSender {
    private static final String TAG = "FatBLESendCommandUtil";

    /**
     * Taken from ThreadManager and not started or quit in this class; only its looper is used.
     */
    private HandlerThread handlerThread = null;

    private Handler handler = null;
    private static BleCommandSender instance;
    /**
     * Pending commands in send order. The same object is the lock for appends in sendCommand
     * (through getLock) and for removals in CommandHandler.
     */
    private final List<CharacteristicPackets> commandList;
    /**
     * True from the moment a command is accepted until the handler sees an empty list; isSending
     * returns it.
     */
    private boolean sending = false;
    private GattEventListener transport;

    private BleCommandSender() {
        commandList = new ArrayList<>();
    }

    /**
     * 获取单例
     *
     * @return instance
     */
    public static BleCommandSender getInstance() {
        if (instance == null) {
            synchronized (BleCommandSender.class) {
                if (instance == null) {
                    instance = new BleCommandSender();
                }
            }
        }
        return instance;
    }

    public void init(final Context context, final GattEventListener listener) {
        // The context argument is not used. Calling init again replaces both the transport and the
        // handler.
        transport = listener;
        startHandlerThread();
    }

    private void startHandlerThread() {

        // Only the references are dropped; messages already posted to an earlier handler stay in
        // its looper's queue.
        if (handlerThread != null) {
            handlerThread = null;
            handler = null;
        }

        handlerThread = ThreadManager.getInstance().getSendHandlerThread();
        handler = new CommandHandler(handlerThread.getLooper());
    }

    /**
     * 发送命令
     *
     * @param command gattCharacteristic
     */
    public void sendCommand(GattCharacteristicBase command) {
        // A command without a write characteristic has nowhere to be written, so it is dropped
        // with a log.
        if (command == null || command.getWriteCharacteristic() == null) {
            LogUtils.error(TAG, "[Scale]: DeviceGattCharacteristicBase is null.");
            return;
        }

        // 设备已断开时不发送
        if (FatBleConnectManager.getInstance().getConnectState() == 3) {
            LogUtils.error(TAG, "[Scale]: device is disconnected.");
            return;
        }
        // The flag is set true here, and the handler clears it once the queue is empty.
        sending = true;
        // PacketFramer splits the command into packets, which are paired with the characteristic
        // they go to.
        CharacteristicPackets communicationPackets =
                new CharacteristicPackets(command.getWriteCharacteristic(), PacketFramer.buildFrames(command));

        // 通过通知命令传输数据时建议先注册特征通知
        if (FatBleConnectManager.getInstance().getConnectMode() != DeviceItemTypes.FAT_SCALE_EBELTER_OLD
                && FatBleConnectManager.getInstance().getConnectMode() != DeviceItemTypes.FAT_SCALE_EBELTER_OLD_HONOR) {
            command.enableNotification();
        }

        // 睡眠100毫秒给蓝牙一个注册特征通知后的反应时间
        try {
            // This runs on the caller's thread, so each accepted sendCommand blocks its caller for
            // about 100 ms, even when no notification was enabled.
            Thread.sleep(100); // 100 ms
        } catch (InterruptedException e) {
            LogUtils.error(TAG, "[Scale]: setCharacteristicMessage error");
        }

        // 传输数据
        if (commandList != null) {
            // Adding and posting under one lock gives each list entry exactly one message. msg.obj
            // is set, but the handler takes the head of the list, so list order decides what is
            // written.
            synchronized (getLock()) {
                commandList.add(communicationPackets);
                Message message = new Message();
                message.what = 1;
                message.obj = communicationPackets;
                handler.sendMessage(message);
            }
        } else {
            LogUtils.error(TAG, "[Scale]: mBTDeviceCommandList is null.");
        }
    }

    /**
     * 数据传输间的同步信号量
     *
     * @return 传输锁
     */
    private synchronized Object getLock() {
        // Returns commandList itself, the same object CommandHandler synchronizes on; this
        // method's own synchronized only covers the read.
        return commandList;
    }

    /**
     * 数据传输函数，通过transport写入
     *
     * @param communicationPackets packets
     * @return boolean
     */
    private boolean writeCommandData(CharacteristicPackets communicationPackets) {
        // Writes every packet in order, retrying a failed packet once, with a 10 ms pause after
        // each attempt and one more at the end. The result reflects the last packet only: if
        // packet 1 fails twice and packet 2 succeeds, true is returned.
        boolean writeSuccessful = true;

        for (byte[] commandPacket : communicationPackets.getPackets()) {
            // Reset for each packet, so an earlier failure does not carry into the next one.
            writeSuccessful = true;
            // 直接尝试写一次，若失败则再次尝试
            if (!transport.writeCharacteristic(communicationPackets.getCharacteristic(), commandPacket)) {
                LogUtils.info(TAG, "[Scale]: sendLinkDataCommond has write false");
                writeSuccessful = false;
            }
            try {
                Thread.sleep(10); // 10 ms
            } catch (InterruptedException e) {
                LogUtils.error(TAG, "[Scale]: InterruptedException = " + e.getMessage());
            }

            // Second and final attempt for this packet; its result replaces the first.
            if (!writeSuccessful) {
                writeSuccessful = transport.writeCharacteristic(communicationPackets.getCharacteristic(),
                        commandPacket);

            }
            try {
                Thread.sleep(10); // 10 ms
            } catch (InterruptedException e) {
                LogUtils.error(TAG, "[Scale]: InterruptedException = " + e.getMessage());
            }
        }
        try {
            Thread.sleep(10); // 10 ms
        } catch (InterruptedException e) {
            LogUtils.error(TAG, "[Scale]: InterruptedException = " + e.getMessage());
        }
        return writeSuccessful;
    }

    /**
     * 发送状态
     *
     * @return sending
     */
    public boolean isSending() {
        return sending;
    }

    /**
     * Bound to the send thread's looper, so the writes and their sleeps run off the caller's
     * thread.
     */
    private class CommandHandler extends Handler {

        public CommandHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // 每条消息发送队列中的一条命令
                synchronized (commandList) {
                    Iterator<CharacteristicPackets> iterator = commandList.iterator();
                    // One message consumes one entry, taken from the head of the list.
                    if (iterator.hasNext()) {
                        CharacteristicPackets communicationPackets = iterator.next();
                        writeCommandData(communicationPackets);
                    }
                    iterator.remove();
                }
                // Read after the lock is released; a sendCommand running at this moment sets
                // sending to true again itself.
                if (commandList.size() <= 0) {
                    sending = false;
                }
            }
        }
    }
}
