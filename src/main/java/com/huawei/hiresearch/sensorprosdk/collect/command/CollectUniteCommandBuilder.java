/*
 * Builds a hex-string command that starts sensor collection, with settings kept in two slots. Slot
 * A is written when isSetMode is true ("active"), and slot B when it is false ("offline"). Chained
 * setters OR flag bits into per-slot bytes and store values in fields; fromCollectConfigs fills a
 * fresh builder from two configure objects. generateUniteCommand then concatenates records, each
 * made of a type byte, a length byte and a value. The header carries all four flag bytes, while
 * the sample, RRI delay, storage and period records are taken from slot B fields. Every generate
 * call rebuilds the string from the current fields.
 */
package com.huawei.hiresearch.sensorprosdk.collect.command;

import com.huawei.hiresearch.sensorprosdk.collect.UniteCommand;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.ACCPeriodConfig;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.GYROPeriodConfig;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.PPGPeriodConfig;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.SensorProUniteCollectTypeConfigure;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.SensorProUnitePPGConfigure;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;

/**
 * This class is used for building unite command set
 * involving three parts header, collect command and control command.
 */
public class CollectUniteCommandBuilder implements UniteCommand {
    /**
     * Third header byte. It is changed only by setRriInterval and setTemperatureEnabled with
     * isSetMode true.
     */
    private byte extraFlagsA = 0; // 附加标志 bit 0 rri时间间隔  bit 1 环境温度
    /**
     * Fourth header byte. The eight enable setters OR one bit each into it when isSetMode is true;
     * nothing on this class ever clears a bit.
     */
    private byte collectFlagsA = 0; // 采集标志  bit 0 加速度  bit 1 ppg bit 2 陀螺仪  bit 3 动态心电 bit 4 光参 bit 5 心率 bit 6 血氧 bit 7 佩戴检测
    private byte reservedC = 0;// reserved 0
    private byte sampleRate = 0; // 采样率
    private int period = 100; // 距离采集周期 时间采样
    private int threshold = 0; // 阈值，距离采样
    private int[] ppgConfig = null; //ppg周期采集配置
    private byte reservedH = 0;// reserved 0
    private byte reservedI = 0;// reserved 0
    private byte reservedJ = 0;// reserved 0
    private int rriInterval = 10; //rri数值
    private int[] accConfig; //acc周期采集配置
    private int[] gyroConfig = null; //gyro周期采集配置
    private boolean storageFile = false; // 文件存储
    private boolean checkWearCollect = false; //佩戴检测后才可以自动采集
    /**
     * buildCommand emits the window record only for values above zero, so the default -1 means no
     * window.
     */
    private long windowTime = -1; //是否进行窗采样时间 窗采样

    private byte reservedQ = 0;// reserved 0

    /**
     * Fifth header byte. Bit 0 also decides whether buildCommand appends the RRI delay record
     * carrying rriIntervalAlt.
     */
    private byte extraFlagsB = 0; // 附加标志 bit 0 rri时间间隔  bit 1 环境温度
    /**
     * Last header byte, set by the enable setters with isSetMode false.
     */
    private byte collectFlagsB = 0; // 采集标志  bit 0 加速度  bit 1 ppg bit 2 陀螺仪  bit 3 动态心电 bit 4 光参 bit 5 心率 bit 6 血氧 bit 7 佩戴检测
    private byte sampleRateAlt = 0; // 采样率
    /**
     * Because this defaults to 100, buildSampleCommand emits a sample record even when no setter
     * has run. Setting it to 0 removes the time sub-record.
     */
    private int periodAlt = 100; // 距离采集周期
    private int thresholdAlt = 0; // 阈值
    /**
     * buildThresholdCommand emits a record only when at least one of gainA, gainB and gainC is
     * non-zero.
     */
    private byte gainA = 0;// reserved
    private byte gainB = 0;// reserved
    private byte gainC = 0;// reserved
    /**
     * When true, buildCommand appends the storage record. fromCollectConfigs copies it from the
     * offline config.
     */
    private boolean storageFileAlt = false; // 文件存储
    private boolean checkWearCollectAlt = false; //佩戴检测后才可以自动采集
    /**
     * Sent as the value of the delay record, but only when bit 0 of extraFlagsB is set.
     */
    private int rriIntervalAlt = 10; //数值
    /**
     * Holds {collect period time, wait time}. When non-null, appendConfigs emits a 0x45 record
     * from it. Once set, later null arguments to setPeriodConfigs leave it in place.
     */
    private int[] ppgConfigAlt = null; //ppg周期采集配置
    private int[] accConfigAlt = null; //acc周期采集配置
    private int[] gyroConfigAlt = null; //gyro周期采集配置

