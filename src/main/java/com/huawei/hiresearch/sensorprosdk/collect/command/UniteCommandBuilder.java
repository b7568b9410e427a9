/*
 * Builds a single-configuration hex command that starts sensor collection, plus standalone reset,
 * mode and status records. Chained setters OR bits into two flag bytes and store values in fields.
 * generateUniteCommand reads them all and concatenates these records in order: the header, an
 * optional sample record, an optional gain record, and a time-format record. Then come the window
 * record (short format only), the RRI delay, storage, and the PPG, ACC and GYRO period records.
 * Flag bits only accumulate on an instance, and each generate call rebuilds the string from the
 * current fields.
 */
package com.huawei.hiresearch.sensorprosdk.collect.command;

import com.huawei.hiresearch.sensorprosdk.collect.UniteCommand;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.ACCPeriodConfig;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.GYROPeriodConfig;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.PPGPeriodConfig;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;

/**
 * This class is used for building unite command set
 * involving three parts header, collect command and control command.
 */
public class UniteCommandBuilder implements UniteCommand {
    private byte reservedA = 0;// reserved fields
    /**
     * Second header byte. Bit 0 also decides whether the delay record is sent.
     */
    private byte extraFlags = 0; // 附加标志 bit 0 rri时间间隔  bit 1 环境温度
    /**
     * Third header byte. The enable setters OR one bit each into it, and nothing clears a bit.
     */
    private byte collectFlags = 0; // 采集标志  bit 0 加速度  bit 1 ppg bit 2 陀螺仪  bit 3 动态心电 bit 4 光参 bit 5 心率 bit 6 血氧 bit 7 佩戴检测
    private byte sampleRate = 0; // 采样率
    /**
     * Defaulting to 100 makes buildSampleCommand emit a time sub-record even when no setter runs.
     */
    private int period = 100; // 距离采集周期
    private int threshold = 0; // 阈值
    private byte gainA = 0;// reserved
    private byte gainB = 0;// reserved
    private byte gainC = 0;// reserved
    /**
     * When true, the format value becomes 0x10 and the window record is skipped even if windowTime
     * is set.
     */
    private boolean longFormat = false; // 短数据输出
    private boolean storageFile = false; // 文件存储
    /**
     * setRriInterval writes this even when isCollect is false, but it reaches the output only
     * while bit 0 of extraFlags is set.
     */
    private int delay = 10; //数值
    /**
     * Only values above zero produce a window record, so the default -1 means none.
     */
    private long windowTime = -1; //是否进行窗采样时间
    /**
     * Holds {collect period time, wait time}. It stays null until setPeriodConfigs receives a
     * non-null PPG config.
     */
    private int[] ppgConfig = null; //ppg周期采集配置
    private int[] accConfig = null; //acc周期采集配置
    private int[] gyroConfig = null; //gyro周期采集配置

    /**
     * 生成整个采集命令的主要函数
     */
    @Override
    public String generateUniteCommand() {
        // The sample and gain records come before the format record, and the optional records
        // follow it in a fixed order.
        StringBuilder sbCommandSet = new StringBuilder();
        sbCommandSet.append(buildHeader()); // 采集指示
        sbCommandSet.append(buildSampleCommand()); // 采样配置
        sbCommandSet.append(buildThresholdCommand()); // 阈值设置
        // The format record is built inline: type 0x11 and length 1, then the 0x10 or 0x01 value
        // chosen below.
        sbCommandSet.append(HEXUtils.byteToStr((byte) 0x11)); // RESET_COMMAND_TYPE

        sbCommandSet.append(HEXUtils.intToHex(0x01)); // RESET_COMMAND_LENGTH
        if (longFormat) { // 长时间格式
            sbCommandSet.append(HEXUtils.intToHex(0x10)); // RESET_LONG
        } else {
            sbCommandSet.append(HEXUtils.intToHex(0x01));  // 短时间格式
            // The window record is emitted only in short format, right after the format value, and
            // only when windowTime is positive.
            if (windowTime > 0) {
                sbCommandSet.append(buildWindowCommand());
            }
        }

        // Sends delay whenever bit 0 is set, whichever setRriInterval call last stored it.
        if ((extraFlags & 0b00000001) == 0b00000001) {
            sbCommandSet.append(buildDelayCommand(delay));
        }

        if (storageFile) {  // 存储
            sbCommandSet.append(buildStorageCommand());
        }

        // Period records follow in the order PPG, ACC, GYRO, and any null array is skipped.
        if (ppgConfig != null) {
            sbCommandSet.append(buildConfigCommand(0, ppgConfig));
        }

        if (accConfig != null) {
            sbCommandSet.append(buildConfigCommand(1, accConfig));
        }

        if (gyroConfig != null) {
            sbCommandSet.append(buildConfigCommand(2, gyroConfig));
        }

        return sbCommandSet.toString();
    }

