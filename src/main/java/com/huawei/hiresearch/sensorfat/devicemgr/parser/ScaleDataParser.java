/*
 * Decodes the scale's raw byte payloads into model objects: measurement results, the device clock,
 * impedance sets, firmware version and serial, administrator records and sub-user records. Each
 * method walks a fixed layout from the given offset, reads 16-bit fields through ByteReader, turns
 * them into floats with a fixed divisor and stores them on a new model object. The composite
 * parsers reuse parseImpedance for each 12-byte six-value block and parseDeviceTime for the clock,
 * then advance their own offset by that block's width. All methods are static and keep no state
 * between calls. Only getPacketType, the empty check in parseSubUserInfo and the serial copy in
 * parseDeviceVersion compare the array length with anything.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.parser;

import com.huawei.hiresearch.sensorfat.model.scale.AdministratorInfo;
import com.huawei.hiresearch.sensorfat.model.scale.DeviceVersion;
import com.huawei.hiresearch.sensorfat.model.scale.FatDeviceSubUserInfo;
import com.huawei.hiresearch.sensorfat.model.scale.FatDeviceTime;
import com.huawei.hiresearch.sensorfat.model.scale.FatMaintainImpedance;
import com.huawei.hiresearch.sensorfat.model.scale.FatMaintainPhaseImpedance;
import com.huawei.hiresearch.sensorfat.model.scale.FatMeasureData;
import com.huawei.hiresearch.sensorfat.model.scale.Impedance;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * 电子秤协议解析器
 *
 */
public class ScaleDataParser {
    /**
     * 获取协议包中的类型
     *
     * @param value byte[]
     * @return int
     */
    public static int getPacketType(byte[] value) {
        // Byte 1 comes back as a signed Java byte, so 0x90 gives -112; a type byte of 0xFF also
        // gives -1, the same value returned for a null or one-byte array.
        if (value != null && value.length >= 2) {
            return value[1];
        }
        return -1;
    }

    /**
     * 解析体脂，体重等基础数据
     *
     * @param value  byte[]
     * @param offset int
     * @return FatMeasureData
     */
    public static FatMeasureData parseFatMeasure(byte[] value, int offset) {
        FatMeasureData data = new FatMeasureData();
        short weightTemp;
        // The short cast makes the field signed, so raw values above 32767 turn negative; weight
        // is in hundredths, e.g. raw 6543 becomes 65.43.
        weightTemp = (short) ByteReader.readShortLittleEndian(value, offset);
        offset = offset + 2;
        data.setWeight(weightTemp / 100f);
        short fatTemp;
        fatTemp = (short) ByteReader.readShortLittleEndian(value, offset);
        offset = offset + 2;
        // Fat is in tenths: raw 215 becomes 21.5.
        data.setFat(fatTemp / 10.0f);
        FatDeviceTime deviceTime = parseDeviceTime(value, offset);
        // parseDeviceTime reads seven bytes (two for the year, then month, day, hour, minute and
        // second), but eight are reserved here, so the byte after the seconds is skipped.
        offset = offset + 8;
        data.setTime(deviceTime);
        //impedance
        Impedance impedance = parseImpedance(value, offset);
        // Layout from the start offset so far: weight 0-1, fat 2-3, time 4-11, impedances 12-23;
        // heart rate then sits at 24-25, which makes 26 bytes in all.
        offset = offset + 12;
        data.setImpedance(impedance);
        //read heart rate
        short heartRate = (short) ByteReader.readShortLittleEndian(value, offset);
        // Heart rate is stored as the signed raw value with no scaling.
        data.setHeartRate(heartRate);
        return data;
    }