    /**
     * This always returns a new builder and leaves this instance unchanged. activeConfig
     * fills slot A and offlineConfig fills slot B. A null argument throws
     * NullPointerException at its first getter call.
     */
    public CollectUniteCommandBuilder fromCollectConfigs(SensorProUniteCollectTypeConfigure activeConfig,
                                                         SensorProUniteCollectTypeConfigure offlineConfig
    ) {
        // Because a fresh builder starts with all flags at zero and a false isCollect is a no-op,
        // the result carries exactly the bits each config requests. Storage is copied from
        // offlineConfig alone. windowTime ends up holding the offline timeout, since that
        // setWindowTime call runs second.
        return new CollectUniteCommandBuilder()
                .setAccEnabled(activeConfig.isCollectAcc(), true)
                .setAccEnabled(offlineConfig.isCollectAcc(), false)

                .setPpgEnabled(activeConfig.isCollectPpg(), true)
                .setPpgEnabled(offlineConfig.isCollectPpg(), false)

                .setGyroEnabled(activeConfig.isCollectGyro(), true)
                .setGyroEnabled(offlineConfig.isCollectGyro(), false)

                .setEcgEnabled(activeConfig.isCollectEcg(), true)
                .setEcgEnabled(offlineConfig.isCollectEcg(), false)

                .setLightEnabled(activeConfig.isCollectLightParam(), true)
                .setLightEnabled(offlineConfig.isCollectLightParam(), false)

                .setHrEnabled(activeConfig.isCollectHr(), true)
                .setHrEnabled(offlineConfig.isCollectHr(), false)

                .setSpo2Enabled(activeConfig.isCollectSpo2(), true)
                .setSpo2Enabled(offlineConfig.isCollectSpo2(), false)

                .setWearEnabled(activeConfig.isCollectWear(), true)
                .setWearEnabled(offlineConfig.isCollectWear(), false)
                .setRriInterval(activeConfig.isCollectRRI(), activeConfig.getRriInterval(), true)
                .setRriInterval(offlineConfig.isCollectRRI(), offlineConfig.getRriInterval(), false)

                .setTemperatureEnabled(activeConfig.isCollectTemperature(), true)
                .setTemperatureEnabled(offlineConfig.isCollectTemperature(), false)

                .setCheckWearCollect(activeConfig.isCheckWearCollect(), true)
                .setCheckWearCollect(offlineConfig.isCheckWearCollect(), false)

                .setWindowTime(activeConfig.getRealtimeMesureTimeOut(), true)
                .setWindowTime(offlineConfig.getRealtimeMesureTimeOut(), false)

                .setStorageFile(offlineConfig.isStorageFile(), false)

                .setPeriodConfigs(activeConfig.getPpgPeriodConfig(), activeConfig.getAccPeriodConfig(), activeConfig.getGyroPeriodConfig(), true)
                .setPeriodConfigs(offlineConfig.getPpgPeriodConfig(), offlineConfig.getAccPeriodConfig(), offlineConfig.getGyroPeriodConfig(), false);
    }

    /**
     * Writes into slot B, the fields buildSampleCommand reads. The collect-light value becomes
     * periodAlt, the collect-frequency value becomes sampleRateAlt, and the collect-chanel value
     * becomes thresholdAlt.
     */
    public CollectUniteCommandBuilder applyPpgConfigure(SensorProUnitePPGConfigure ppgConfigure) {
        // A null configure returns the builder unchanged. A getter that returns null throws
        // NullPointerException at its getValue call.
        if (ppgConfigure != null) {
            setPeriod(ppgConfigure.getCollectLight().getValue(), false)
                    .setSampleRate(ppgConfigure.getCollectFrequency().getValue(), false)
                    .setThreshold(ppgConfigure.getCollectChanel().getValue(), false);
        }
        return this;
    }

