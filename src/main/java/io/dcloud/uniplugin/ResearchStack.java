/*
 * Brings up a chain of health research SDKs, all during construction, in a fixed order: bridge
 * networking and project registration, sensor, research project, sensor pro, then scale. The same
 * project code is registered with both the bridge and the research managers, so both work on one
 * study project.
 */
package io.dcloud.uniplugin;

import android.content.Context;

import com.huawei.hiresearch.bridge.BridgeManager2;
import com.huawei.hiresearch.bridge.HiResearchBridgeStack;
import com.huawei.hiresearch.bridge.config.BridgeConfig;
import com.huawei.hiresearch.bridge.config.HttpClientConfig;
import com.huawei.hiresearch.research.ResearchManager2;
import com.huawei.hiresearch.research.config.ResearchConfig;
import com.huawei.hiresearch.sensor.SensorManager;
import com.huawei.hiresearch.sensor.config.SensorConfig;
import com.huawei.hiresearch.sensorfat.SensorScaleManager;
import com.huawei.hiresearch.sensorprosdk.SensorProManager;

import java.util.concurrent.TimeUnit;

/**
 * Initializes the bridge, sensor, research, sensor pro and scale SDKs for a project.
 */
public class ResearchStack extends HiResearchBridgeStack {
    /**
     * The constructor does all setup, so an instance can only be built once the context and
     * project code are ready.
     */
    public ResearchStack(Context context, String projectCode) {
        super();
        initBridge(context, projectCode);
        initSensor(context);
        initResearch(context, projectCode);
        initSensorPro(context);
        initScale(context);

    }

    /**
     * Calls init before getInstance, then registers the project with an HTTP client config whose
     * three timeout values are all 30 seconds.
     */
    private void initBridge(Context context, String projectCode) {
        // 1. 初始化 Bridge SDK
        BridgeManager2.init(context);

        // 2. build bridge config.
        // Bridge config.
        HttpClientConfig httpClientConfig = new HttpClientConfig(30,
                30,
                30,
                TimeUnit.SECONDS);
        BridgeConfig bridgeConfig = new BridgeConfig(context);

        // projectCode，标识用户具体使用的项目
        bridgeConfig.setProjectCode(projectCode);
        // Pairs the timeouts with the project-coded config in a single registration.
        BridgeManager2.getInstance().addStudyProject(httpClientConfig, bridgeConfig);
    }

    private void initSensor(Context context) {
        // Sensor initialization.
        SensorManager.init(context, new SensorConfig(60000));
    }

    // Configuration for sdk.
    private void initResearch(Context context, String projectCode) {
        // 1. initialize sdk.
        ResearchManager2.init(context);

        // 2. define research config.
        ResearchConfig researchConfig = new ResearchConfig(projectCode);
        // 3. add research projects.
        ResearchManager2.getInstance().addStudyProject(researchConfig);
    }

    private void initSensorPro(Context context) {
        // 以空 token 初始化
        SensorProManager.init(context, "");
        SensorProManager.getInstance();
        // Debug logging is switched on through a static setter, so it applies to the sensor pro
        // SDK as a whole.
        SensorProManager.setDebugLog(true);
    }

    private void initScale(Context context) {
        SensorScaleManager.init(context);
    }

}