    /**
     * Build reset command
     * @return reset command
     */
    public String buildResetCommand() {
        // Uses the same 0x11 type as the format record but with value 0. It does not depend on any
        // builder field.
        StringBuilder command = new StringBuilder();
        command.append(HEXUtils.byteToStr((byte) 0x11)); // RESET_COMMAND_TYPE
        command.append(HEXUtils.intToHex(0x1)); // RESET_COMMAND_LENGTH
        command.append(HEXUtils.intToHex(0x0)); // RESET_DEFAULT
        return command.toString();
    }

    /**
     * 只设置采集模式
     * @param modeCommand 采集模式
     * @return 采集模式命令
     */
    public String buildModeCommand(int modeCommand) {
        // Record 0x31 with declared length 1, so modeCommand should fit one byte.
        StringBuilder command = new StringBuilder();
        command.append(HEXUtils.intToHex(0x31)); // COLLECT_COMMAND_MODE
        command.append(HEXUtils.intToHex(0x01)); // COLLECT_COMMAND_MODE_LENGTH
        command.append(HEXUtils.intToHex(modeCommand));
        return command.toString();
    }

    public String buildStatusCommand() {
        // Fixed record: type 0x30, length 1, value 0. It does not depend on builder state.
        StringBuilder command = new StringBuilder();
        command.append(HEXUtils.intToHex(0x30)); // COLLECT_COMMAND_STATUS
        command.append(HEXUtils.intToHex(0x01)); // COLLECT_COMMAND_STATUS_LENGTH
        command.append(HEXUtils.intToHex(0x00)); // COLLECT_COMMAND_STATUS_FETCH
        return command.toString();
    }

    /**
     * Each enable setter ORs one fixed bit, and false is a no-op, so no bit can be cleared.
     * Example: setAccEnabled(true).setHrEnabled(true) gives collectFlags 0b00100001.
     */
    public UniteCommandBuilder setAccEnabled(boolean isCollect) {
        if (!isCollect)
            return this;
        collectFlags |= 0b00000001;
        return this;
    }

    public UniteCommandBuilder setPpgEnabled(boolean isCollect) {
        if (!isCollect)
            return this;
        collectFlags |= 0b00000010;
        return this;
    }

    public UniteCommandBuilder setGyroEnabled(boolean isCollect) {
        if (!isCollect)
            return this;
        collectFlags |= 0b00000100;
        return this;
    }

    public UniteCommandBuilder setEcgEnabled(boolean isCollect) {
        if (!isCollect)
            return this;
        collectFlags |= 0b00001000;
        return this;
    }

    public UniteCommandBuilder setLightEnabled(boolean isCollect) {
        if (!isCollect)
            return this;
        collectFlags |= 0b00010000;
        return this;
    }

    public UniteCommandBuilder setHrEnabled(boolean isCollect) {
        if (!isCollect)
            return this;
        collectFlags |= 0b00100000;
        return this;
    }

    public UniteCommandBuilder setSpo2Enabled(boolean isCollect) {
        if (!isCollect)
            return this;
        collectFlags |= 0b01000000;
        return this;
    }

    public UniteCommandBuilder setWearEnabled(boolean isCollect) {
        if (!isCollect)
            return this;
        collectFlags |= 0b10000000;
        return this;
    }

    /**
     * delay is assigned even when isCollect is false. It is sent only if this call or an earlier
     * one set bit 0.
     */
    public UniteCommandBuilder setRriInterval(boolean isCollect, int interval) {
        if (isCollect) {
            extraFlags |= 0b00000001;
        }
        delay = interval;
        return this;
    }

    public UniteCommandBuilder setTemperatureEnabled(boolean isCollect) {
        if (!isCollect)
            return this;
        extraFlags |= 0b00000010;
        return this;
    }

    /**
     * Switches the format value and also controls whether the window record can appear.
     */
    public UniteCommandBuilder setLongFormat(boolean isLong) {
        longFormat = isLong;
        return this;
    }

    /**
     * Assigns rather than ORs, so a later call with false removes the storage record again.
     */
    public UniteCommandBuilder setStorageFile(boolean isStorage) {
        storageFile = isStorage;
        return this;
    }

    public UniteCommandBuilder setSampleRate(byte rate) {
        sampleRate = rate;
        return this;
    }

