/*
 * Stand-in for the wearable device (a watch on Bluetooth Classic SPP) that this machine lacks.
 * It sits on the two ends of the socket the phone connects to: it reads the frames the SDK
 * writes and writes its answers and pushes, framed and unframed by the SDK's own
 * BtConnectionManager.buildFrame/parseFrame. Each service id has a handler (register); handlers
 * answer from the request and from the values the run gave them.
 */
package com.huawei.hiresearch.watch;

import com.huawei.hiresearch.sensorprosdk.devicemgr.connection.BtConnectionManager;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The watch's end of one link. One thread reads the phone's frames and hands each packet to the
 * handler of its service; one other thread writes every frame the watch sends, so the phone's
 * read side always has a live writer.
 */
public class StandInWatch {
    private final InputStream fromPhone;

    private final OutputStream toPhone;

    private final Map<Integer, ServiceHandler> handlers = new HashMap<>();

    private final List<byte[]> received = new ArrayList<>();

    /**
     * Once the radio is off (the watch left or the phone ended the link), what the watch sends is
     * dropped.
     */
    private final ExecutorService radio = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), task -> {
        Thread thread = new Thread(task, "StandInWatchRadio");
        thread.setDaemon(true);
        return thread;
    }, new ThreadPoolExecutor.DiscardPolicy());

    private volatile boolean gone = false;

    /**
     * @param fromPhone what the phone writes to the socket
     * @param toPhone what the phone reads from the socket
     */
    public StandInWatch(InputStream fromPhone, OutputStream toPhone) {
        this.fromPhone = fromPhone;
        this.toPhone = toPhone;
    }

    /**
     * Sets the handler of a service.
     *
     * @param serviceId service id
     * @param handler its handler
     * @return this watch
     */
    public StandInWatch register(int serviceId, ServiceHandler handler) {
        handlers.put(serviceId, handler);
        return this;
    }

    /**
     * The handler of a service, or null.
     */
    public ServiceHandler getHandler(int serviceId) {
        return handlers.get(serviceId);
    }

    /**
     * Starts reading the phone's frames.
     *
     * @return this watch
     */
    public StandInWatch start() {
        Thread reader = new Thread(this::listen, "StandInWatchReader");
        reader.setDaemon(true);
        reader.start();
        return this;
    }

    /**
     * Sends a packet [serviceId][commandId][payload] to the phone.
     *
     * @param serviceId service id
     * @param commandId command id
     * @param payloadHex payload as hex text
     */
    public void send(int serviceId, int commandId, String payloadHex) {
        byte[] frame = BtConnectionManager.buildFrame(
                HEXUtils.hexToBytes(HEXUtils.intToHex(serviceId) + HEXUtils.intToHex(commandId) + payloadHex));
        radio.execute(() -> {
            try {
                toPhone.write(frame);
                toPhone.flush();
            } catch (IOException e) {
                gone = true;
            }
        });
    }

    /**
     * Waits for a packet of the phone that the watch has handled, and takes it.
     *
     * @param serviceId service id
     * @param commandId command id
     * @param timeoutMs longest wait
     * @return the packet [serviceId][commandId][payload], or null if none came in time
     * @throws InterruptedException if interrupted
     */
    public synchronized byte[] awaitRequest(int serviceId, int commandId, long timeoutMs)
            throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (Iterator<byte[]> it = received.iterator(); it.hasNext(); ) {
                byte[] packet = it.next();
                if ((packet[0] & 0xFF) == serviceId && (packet[1] & 0xFF) == commandId) {
                    it.remove();
                    return packet;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    /**
     * The watch goes out of range: the phone's side of the link ends.
     */
    public void leave() {
        radio.execute(() -> {
            gone = true;
            try {
                toPhone.close();
            } catch (IOException e) {
                // already closed by the phone
            }
        });
        radio.shutdown();
    }

    private void listen() {
        byte[] header = new byte[3];
        while (readFully(header, 0, 3)) {
            if (header[0] != 0x5A) {
                continue;
            }
            int length = ((header[1] & 0xFF) << 8) | (header[2] & 0xFF);
            byte[] frame = Arrays.copyOf(header, length + 5);
            if (!readFully(frame, 3, length + 2)) {
                break;
            }
            byte[] packet = BtConnectionManager.parseFrame(frame);
            if (packet != null && packet.length >= 2) {
                onPacket(packet);
            }
        }
        gone = true;
        radio.shutdown();
    }

    private void onPacket(byte[] packet) {
        ServiceHandler handler = handlers.get(packet[0] & 0xFF);
        if (handler != null) {
            handler.onCommand(this, packet[1] & 0xFF, Arrays.copyOfRange(packet, 2, packet.length));
        }
        synchronized (this) {
            received.add(packet);
            notifyAll();
        }
    }

    /**
     * Reads exactly len bytes, polling: a piped stream wakes a blocked reader only when its writer
     * flushes, which the SDK does not. False once the watch left.
     */
    private boolean readFully(byte[] buffer, int offset, int len) {
        while (len > 0 && !gone) {
            try {
                if (fromPhone.available() == 0) {
                    pause();
                    continue;
                }
                int count = fromPhone.read(buffer, offset, len);
                offset += count;
                len -= count;
            } catch (IOException e) {
                gone = true;
            }
        }
        return len == 0;
    }

    private static void pause() {
        try {
            Thread.sleep(5L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
