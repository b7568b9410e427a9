/*
 * Lazily created singleton for the multi-frequency measure command. The constructor registers the
 * single instance with its base class and marks reports as encrypted. getCharacteristicKey always
 * returns 4001.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.command.scale.measure;

import com.huawei.hiresearch.sensorfat.devicemgr.basetypes.AbstractDeviceTypeC;

/**
 * 多频/相敏测量指令：下发性别、年龄、身高×10(小端)，秤回多频或相敏阻抗
 */
public class MultiMeasureCommand extends AbstractDeviceTypeC {
    private static MultiMeasureCommand instance = null;

    private MultiMeasureCommand() {
        super("");
        registerInstance(this);
        setServiceCharacteristicId("");
        setReportEncrypted(true);
    }

    /**
     * 获取实例
     *
     * @return MultiMeasureCommand
     */
    public static MultiMeasureCommand getInstance() {
        // The class lock is taken on every call, so two first callers cannot both construct an
        // instance and call registerInstance twice.
        synchronized (MultiMeasureCommand.class) {
            if (instance == null) {
                instance = new MultiMeasureCommand();
            }
        }
        return instance;
    }

    /**
     * get characteristic key
     *
     * @return characteristic key
     */
    @Override
    public String getCharacteristicKey() {
        return "4001";
    }
}