    /**
     * 生成整个采集命令的主要函数
     */
    @Override
    public String generateUniteCommand() {
        // Each call rebuilds from the fields, so setters may still run between calls and change
        // the next result.
        return buildCommand();
    }

    /**
     * 生成多场景的采集命令
     */
    private String buildCommand() {
        // Record order is header, sample, threshold, start, then optional window, RRI interval and
        // storage, then period configs.
        StringBuilder sbCommandSet = new StringBuilder();
        // 1, 设置传感器的开关
        sbCommandSet.append(buildHeader()); // 传感器开关命令
        // 2, 设置采样频率等命令
        sbCommandSet.append(buildSampleCommand());
        // 3, 设置采集阈值命令
        sbCommandSet.append(buildThresholdCommand());
        // 4, 开启采集命令
        sbCommandSet.append(buildStartCommand());

        // 5, 设置时间戳命令
        if (windowTime > 0) {
            // windowTime holds whatever the last setWindowTime call stored.
            sbCommandSet.append(buildWindowCommand());
        }
        // 6, 设置rri的间隔
        if ((extraFlagsB & 0b00000001) == 0b00000001) {
            // Only setRriInterval with isSetMode false sets this bit, and the same call stores
            // rriIntervalAlt, so the value sent belongs to that flag.
            sbCommandSet.append(buildDelayCommand(rriIntervalAlt, false));
        }
        // 7, 是否把数据写入文件
        if (storageFileAlt) { // 存储
            // The storage record has a fixed value; only its presence carries meaning.
            sbCommandSet.append(buildStorageCommand(false));
        }
        // 8, 周期采样命令
        appendConfigs(sbCommandSet);
        // Example: a new builder with only setAccEnabled(true, true) produces the header, a sample
        // record holding just the time sub-record for the default 100, and the start record. No
        // threshold, window, delay, storage or config records appear.
        return sbCommandSet.toString();
    }


    /**
     * Emits PPG, ACC and GYRO records in that fixed order, passing type 0, 1 and 2. Each one is
     * skipped when its slot B array is null.
     */
    private void appendConfigs(StringBuilder sbCommandSet) {
        if (ppgConfigAlt != null) {
            sbCommandSet.append(buildConfigCommand(0, ppgConfigAlt));
        }

        if (accConfigAlt != null) {
            sbCommandSet.append(buildConfigCommand(1, accConfigAlt));
        }

        if (gyroConfigAlt != null) {
            sbCommandSet.append(buildConfigCommand(2, gyroConfigAlt));
        }

    }

    /**
     * 启动命令
     *
     * @return start command string
     */
    private String buildStartCommand() {
        // Fixed three-byte record: type 0x11, length 1, value 1. This builder offers no
        // long-format choice.
        StringBuilder command = new StringBuilder();
        command.append(HEXUtils.byteToStr((byte) 0x11)); // RESET_COMMAND_TYPE
        command.append(HEXUtils.intToHex(0x01)); // RESET_COMMAND_LENGTH
        command.append(HEXUtils.intToHex(0x01)); // 短时间格式
        return command.toString();
    }

    /**
     * Build command header
     *
     * @return command header string
     */
    private String buildHeader() {
        // The value is four flag bytes in the order slot A extra, slot A collect, slot B extra,
        // slot B collect; the declared length 4 must match these four appends. Example: acc and
        // ppg enabled in slot A only give collectFlagsA 0b00000011 and zero for the other three
        // bytes.
        StringBuilder command = new StringBuilder();
        command.append(HEXUtils.byteToStr((byte) 0x12)); // COLLECT_COMMAND_HEADER
        command.append(HEXUtils.intToHex(0x4)); // COLLECT_COMMAND_HEADER_LENGTH
        command.append(HEXUtils.byteToStr(extraFlagsA)); // 附加配置标志位
        command.append(HEXUtils.byteToStr(collectFlagsA)); // 采集配置标志位

        command.append(HEXUtils.byteToStr(extraFlagsB)); // 附加配置标志位
        command.append(HEXUtils.byteToStr(collectFlagsB)); // 采集配置标志位
        return command.toString();
    }