    public UniteCommandBuilder setPeriod(int period) {
        this.period = period;
        return this;
    }

    public UniteCommandBuilder setThreshold(int threshold) {
        this.threshold = threshold;
        return this;
    }

    public UniteCommandBuilder setWindowTime(long timeStamp) {
        this.windowTime = timeStamp;
        return this;
    }

    /**
     * Copies period and wait time into new two-int arrays. A null argument keeps the previous
     * array, so configs cannot be cleared here.
     */
    public UniteCommandBuilder setPeriodConfigs(PPGPeriodConfig ppgPeriodConfig, ACCPeriodConfig accPeriodConfig, GYROPeriodConfig gyroPeriodConfig) {
        if (ppgPeriodConfig != null) {
            this.ppgConfig = new int[]{ppgPeriodConfig.getCollectPeriodTime(), ppgPeriodConfig.getWaitTime()};
        }

        if (accPeriodConfig != null) {
            this.accConfig = new int[]{accPeriodConfig.getCollectPeriodTime(), accPeriodConfig.getWaitTime()};
        }

        if (gyroPeriodConfig != null) {
            this.gyroConfig = new int[]{gyroPeriodConfig.getCollectPeriodTime(), gyroPeriodConfig.getWaitTime()};
        }

        return this;
    }

    /**
     * The declared length 2 matches the two flag bytes that follow: extra first, then collect.
     */
    private String buildHeader() {
        StringBuilder command = new StringBuilder();
        command.append(HEXUtils.byteToStr((byte) 0x12)); // COLLECT_COMMAND_HEADER
        command.append(HEXUtils.intToHex(0x02)); // COLLECT_COMMAND_HEADER_LENGTH
        command.append(HEXUtils.byteToStr(extraFlags)); // 附加配置命令
        command.append(HEXUtils.byteToStr(collectFlags)); // 采集配置标志位
        return command.toString();
    }

    // 设置rri的数值
    private String buildDelayCommand(int delay) {
        // The declared length is one byte, so delay should stay within 0 to 255.
        StringBuilder command = new StringBuilder();
        command.append(HEXUtils.intToHex(0x1F)); // COLLECT_COMMAND_DELAY_MILLISECONDS
        command.append(HEXUtils.intToHex(0x01)); // COLLECT_COMMAND_DELAY_MILLISECONDS_LENGTH
        command.append(HEXUtils.intToHex(delay)); // COLLECT_COMMAND_DELAY_MILLISECONDS_VALUE
        return command.toString();
    }

    /**
     * windowTime is written as a four-byte unsigned value, matching the length field 4.
     */
    private String buildWindowCommand() {
        StringBuilder command = new StringBuilder();
        command.append(HEXUtils.intToHex(0x36)); // COLLECT_COMMAND_WINDOW_TIMESTAMP
        command.append(HEXUtils.intToHex(0x04)); // COLLECT_COMMAND_WINDOW_TIMESTAMP_LENGTH
        command.append(HEXUtils.int2Uint32Hex(windowTime)); // COLLECT_COMMAND_WINDOW_TIMESTAMP_VALUE
        return command.toString();
    }

    // 存储文件配置
    private String buildStorageCommand() {
        StringBuilder command = new StringBuilder();
        command.append(HEXUtils.intToHex(0x33)); // COLLECT_COMMAND_FILE_CONFIG
        command.append(HEXUtils.intToHex(0x01)); // COLLECT_COMMAND_FILE_CONFIG_LENGTH
        command.append(HEXUtils.intToHex(0x01)); // COLLECT_COMMAND_FILE_CONFIG_STORE
        return command.toString();
    }

    /**
     * Type 0 maps to 0x45, type 1 to 0x46, and anything else to 0x47. Two four-byte unsigned
     * values, period then wait, give the length 8.
     */
    private String buildConfigCommand(int type, int[] configArr) {
        StringBuilder command = new StringBuilder();
        if (type == 0) {
            command.append(HEXUtils.intToHex(0x45)); // COLLECT_COMMAND_PPG_CONFIG
        } else if (type == 1) {
            command.append(HEXUtils.intToHex(0x46)); // COLLECT_COMMAND_ACC_CONFIG
        } else {
            command.append(HEXUtils.intToHex(0x47)); // COLLECT_COMMAND_GYRO_CONFIG
        }
        command.append(HEXUtils.intToHex(0x08)); // COLLECT_COMMAND_?_CONFIG_LENGTH
        command.append(HEXUtils.int2Uint32Hex(configArr[0])); // COLLECT_COMMAND_?_CONFIG_COLLECT_PERIOD
        command.append(HEXUtils.int2Uint32Hex(configArr[1])); // COLLECT_COMMAND_?_CONFIG_WAIT_TIME
        return command.toString();
    }

