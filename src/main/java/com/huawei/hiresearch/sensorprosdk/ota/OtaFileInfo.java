/*
 * Opens an update image, checks its header blocks and then serves byte ranges of it for transfer.
 * parseFile must be called first. It opens one FileInputStream and validates, in file order, a
 * basic-info block, a time-info block, a component-info header and a signature marker, recording
 * the declared image length and version along the way. readAt reuses the same stream through its
 * channel, and close releases it. getLength and getVersion hold meaningful values only after
 * parseInfo has reached them.
 */
package com.huawei.hiresearch.sensorprosdk.ota;

import android.util.Log;

import com.huawei.hiresearch.sensorprosdk.utils.ByteArrayUtils;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

public class OtaFileInfo {
    private static final String TAG = "OtaFileInfo";

    private String filePath;

    /**
     * Opened by openFile and shared by parseInfo, readAt and close; null means the file was never
     * opened.
     */
    private FileInputStream fileStream;

    /**
     * Declared image length: 256 plus the length difference in the basic-info block, and never
     * more than the file size.
     */
    private int length;

    private String version;

    private String date;

    private String time;

    /**
     * 构造方法
     *
     * @param filePath 文件路径
     */
    public  OtaFileInfo(String filePath) {
        this.filePath = filePath;
    }

    /**
     * 验证文件
     *
     * @return 是否验证成功
     */
    public boolean parseFile() {
        // A missing or unopenable file returns false before any parsing.
        if (!openFile(filePath)) {
            return false;
        }
        try {
            return parseInfo();
        } catch (IOException e) {
            // Read errors during parsing are logged and reported as a failed check; the stream
            // stays open until close is called.
            LogUtils.error(TAG, "parse " + e.getMessage());
            return false;
        }
    }

    /**
     * 关闭文件
     */
    public void close() {
        if (fileStream != null) {
            try {
                fileStream.close();
            } catch (IOException e) {
                LogUtils.error(TAG, "ioStream  " + e.getMessage());
            }
        }
    }

    /**
     * 文件读取数据
     *
     * @param offset offset
     * @param data   data
     * @return 是否读取成功
     */
    public boolean readAt(long offset, byte[] data) {
        // Fails unless an earlier open succeeded.
        if (fileStream == null) {
            return false;
        }
        try {
            FileChannel fileChannel = fileStream.getChannel();
            // The position is set on every call, so units can be read at any offset and in any
            // order. This also moves the stream that parseInfo read from.
            fileChannel.position(offset);
            fileChannel.read(ByteBuffer.wrap(data));
            return true;
        } catch (IOException e) {
            LogUtils.error(TAG, "getChannel  " + e.getMessage());
            return false;
        }
    }