    /**
     * An enable setter ORs its bit into collectFlagsA when isSetMode is true, or into
     * collectFlagsB otherwise. A false isCollect returns at once, so calling a setter again with
     * false never turns a bit off.
     */
    public CollectUniteCommandBuilder setAccEnabled(boolean isCollect, boolean isSetMode) {
        if (!isCollect) return this;

        if (isSetMode) {
            collectFlagsA |= 0b00000001;
        } else {
            collectFlagsB |= 0b00000001;
        }
        return this;
    }


    /**
     * Bit 1, under the same rules as setAccEnabled.
     */
    public CollectUniteCommandBuilder setPpgEnabled(boolean isCollect, boolean isSetMode) {
        if (!isCollect) return this;
        if (isSetMode) {
            collectFlagsA |= 0b00000010;
        } else {
            collectFlagsB |= 0b00000010;
        }
        return this;
    }


    /**
     * Bit 2, under the same rules as setAccEnabled.
     */
    public CollectUniteCommandBuilder setGyroEnabled(boolean isCollect, boolean isSetMode) {
        if (!isCollect) return this;
        if (isSetMode) {
            collectFlagsA |= 0b00000100;
        } else {
            collectFlagsB |= 0b00000100;
        }
        return this;
    }


    /**
     * Bit 3, under the same rules as setAccEnabled.
     */
    public CollectUniteCommandBuilder setEcgEnabled(boolean isCollect, boolean isSetMode) {
        if (!isCollect) return this;
        if (isSetMode) {
            collectFlagsA |= 0b00001000;
        } else {
            collectFlagsB |= 0b00001000;
        }
        return this;
    }


    /**
     * Bit 4, under the same rules as setAccEnabled.
     */
    public CollectUniteCommandBuilder setLightEnabled(boolean isCollect, boolean isSetMode) {
        if (!isCollect) return this;
        if (isSetMode) {
            collectFlagsA |= 0b00010000;
        } else {
            collectFlagsB |= 0b00010000;
        }
        return this;
    }


    /**
     * Bit 5, under the same rules as setAccEnabled.
     */
    public CollectUniteCommandBuilder setHrEnabled(boolean isCollect, boolean isSetMode) {
        if (!isCollect) return this;
        if (isSetMode) {
            collectFlagsA |= 0b00100000;
        } else {
            collectFlagsB |= 0b00100000;
        }
        return this;
    }


    /**
     * Bit 6, under the same rules as setAccEnabled.
     */
    public CollectUniteCommandBuilder setSpo2Enabled(boolean isCollect, boolean isSetMode) {
        if (!isCollect) return this;
        if (isSetMode) {
            collectFlagsA |= 0b01000000;
        } else {
            collectFlagsB |= 0b01000000;
        }
        return this;
    }


    /**
     * Bit 7, the sign bit of the byte; the compound OR narrows the result back to byte without
     * losing it.
     */
    public CollectUniteCommandBuilder setWearEnabled(boolean isCollect, boolean isSetMode) {
        if (!isCollect) return this;
        if (isSetMode) {
            collectFlagsA |= 0b10000000;
        } else {
            collectFlagsB |= 0b10000000;
        }
        return this;
    }


    /**
     * Besides the flag bit, this stores the interval. When isCollect is false the interval is not
     * stored either, so the default 10 stays.
     */
    public CollectUniteCommandBuilder setRriInterval(boolean isCollect, int interval, boolean isSetMode) {
        if (!isCollect) return this;
        if (isSetMode) {
            extraFlagsA |= 0b00000001;
            rriInterval = interval;
        } else {
            extraFlagsB |= 0b00000001;
            rriIntervalAlt = interval;
        }
        return this;
    }


    /**
     * Sets bit 1 of the slot's extra flags. buildCommand has no separate record for it, so it
     * shows up in the header only.
     */
    public CollectUniteCommandBuilder setTemperatureEnabled(boolean isCollect, boolean isSetMode) {
        if (!isCollect) return this;
        if (isSetMode) {
            extraFlagsA |= 0b00000010;
        } else {
            extraFlagsB |= 0b00000010;
        }
        return this;
    }


