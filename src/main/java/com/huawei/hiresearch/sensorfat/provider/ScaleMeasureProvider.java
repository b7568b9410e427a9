package com.huawei.hiresearch.sensorfat.provider;

import com.huawei.hiresearch.sensorfat.scale.ScaleMeasureManager;
import com.huawei.hiresearch.sensorfat.calculation.MeasureManager;
import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionDetailData;
import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionDoubleDetailData;
import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionMultiDetailData;
import com.huawei.hiresearch.sensorfat.model.scale.UserProfileInfo;
import com.huawei.hiresearch.sensorfat.model.user.UserProfile;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProCallback;

/**
 * 测量管理接口类
 *
 */
public class ScaleMeasureProvider {
    private static ScaleMeasureProvider mInstance;
    private MeasureManager measureManager;
    private ScaleMeasureManager scaleMeasureManager;

    /**
     * The constructor is public, so instances besides getInstance() can exist. Each one fetches
     * both managers through their getInstance().
     */
    public ScaleMeasureProvider() {
        measureManager = MeasureManager.getInstance();
        scaleMeasureManager = ScaleMeasureManager.getInstance();
    }

    /**
     * 获取实例
     *
     * @return ScaleMeasureProvider
     */
    public static ScaleMeasureProvider getInstance() {
        if (null == mInstance) {
            synchronized (ScaleMeasureProvider.class) {
                if (null == mInstance) {
                    mInstance = new ScaleMeasureProvider();
                }
            }
        }
        return mInstance;
    }

    /**
     * 用户id模式
     *
     * @param userProfileInfo UserProfileInfo
     * @param callback  SensorProCallback<Integer>
     */
    public void changeUser(UserProfileInfo userProfileInfo, SensorProCallback<Integer> callback) {
        // Only huid, height, gender and age are copied into UserProfile. A null userProfileInfo
        // throws before the scaleMeasureManager is reached.
        UserProfile userProfile = new UserProfile(userProfileInfo.getHuid(), userProfileInfo.getHeight(), userProfileInfo.getGender(), userProfileInfo.getAge());
        scaleMeasureManager.measureWithId(userProfile, callback);
    }

    /**
     * 单频阻抗测量
     *
     * @param userProfileInfo UserProfileInfo
     * @param callback  SensorProCallback<BodyCompositionDetailData>
     */
    public void measureSingleRealtime(UserProfileInfo userProfileInfo, SensorProCallback<BodyCompositionDetailData> callback) {
        UserProfile userProfile = new UserProfile(userProfileInfo.getHuid(), userProfileInfo.getHeight(), userProfileInfo.getGender(), userProfileInfo.getAge());
        scaleMeasureManager.measure(userProfile, callback);
    }

    /**
     * 多频阻抗测量
     *
     * @param userProfileInfo UserProfileInfo
     * @param callback  SensorProCallback<BodyCompositionMultiDetailData>
     */
    public void measureMultiRealtime(UserProfileInfo userProfileInfo, SensorProCallback<BodyCompositionMultiDetailData> callback) {
        // Multi and phase measurements go to MeasureManager with the info object as given. Single
        // measurement and user change go to ScaleMeasureManager.
        measureManager.measureMulti(userProfileInfo, callback);
    }

    /**
     * 相敏频阻抗测量
     *
     * @param userProfileInfo UserProfileInfo
     * @param callback  SensorProCallback<BodyCompositionDoubleDetailData>
     */
    public void measurePhaseRealtime(UserProfileInfo userProfileInfo, SensorProCallback<BodyCompositionDoubleDetailData> callback) {
        measureManager.measureMultiDouble(userProfileInfo, callback);
    }

    /**
     * cancelMeasure
     *
     */
    public void cancelMeasure() {
        // Stops the current mode's strategy; for the old scales (104/106) that also cancels the
        // MeasureManager run their single measurement goes through.
        scaleMeasureManager.stopMeasure();
    }

}