    private boolean parseInfo() throws IOException {
        if (fileStream == null) {
            return false;
        }
        // basic info block: type, length, length diff, reserved, nv (64 bytes), version (64 bytes)
        byte[] basicInfo = new byte[140];
        // Sizes are 2 type + 2 length + 4 length difference + 4 reserved + 64 + 64 = 140 bytes,
        // decoded little-endian below.
        fileStream.read(basicInfo);
        ByteBuffer buffer = ByteBuffer.wrap(basicInfo);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        short infoType = buffer.getShort();
        short infoLen = buffer.getShort();
        int lenDiff = buffer.getInt();
        // Reserved field, skipped.
        buffer.getInt();
        byte[] byteNv = new byte[64];
        buffer.get(byteNv, 0, 64);
        byte[] byteVersion = new byte[64];
        buffer.get(byteVersion, 0, 64);
        if (infoType != 1) {
            LogUtils.error(TAG, "Error: basic info type mismatch: " + "0x" + Integer.toHexString(infoType) +
                    " (expect 0x0001)");
            return false;
        }
        // 136 is the block size without its 4-byte type and length header (140 - 4).
        if (infoLen != 136) {
            LogUtils.error(TAG, "Failed to get basic info");
            return false;
        }
        int offset = 256;
        long fileSize = fileStream.getChannel().size();
        // The length difference must be non-negative, must keep 256 + lenDiff within the file, and
        // must not overflow int. Example: a 1000-byte file allows lenDiff up to 744.
        if (lenDiff < 0 || lenDiff > fileSize - offset || lenDiff > Integer.MAX_VALUE - offset) {
            LogUtils.error(TAG, "Error: invalid file length in basic info");
            return false;
        }
        int fileLen = offset + lenDiff;
        // Length and version are stored before the later checks, so they keep these values even
        // when parsing fails below.
        this.length = fileLen;
        this.version = new String(
                byteVersion, 0, ByteArrayUtils.getNullTerminatedLength(
                        byteVersion), StandardCharsets.UTF_8);
        // The stream now sits at byte 140, so the rest of the declared image is read. Since
        // lenDiff >= 0 gives fileLen >= 256, remainLen is at least 116, which covers the 40 bytes
        // read before the component bounds check.
        int remainLen = fileLen - 140;
        byte[] remainData = new byte[remainLen];
        fileStream.read(remainData);
        ByteBuffer remainBuffer = ByteBuffer.wrap(remainData);
        remainBuffer.order(ByteOrder.LITTLE_ENDIAN);
        short timeInfoType = remainBuffer.getShort();
        short timeInfoLen = remainBuffer.getShort();
        if (timeInfoType != 2) {
            LogUtils.error(TAG, "Error: time info type mismatch: " + "0x" + Integer.toHexString(timeInfoType) +
                    " (expect 0x0002)");
            return false;
        }
        // 32 is the 16-byte date plus the 16-byte time.
        if (timeInfoLen != 32) {
            LogUtils.error(TAG, "Failed to get time info");
            return false;
        }
        byte[] byteDate = new byte[16];
        remainBuffer.get(byteDate, 0, 16);
        byte[] byteTime = new byte[16];
        remainBuffer.get(byteTime, 0, 16);
        // Each string stops at its first zero byte, as measured by getNullTerminatedLength.
        this.date = new String(byteDate, 0, ByteArrayUtils.getNullTerminatedLength(byteDate), StandardCharsets.UTF_8);
        this.time = new String(byteTime, 0, ByteArrayUtils.getNullTerminatedLength(byteTime), StandardCharsets.UTF_8);
        int timeInfoBody = 36;
        // 36 skips the 4-byte time header and its 32-byte body.
        remainBuffer.position(timeInfoBody);
        short componentInfoType = remainBuffer.getShort();
        // The short is sign-extended, so a length of 0x8000 or above becomes negative and is
        // rejected below.
        int componentInfoLen = remainBuffer.getShort();
        if (componentInfoType != 5) {
            LogUtils.error(TAG, "Error: component info head type mismatch " + "0x" +
                    Integer.toHexString(componentInfoType) + " (expect 0x0005)");
            return false;
        }
        int componentInfoTail = 32;
        // The length must leave 32 bytes of tail, and it must leave room for the 2-byte signature
        // type after the header, body and time info. Example: with remainLen 516, the second test
        // limits componentInfoLen to 474.
        if (componentInfoLen < 0 || componentInfoLen > remainLen - componentInfoTail
                || 4 + componentInfoLen + timeInfoBody + 2 > remainLen) {
            LogUtils.error(TAG, "Failed to get component info");
            return false;
        }
        int componentInfoHeaderLen = 4;
        remainBuffer.position(componentInfoHeaderLen + componentInfoLen + timeInfoBody);
        short signatureInfoType = remainBuffer.getShort();
        // The cast turns 0xFF00 into a negative short, so it compares equal to the value read.
        if (signatureInfoType != (short) 0xFF00) {
            LogUtils.error(TAG, "Error: signature info type mismatch " + "0x" +
                    Integer.toHexString(signatureInfoType) + " (expect 0xff00)");
            return false;
        }
        return true;
    }

    private boolean openFile(String pathName) {
        File file = new File(pathName);
        if (!file.exists()) {
            Log.v(TAG, "Error: File not exist: " + file);
            return false;
        }
        try {
            fileStream = new FileInputStream(file);
        } catch (IOException e) {
            LogUtils.error(TAG, "FileInputStream  " + e.getMessage());
        }
        // An open failure leaves fileStream null, so false is returned.
        return fileStream != null;
    }

    /**
     * 获取文件长度
     *
     * @return 长度值
     */
    public int getLength() {
        return length;
    }

    /**
     * 获取版本号
     *
     * @return 版本号
     */
    public String getVersion() {
        return version;
    }
}