    /**
     * Assigns rather than ORs, so a later call with false turns storage off again for that slot.
     */
    public CollectUniteCommandBuilder setStorageFile(boolean isStorage, boolean isSetMode) {
        if (isSetMode) {
            storageFile = isStorage;
        } else {
            storageFileAlt = isStorage;
        }
        return this;
    }


    public CollectUniteCommandBuilder setCheckWearCollect(boolean isCheckCollect, boolean isSetMode) {
        if (isSetMode) {
            checkWearCollect = isCheckCollect;
        } else {
            checkWearCollectAlt = isCheckCollect;
        }
        return this;
    }

    /**
     * With slot B, a rate of 0 leaves the rate sub-record out of the sample record.
     */
    public CollectUniteCommandBuilder setSampleRate(byte rate, boolean isSetMode) {
        if (isSetMode) {
            sampleRate = rate;
        } else {
            sampleRateAlt = rate;
        }
        return this;
    }


    /**
     * The parameter shadows the field, which is why slot A is written through this.period.
     */
    public CollectUniteCommandBuilder setPeriod(int period, boolean isSetMode) {
        if (isSetMode) {
            this.period = period;
        } else {
            periodAlt = period;
        }
        return this;
    }


    public CollectUniteCommandBuilder setThreshold(int threshold, boolean isSetMode) {
        if (isSetMode) {
            this.threshold = threshold;
        } else {
            thresholdAlt = threshold;
        }
        return this;
    }


    /**
     * A single windowTime field serves both slots, so the last call decides whether, and with what
     * value, the window record is emitted.
     */
    public CollectUniteCommandBuilder setWindowTime(long timeStamp, boolean isSetMode) {
        this.windowTime = timeStamp;
        return this;
    }


    /**
     * Copies collect period time and wait time into new two-int arrays. A null config leaves its
     * array as it was, so this method cannot clear a config.
     */
    public CollectUniteCommandBuilder setPeriodConfigs(
            PPGPeriodConfig ppgPeriodConfig,
            ACCPeriodConfig accPeriodConfig,
            GYROPeriodConfig gyroPeriodConfig, boolean isSetMode
    ) {

        if (isSetMode) {
            if (ppgPeriodConfig != null) {
                this.ppgConfig = new int[]{ppgPeriodConfig.getCollectPeriodTime(), ppgPeriodConfig.getWaitTime()};
            }

            if (accPeriodConfig != null) {
                this.accConfig = new int[]{accPeriodConfig.getCollectPeriodTime(), accPeriodConfig.getWaitTime()};
            }

            if (gyroPeriodConfig != null) {
                this.gyroConfig = new int[]{gyroPeriodConfig.getCollectPeriodTime(), gyroPeriodConfig.getWaitTime()};
            }
        } else {
            if (ppgPeriodConfig != null) {
                this.ppgConfigAlt = new int[]{ppgPeriodConfig.getCollectPeriodTime(), ppgPeriodConfig.getWaitTime()};
            }

            if (accPeriodConfig != null) {
                this.accConfigAlt = new int[]{accPeriodConfig.getCollectPeriodTime(), accPeriodConfig.getWaitTime()};
            }

            if (gyroPeriodConfig != null) {
                this.gyroConfigAlt = new int[]{gyroPeriodConfig.getCollectPeriodTime(), gyroPeriodConfig.getWaitTime()};
            }
        }


        return this;
    }


    /**
     * Build collect delay command
     *
     * @param delay delay value
     * @return delay command string
     */
    private String buildDelayCommand(int delay, boolean isCollect) {
        // Record 0x1F with declared length 1, so delay should stay within 0 to 255 to fit the one
        // value byte.
        StringBuilder command = new StringBuilder();
        command.append(HEXUtils.intToHex(0x1F)); // COLLECT_COMMAND_DELAY_MILLISECONDS
        command.append(HEXUtils.intToHex(0x01)); // COLLECT_COMMAND_DELAY_MILLISECONDS_LENGTH
        command.append(HEXUtils.intToHex(delay)); // COLLECT_COMMAND_DELAY_MILLISECONDS_VALUE
        return command.toString();
    }