    /**
     * 简易版体捡数据
     *
     * @param value  byte[]
     * @param offset int
     * @return FatMeasureData
     */
    public static FatMeasureData parseSimpleMeasure(byte[] value, int offset) {
        FatMeasureData data = new FatMeasureData();
        short weightTemp;
        weightTemp = (short) ByteReader.readShortLittleEndian(value, offset);
        offset = offset + 2;
        // Unlike parseFatMeasure, weight here is in tenths: raw 654 becomes 65.4.
        data.setWeight(weightTemp / 10f);
        short fatTemp;
        fatTemp = (short) ByteReader.readShortLittleEndian(value, offset);
        offset = offset + 2;
        data.setFat(fatTemp / 10.0f);
        FatDeviceTime deviceTime = parseDeviceTime(value, offset);
        offset = offset + 8;
        data.setTime(deviceTime);
        //impedance
        Impedance impedance = new Impedance();
        // Only one impedance value follows the time block; it skips the short cast, dividing by
        // 1.0f only converts it to float, and no frequency is set on this Impedance, unlike
        // parseImpedance which sets 50.
        impedance.setLeftToRightLegs(ByteReader.readShortLittleEndian(value, offset) / 1.0f);
        data.setImpedance(impedance);
        return data;
    }

    /**
     * 解析测量时间
     *
     * @param value  byte[]
     * @param offset int
     * @return FatDeviceTime
     */
    public static FatDeviceTime parseDeviceTime(byte[] value, int offset) {
        FatDeviceTime deviceTime = new FatDeviceTime();
        // The year is the only field in these layouts read with readShortBigEndian; the other
        // 16-bit fields use readShortLittleEndian.
        deviceTime.setYear(ByteReader.readShortBigEndian(value, offset));
        offset = offset + 2;
        deviceTime.setMonth(ByteReader.readByte(value, offset));
        offset = offset + 1;
        deviceTime.setDay(ByteReader.readByte(value, offset));
        offset = offset + 1;
        deviceTime.setHour(ByteReader.readByte(value, offset));
        offset = offset + 1;
        deviceTime.setMinute(ByteReader.readByte(value, offset));
        offset = offset + 1;
        deviceTime.setSecond(ByteReader.readByte(value, offset));
        LogUtils.info("PackageParserUtils", "[Scale]: Device Time: "
                + "year:" + deviceTime.getYear() + ","
                + "month:" + deviceTime.getMonth() + ","
                + "day:" + deviceTime.getDay() + ","
                + "hour:" + deviceTime.getHour() + ","
                + "minute:" + deviceTime.getMinute() + ","
                + "second:" + deviceTime.getSecond()
        );
        // The device clock is checked against the phone's clock; seconds are not set on the
        // calendar, so it keeps the current seconds and milliseconds from getInstance, which is
        // negligible against the one-hour window.
        long nowtimeStamp = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, deviceTime.getYear());
        // A month of 0 is mapped to January instead of -1; otherwise the 1-based device month
        // becomes Calendar's 0-based month, e.g. 3 becomes Calendar.MARCH (2).
        calendar.set(Calendar.MONTH, deviceTime.getMonth() > 0 ? deviceTime.getMonth() - 1 : 0);
        calendar.set(Calendar.DATE, deviceTime.getDay());
        calendar.set(Calendar.HOUR_OF_DAY, deviceTime.getHour());
        calendar.set(Calendar.MINUTE, deviceTime.getMinute());
        //时间相差1小时
        if (Math.abs(nowtimeStamp - calendar.getTimeInMillis()) > 1 * 60 * 60 * 1000) {
            calendar.setTimeInMillis(nowtimeStamp);
            deviceTime.setYear(calendar.get(Calendar.YEAR));
            // Converted back to the 1-based month the model uses.
            deviceTime.setMonth(calendar.get(Calendar.MONTH) + 1);
            deviceTime.setDay(calendar.get(Calendar.DATE));
            deviceTime.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            deviceTime.setMinute(calendar.get(Calendar.MINUTE));
            deviceTime.setSecond(calendar.get(Calendar.SECOND));
            LogUtils.info("PackageParserUtils", "[Scale]:Use System Time: "
                    + "year:" + calendar.get(Calendar.YEAR) + ","
                    + "month:" + (calendar.get(Calendar.MONTH) + 1) + ","
                    + "day:" + calendar.get(Calendar.DATE) + ","
                    + "hour:" + calendar.get(Calendar.HOUR_OF_DAY) + ","
                    + "minute:" + calendar.get(Calendar.MINUTE) + ","
                    + "second:" + calendar.get(Calendar.SECOND)
            );
        }
        LogUtils.info("PackageParserUtils", "Device Time:" + deviceTime.toString());
        return deviceTime;
    }

    /**
     * 解析一组6段阻抗（左右手、左右脚之间），频率默认为50
     *
     * @param value  byte[]
     * @param offset int
     * @return Impedance
     */
    public static Impedance parseImpedance(byte[] value, int offset) {
        Impedance impedance = new Impedance();
        // 50 is only a default: parseMultiImpedance and parsePhaseImpedance overwrite it for each
        // block they read.
        impedance.setFrequency(50);

        short legs, hands, leftHandLeftLeg, leftHandRightLeg, rightHandLeftLeg, rightHandRightLeg;
        legs = (short) ByteReader.readShortLittleEndian(value, offset);
        offset = offset + 2;
        // Each of the six values is a signed 16-bit field in tenths, read in the fixed order legs,
        // hands, left hand-left leg, left hand-right leg, right hand-left leg, right hand-right
        // leg; raw 4852 becomes 485.2, and the 12 bytes are skipped by callers after this returns.
        impedance.setLeftToRightLegs(legs / 10.f);

        hands = (short) ByteReader.readShortLittleEndian(value, offset);
        offset = offset + 2;
        impedance.setLeftToRightHands(hands / 10.f);

        leftHandLeftLeg = (short) ByteReader.readShortLittleEndian(value, offset);
        offset = offset + 2;
        impedance.setLeftHandToLeftLeg(leftHandLeftLeg / 10.f);

        leftHandRightLeg = (short) ByteReader.readShortLittleEndian(value, offset);
        offset = offset + 2;
        impedance.setLeftHandToRightLeg(leftHandRightLeg / 10.f);

        rightHandLeftLeg = (short) ByteReader.readShortLittleEndian(value, offset);
        offset = offset + 2;
        impedance.setRightHandToLeftLeg(rightHandLeftLeg / 10.f);

        rightHandRightLeg = (short) ByteReader.readShortLittleEndian(value, offset);
        impedance.setRightHandToRightLeg(rightHandRightLeg / 10.f);

        return impedance;
    }

    /**
     * 解析设备版本
     *
     * @param value  byte[]
     * @param offset int
     * @return DeviceVersion
     */
    public static DeviceVersion parseDeviceVersion(byte[] value, int offset) {
        DeviceVersion deviceVersion = new DeviceVersion();

        int firstHigh = (value[offset] & 0xF0) >> 4;
        int firstLow = value[offset] & 0x0F;
        offset += 1;
        int secondHigh = (value[offset] & 0xF0) >> 4;
        int secondLow = value[offset] & 0x0F;
        offset += 1;
        int thirdByte = value[offset];
        int fourth = (secondLow << 6) | ((thirdByte & 0xFC) >> 2);
        deviceVersion.setVersion(thirdByte & 0x03);

        String versionName = String.valueOf(firstHigh) + "." + firstLow + "." + secondHigh + "." + fourth;

        deviceVersion.setVersionName(versionName);

        // The serial is always copied from index 4 regardless of offset, at most 16 bytes; a
        // shorter tail leaves the rest of the array zero, so the string ends in NUL characters,
        // and it is decoded with the platform default charset.
        byte[] snCode = new byte[16];
        if (value.length - 4 >= 16) {
            System.arraycopy(value, 4, snCode, 0, 16);
        } else {
            System.arraycopy(value, 4, snCode, 0, value.length - 4);
        }
        deviceVersion.setSN(new String(snCode));

        return deviceVersion;
    }

    /**
     * 解析管理员相关信息
     *
     * @param value byte[]
     * @return AdministratorInfo
     */
    public static AdministratorInfo parseAdministratorInfo(byte[] value) {
        AdministratorInfo info = new AdministratorInfo();

        StringBuilder sb = new StringBuilder();
        // The first 30 bytes form the id: each nonzero byte is appended as its signed decimal
        // number rather than as a character, so bytes 0x31 0x32 give "4950", and zero bytes are
        // dropped wherever they occur.
        for (int i = 0; i < 30; i++) {
            if (value[i] != 0) {
                sb.append(value[i]);
            }
        }
        info.setHuId(sb.toString());

        // Every byte after index 29 becomes the device id in the platform default charset; an
        // array shorter than 30 bytes throws in the loop above before reaching this line.
        byte[] deviceIdBytes = new byte[value.length - 30];
        System.arraycopy(value, 30, deviceIdBytes, 0, deviceIdBytes.length);

        info.setDeviceId(new String(deviceIdBytes));
        return info;
    }

    /**
     * 解析子用户体脂称详情
     *
     * @param value byte[]
     * @return FatDeviceSubUserInfo
     */
    public static FatDeviceSubUserInfo parseSubUserInfo(byte[] value) {
        // An empty array returns null rather than an empty object; a null array throws on the
        // length check.
        FatDeviceSubUserInfo subUserInfo = null;
        if (value.length > 0) {
            subUserInfo = new FatDeviceSubUserInfo();
            int offset = 0;
            // Layout from byte 0: weight 0-1 in hundredths, impedance 2-13, UID 14-45, gender 46,
            // age 47, height 48-49, host flag 51, time 52-58.
            short tempWeight = (short) ByteReader.readShortLittleEndian(value, offset);
            subUserInfo.setWeight(tempWeight / 100f);
            offset = offset + 2;
            subUserInfo.setImpedance(parseImpedance(value, offset));
            offset = offset + 12;
            //uid
            byte[] uidCode = new byte[32];
            // All 32 UID bytes are decoded as UTF-8, so any zero padding stays in the string as
            // NUL characters.
            System.arraycopy(value, offset, uidCode, 0, 32);
            subUserInfo.setUID(new String(uidCode, StandardCharsets.UTF_8));
            offset = offset + 32;
            byte gender = (byte) ByteReader.readByte(value, offset);
            subUserInfo.setGender(gender);
            offset = offset + 1;
            int age = ByteReader.readByte(value, offset);
            subUserInfo.setAge(age);
            offset = offset + 1;
            short height = (short) ByteReader.readShortLittleEndian(value, offset);
            subUserInfo.setHeight(height);
            // Height is stored raw and takes two bytes, but the offset moves three, so byte 50 is
            // not read and the host flag comes from byte 51.
            offset = offset + 3;
            byte hostAccountFlag = (byte) ByteReader.readByte(value, offset);
            subUserInfo.setHostAccountFlag(hostAccountFlag);
            offset = offset + 1;
            FatDeviceTime deviceTime = parseDeviceTime(value, offset);
            subUserInfo.setTime(deviceTime);
        }
        return subUserInfo;
    }

    /**
     * 解析体脂，体重等基础数据和6段阻抗
     *
     * @param value  byte[]
     * @param offset int
     * @return FatMaintainImpedance
     */
    public static FatMaintainImpedance parseMultiImpedance(byte[] value, int offset) {
        FatMaintainImpedance maintainImpedance = new FatMaintainImpedance();
        short weightTemp;
        weightTemp = (short) ByteReader.readShortLittleEndian(value, offset);
        offset = offset + 2;
        // Weight in hundredths and fat in tenths as in parseFatMeasure, followed by six
        // back-to-back 12-byte impedance blocks: 4 + 6 × 12 = 76 bytes from the offset.
        maintainImpedance.setWeight(weightTemp / 100f);
        short fatTemp;
        fatTemp = (short) ByteReader.readShortLittleEndian(value, offset);
        offset = offset + 2;
        maintainImpedance.setFat(fatTemp / 10.0f);

        Impedance impedance50KHZ = parseImpedance(value, offset);
        // Blocks arrive in the order 50, 100, 250, 25, 10, 5; each setFrequency replaces
        // parseImpedance's default, so reordering these calls would attach the wrong frequency
        // label to a block.
        impedance50KHZ.setFrequency(50);
        offset = offset + 12;
        maintainImpedance.setImpedance50KHZ(impedance50KHZ);

        Impedance impedance100KHZ = parseImpedance(value, offset);
        impedance100KHZ.setFrequency(100);
        offset = offset + 12;
        maintainImpedance.setImpedance100KHZ(impedance100KHZ);

        Impedance impedance250KHZ = parseImpedance(value, offset);
        impedance250KHZ.setFrequency(250);
        offset = offset + 12;
        maintainImpedance.setImpedance250KHZ(impedance250KHZ);

        Impedance impedance25KHZ = parseImpedance(value, offset);
        impedance25KHZ.setFrequency(25);
        offset = offset + 12;
        maintainImpedance.setImpedance25KHZ(impedance25KHZ);

        Impedance impedance10KHZ = parseImpedance(value, offset);
        impedance10KHZ.setFrequency(10);
        offset = offset + 12;
        maintainImpedance.setImpedance10KHZ(impedance10KHZ);

        Impedance impedance5KHZ = parseImpedance(value, offset);
        impedance5KHZ.setFrequency(5);
        maintainImpedance.setImpedance5KHZ(impedance5KHZ);

        LogUtils.info("PackageParserUtils", "[Scale]:measure multi impedance:" + maintainImpedance.toString());

        return maintainImpedance;
    }

    /**
     * 解析体脂，体重等基础数据和相敏阻抗
     *
     * @param value  byte[]
     * @param offset int
     * @return FatMaintainPhaseImpedance
     */
    public static FatMaintainPhaseImpedance parsePhaseImpedance(byte[] value, int offset) {
        FatMaintainPhaseImpedance impedance = new FatMaintainPhaseImpedance();
        short weightTemp;
        weightTemp = (short) ByteReader.readShortLittleEndian(value, offset);
        offset = offset + 2;
        // Layout: weight 2, fat 2, a 50 block of 12, a 250 block of 12, then two more 16-bit
        // values, 32 bytes in all.
        impedance.setWeight(weightTemp / 100f);
        short fatTemp;
        fatTemp = (short) ByteReader.readShortLittleEndian(value, offset);
        offset = offset + 2;
        impedance.setFat(fatTemp / 10.0f);

        Impedance impedance50KHZ = parseImpedance(value, offset);
        impedance50KHZ.setFrequency(50);
        offset = offset + 12;
        impedance.setImpedance50KHZ(impedance50KHZ);

        Impedance impedance250KHZ = parseImpedance(value, offset);
        impedance250KHZ.setFrequency(250);
        offset = offset + 12;
        impedance.setImpedance250KHZ(impedance250KHZ);

        // These two values skip the short cast used elsewhere, so they keep whatever sign the
        // reader returns; both are in tenths.
        impedance.setZ34qImpedance(ByteReader.readShortLittleEndian(value, offset) / 10.0f);
        offset = offset + 2;
        impedance.setZ32MixImpedance(ByteReader.readShortLittleEndian(value, offset) / 10.0f);
        LogUtils.info("PackageParserUtils", "[Scale]:measure multi impedance:" + impedance.toString());

        return impedance;
    }

    /**
     * 解析简易版本的信息
     *
     * @param value  byte[]
     * @param offset int
     * @return DeviceVersion
     */
    public static DeviceVersion parseSimpleDeviceVersion(byte[] value, int offset) {
        DeviceVersion deviceVersion = new DeviceVersion();

        // One byte packs three fields: bit 7 is the version flag, bits 6-4 the major and bits 3-0
        // the minor number; e.g. 0x93 0x05 gives version 1 and the name "1.3.5".
        int version = (value[offset] & 0x80) >> 7;
        deviceVersion.setVersion(version);

        int major = (value[offset] & 0x70) >> 4;
        int minor = value[offset] & 0x0F;

        // The second byte is appended as a signed byte, so 0x80 shows as -128.
        String versionName = String.valueOf(major) + "." + String.valueOf(minor) + "." + value[offset + 1];

        deviceVersion.setVersionName(versionName);

        return deviceVersion;
    }
}