    /**
     * Returns an empty string when rate, period and threshold are all zero; otherwise it writes
     * type 0x95, a byte count, and a sub-record for each non-zero field.
     */
    private String buildSampleCommand() {
        StringBuffer command = new StringBuffer();
        if (sampleRate == 0 && period == 0 && threshold == 0) {
            return command.toString();
        }

        command.append(HEXUtils.intToHex(0x95)); // COLLECT_SAMPLE_COMMAND_TYPE

        StringBuffer valueCommand = new StringBuffer();
        if (sampleRate != 0) {
            valueCommand.append(HEXUtils.intToHex(0x16)); // COLLECT_SAMPLE_COMMAND_SAMPLE_RATE_TYPE
            valueCommand.append(HEXUtils.intToHex(0x01)); // COLLECT_SAMPLE_COMMAND_SAMPLE_RATE_LENGTH
            valueCommand.append(HEXUtils.intToHex(sampleRate)); // COLLECT_SAMPLE_COMMAND_SAMPLE_RATE_VALUE
        }

        if (period != 0) {
            valueCommand.append(HEXUtils.intToHex(0x17)); // COLLECT_SAMPLE_COMMAND_SAMPLE_TIME_TYPE
            valueCommand.append(HEXUtils.intToHex(0x02)); // COLLECT_SAMPLE_COMMAND_SAMPLE_TIME_LENGTH
            valueCommand.append(HEXUtils.int2Uint16Hex(period)); // COLLECT_SAMPLE_COMMAND_SAMPLE_TIME_VALUE
        }

        if (threshold != 0) {
            valueCommand.append(HEXUtils.intToHex(0x18)); // COLLECT_SAMPLE_COMMAND_SAMPLE_DISTANCE_TYPE
            valueCommand.append(HEXUtils.intToHex(0x04)); // COLLECT_SAMPLE_COMMAND_SAMPLE_DISTANCE_LENGTH
            valueCommand.append(HEXUtils.int2Uint32Hex(threshold)); // COLLECT_SAMPLE_COMMAND_SAMPLE_DISTANCE_VALUE
        }

        // The byte count is hex digits divided by two. Example: a rate of 5 plus the default
        // period 100 gives 3 bytes plus 4 bytes, so the count is 7.
        command.append(HEXUtils.intToHex(valueCommand.length() / 2)).append(valueCommand);
        return command.toString();
    }

    /**
     * Same layout as buildSampleCommand, with type 0x9B and gain sub-records. All-zero gains yield
     * an empty string.
     */
    private String buildThresholdCommand() {
        String command = "";
        if (gainA == 0 && gainB == 0 && gainC == 0) {
            return command;
        }

        command += HEXUtils.intToHex(0x9B); // COLLECT_COMMAND_THRESHOLD_TYPE

        String gainCommand = "";
        if (gainA != 0) {
            gainCommand += HEXUtils.intToHex(0x1C); // COLLECT_COMMAND_THRESHOLD_GAIN_A_TYPE
            gainCommand += HEXUtils.intToHex(0x01); // COLLECT_COMMAND_THRESHOLD_GAIN_A_LENGTH
            gainCommand += HEXUtils.intToHex(gainA); // COLLECT_COMMAND_THRESHOLD_GAIN_A_VALUE
        }

        if (gainB != 0) {
            gainCommand += HEXUtils.intToHex(0x1D); // COLLECT_COMMAND_THRESHOLD_GAIN_B_TYPE
            gainCommand += HEXUtils.intToHex(0x01); // COLLECT_COMMAND_THRESHOLD_GAIN_B_LENGTH
            gainCommand += HEXUtils.int2Uint16Hex(gainB); // COLLECT_COMMAND_THRESHOLD_GAIN_B_VALUE
        }

        if (gainC != 0) {
            gainCommand += HEXUtils.intToHex(0x1E); // COLLECT_COMMAND_THRESHOLD_GAIN_C_TYPE
            gainCommand += HEXUtils.intToHex(0x01); // COLLECT_COMMAND_THRESHOLD_GAIN_C_LENGTH
            gainCommand += HEXUtils.int2Uint16Hex(gainC); // COLLECT_COMMAND_THRESHOLD_GAIN_C_VALUE
        }

        // The byte count is again the hex length divided by two.
        command += (HEXUtils.intToHex(gainCommand.length() / 2) + gainCommand);
        return command;
    }
}