    /**
     * windowTime is written as a four-byte unsigned value, matching the length field 4. It is
     * called only when windowTime is positive.
     */
    private String buildWindowCommand() {
        StringBuilder command = new StringBuilder();
        command.append(HEXUtils.intToHex(0x36)); // COLLECT_COMMAND_WINDOW_TIMESTAMP
        command.append(HEXUtils.intToHex(0x04)); // COLLECT_COMMAND_WINDOW_TIMESTAMP_LENGTH
        command.append(HEXUtils.int2Uint32Hex(windowTime)); // COLLECT_COMMAND_WINDOW_TIMESTAMP_VALUE
        return command.toString();
    }

    // 存储文件配置
    private String buildStorageCommand(boolean isCollect) {
        // Fixed record: type 0x33, length 1, store value 1.
        StringBuilder command = new StringBuilder();
        command.append(HEXUtils.intToHex(0x33)); // COLLECT_COMMAND_FILE_CONFIG
        command.append(HEXUtils.intToHex(0x01)); // COLLECT_COMMAND_FILE_CONFIG_LENGTH
        command.append(HEXUtils.intToHex(0x01)); // COLLECT_COMMAND_FILE_CONFIG_STORE
        return command.toString();
    }

    /**
     * Type 0 maps to 0x45, type 1 to 0x46, and any other value to 0x47. The value is two four-byte
     * unsigned fields, period then wait, hence length 8. configArr needs at least two elements.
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
     * Reads only the slot B sample fields. It returns an empty string when all three are zero;
     * otherwise it writes type 0x95, a length byte, and one sub-record per non-zero field.
     */
    private String buildSampleCommand() {
        StringBuffer command = new StringBuffer();
        if (sampleRateAlt == 0 && periodAlt == 0 && thresholdAlt == 0) {
            return command.toString();
        }

        command.append(HEXUtils.intToHex(0x95)); // COLLECT_SAMPLE_COMMAND_TYPE

        StringBuffer valueCommand = new StringBuffer();
        if (sampleRateAlt != 0) {
            valueCommand.append(HEXUtils.intToHex(0x16)); // COLLECT_SAMPLE_COMMAND_SAMPLE_RATE_TYPE
            valueCommand.append(HEXUtils.intToHex(0x01)); // COLLECT_SAMPLE_COMMAND_SAMPLE_RATE_LENGTH
            valueCommand.append(HEXUtils.intToHex(sampleRateAlt)); // COLLECT_SAMPLE_COMMAND_SAMPLE_RATE_VALUE
        }

        if (periodAlt != 0) {
            valueCommand.append(HEXUtils.intToHex(0x17)); // COLLECT_SAMPLE_COMMAND_SAMPLE_TIME_TYPE
            valueCommand.append(HEXUtils.intToHex(0x02)); // COLLECT_SAMPLE_COMMAND_SAMPLE_TIME_LENGTH
            valueCommand.append(HEXUtils.int2Uint16Hex(periodAlt)); // COLLECT_SAMPLE_COMMAND_SAMPLE_TIME_VALUE
        }

        if (thresholdAlt != 0) {
            valueCommand.append(HEXUtils.intToHex(0x18)); // COLLECT_SAMPLE_COMMAND_SAMPLE_DISTANCE_TYPE
            valueCommand.append(HEXUtils.intToHex(0x04)); // COLLECT_SAMPLE_COMMAND_SAMPLE_DISTANCE_LENGTH
            valueCommand.append(HEXUtils.int2Uint32Hex(thresholdAlt)); // COLLECT_SAMPLE_COMMAND_SAMPLE_DISTANCE_VALUE
        }

        // The byte count is the hex length halved, since each byte takes two hex digits. Example:
        // with only periodAlt 100, the sub-record is 17, 02 and two value bytes, which is 8
        // digits, so the length is 4.
        command.append(HEXUtils.intToHex(valueCommand.length() / 2)).append(valueCommand);
        return command.toString();
    }

    /**
     * Same layout as buildSampleCommand, with type 0x9B and gain sub-records 0x1C, 0x1D and 0x1E.
     * When every gain is zero it returns an empty string.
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

        // The byte count is worked out the same way as in buildSampleCommand: hex digits divided
        // by two.
        command += (HEXUtils.intToHex(gainCommand.length() / 2) + gainCommand);
        return command;
    }


}
