package com.huawei.hiresearch.sensorprosdk.collect.command;

import com.huawei.hiresearch.sensorprosdk.collect.UniteCommand;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;

/**
 * This class is used for generate unite scene collect command.
 */
public class SceneUniteCommand implements UniteCommand {
    /**
     * Scene unite type length
     */
    private static final int UNITE_COLLECT_COMMAND_LENGTH = 0x2;

    /**
     * Scene unite type
     */
    private String mScene = "4000";

    /**
     * Scene unite stop value: 0000
     */
    private static final String UNITE_COLLECT_COMMAND_VALUE_STOP = "0000";

    /**
     * Scene unite type
     */
    private static final int UNITE_COLLECT_COMMAND_TYPE = 0x1;

    /**
     * The result is type 0x01, length 0x02, then mScene appended as is. The default scene is
     * "4000".
     */
    @Override
    public String generateUniteCommand() {
        StringBuilder command = new StringBuilder();
        command.append(HEXUtils.intToHex(UNITE_COLLECT_COMMAND_TYPE)); // collect scene
        // scene + length + value
        command.append(HEXUtils.intToHex(UNITE_COLLECT_COMMAND_LENGTH)).append(mScene);
        return command.toString();
    }

    /**
     * This is the same record shape, with value "0000" in place of the scene.
     */
    public String generateStopCommand() {
        StringBuilder command = new StringBuilder();
        command.append(HEXUtils.intToHex(UNITE_COLLECT_COMMAND_TYPE)); // collect scene
        // stop command
        command.append(HEXUtils.intToHex(UNITE_COLLECT_COMMAND_LENGTH)).append(UNITE_COLLECT_COMMAND_VALUE_STOP);
        return command.toString();
    }

    public String generateClearFlashCommand(int type) {
        return null;
    }

    public String generateConfigReadCommand() {
        return null;
    }

    /**
     * Set scene command
     *
     * @param scene scene command value
     * @return SceneUniteCommand
     */
    public SceneUniteCommand setScene(String scene) {
        // The scene is stored without any check, while the length byte stays 2. The value must
        // therefore be four hex characters to match. A null scene is appended by StringBuilder as
        // the text "null".
        mScene = scene;
        return this;
    }
}
