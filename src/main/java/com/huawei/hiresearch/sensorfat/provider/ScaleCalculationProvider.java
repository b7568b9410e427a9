/*
 * Entry point for body-composition calculations: each method hands the user profile and the parsed
 * scale data to one of two singleton engines, which answer through the callback. The engines are
 * captured once when the provider is created, which getInstance does on first use.
 * calSingleFrequencyComposition passes the caller's callback unchanged, while every other method
 * first wraps it with CallbackManager. Inputs are either FatMeasureData, the type parseFatMeasure
 * returns, or FatMaintainImpedance, the type parseMultiImpedance returns.
 */
package com.huawei.hiresearch.sensorfat.provider;

import com.huawei.hiresearch.sensorfat.calculation.BodyCompositionCalculator;
import com.huawei.hiresearch.sensorfat.calculation.BodyCompositionService;
import com.huawei.hiresearch.sensorfat.legacy.crypto.CallbackManager;
import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionCalculationData;
import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionDetailData;
import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionMultiDetailData;
import com.huawei.hiresearch.sensorfat.model.scale.FatMaintainImpedance;
import com.huawei.hiresearch.sensorfat.model.scale.FatMeasureData;
import com.huawei.hiresearch.sensorfat.model.scale.UserProfileInfo;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProCallback;

/**
 * 核心计算组件类
 *
 */
public class ScaleCalculationProvider {
    /**
     * Null until the first getInstance call.
     */
    private static ScaleCalculationProvider mInstance;

    /**
     * Both engine references are fetched in the constructor and never reassigned, so the provider
     * keeps the engine instances that existed when it was created.
     */
    private BodyCompositionService compositionService;
    private BodyCompositionCalculator compositionCalculator;

    private ScaleCalculationProvider() {
        compositionService = BodyCompositionService.getInstance();
        compositionCalculator = BodyCompositionCalculator.getInstance();
    }

    /**
     * 获取实例
     *
     * @return ScaleCalculationProvider
     */
    public static ScaleCalculationProvider getInstance() {
        // Fast path without locking once the instance exists.
        if (null == mInstance) {
            synchronized (ScaleCalculationProvider.class) {
                // Re-checked under the class lock so that two threads which both saw null build
                // only one provider.
                if (null == mInstance) {
                    mInstance = new ScaleCalculationProvider();
                }
            }
        }
        return mInstance;
    }

    /**
     * 单频组成
     *
     * @param profile  UserProfileInfo
     * @param data     FatMeasureData
     * @param callback SensorProCallback<BodyCompositionDetailData>
     */
    public void calSingleFrequencyComposition(final UserProfileInfo profile,
                                              final FatMeasureData data,
                                              SensorProCallback<BodyCompositionDetailData> callback) {
        // The only method here whose callback reaches its engine without the CallbackManager
        // wrapper.
        compositionService.calculateSingleComposition(profile, data, callback);
    }

    /**
     * 多频组成
     *
     * @param profile  UserProfileInfo
     * @param info     FatMaintainImpedance
     * @param callback SensorProCallback<BodyCompositionMultiDetailData>
     */
    public void calMultiComposition(final UserProfileInfo profile, final FatMaintainImpedance info,
                                    SensorProCallback<BodyCompositionMultiDetailData> callback) {
        // Multi-frequency data goes to compositionService, while the pole-specific variants below go to
        // compositionCalculator.
        compositionService.calculateDoubleFrequencyComposition(profile, info, CallbackManager.getInstance().wrapCallback(callback));
    }

    /**
     * 单频八极组成
     *
     * @param profile  UserProfileInfo
     * @param info     FatMeasureData
     * @param callback SensorProCallback<BodyCompositionCalculationData>
     */
    public void calSingleEightComposition(UserProfileInfo profile, FatMeasureData info,
                                          SensorProCallback<BodyCompositionCalculationData> callback) {
        // Eight-pole query on a single measurement; the four-pole method below takes the same
        // inputs and differs only in the calculator method it calls.
        compositionCalculator.queryEightPoleComposition(profile, info, CallbackManager.getInstance().wrapCallback(callback));
    }

    /**
     * 单频四极组成
     *
     * @param profile  UserProfileInfo
     * @param info     FatMeasureData
     * @param callback SensorProCallback<BodyCompositionCalculationData>
     */
    public void calSingleFourComposition(UserProfileInfo profile, FatMeasureData info,
                                         SensorProCallback<BodyCompositionCalculationData> callback) {
        compositionCalculator.queryFourPoleComposition(profile, info, CallbackManager.getInstance().wrapCallback(callback));
    }

    /**
     * 多频八极组成
     *
     * @param profile  UserProfileInfo
     * @param info     FatMaintainImpedance
     * @param callback SensorProCallback<BodyCompositionCalculationData>
     */
    public void calMultiDoubleEightComposition(UserProfileInfo profile, FatMaintainImpedance info,
                                               SensorProCallback<BodyCompositionCalculationData> callback) {
        // The four FatMaintainImpedance methods differ only in the calculator query: eight- or
        // four-pole, each in a Double and an Impedance form.
        compositionCalculator.queryEightPoleDoubleComposition(profile, info, CallbackManager.getInstance().wrapCallback(callback));
    }


    /**
     * 单频阻抗八极
     *
     * @param profile  UserProfileInfo
     * @param info     FatMaintainImpedance
     * @param callback SensorProCallback<BodyCompositionCalculationData>
     */
    public void calMultiSingleEightComposition(UserProfileInfo profile, FatMaintainImpedance info,
                                               SensorProCallback<BodyCompositionCalculationData> callback) {
        // Same inputs as calMultiDoubleEightComposition, sent to the Impedance form of the
        // eight-pole query.
        compositionCalculator.queryEightPoleImpedanceComposition(profile, info,
                CallbackManager.getInstance().wrapCallback(callback));
    }

    /**
     * 多频四极
     *
     * @param profile  UserProfileInfo
     * @param info     FatMaintainImpedance
     * @param callback SensorProCallback<BodyCompositionCalculationData>
     */
    public void calMultiDoubleFourComposition(UserProfileInfo profile, FatMaintainImpedance info,
                                              SensorProCallback<BodyCompositionCalculationData> callback) {
        // Four-pole counterpart of calMultiDoubleEightComposition.
        compositionCalculator.queryFourPoleDoubleComposition(profile, info,
                CallbackManager.getInstance().wrapCallback(callback));
    }

    /**
     * 单频阻抗四极
     *
     * @param profile  UserProfileInfo
     * @param info     FatMaintainImpedance
     * @param callback SensorProCallback<BodyCompositionCalculationData>
     */
    public void calMultiSingleFourComposition(UserProfileInfo profile, FatMaintainImpedance info,
                                              SensorProCallback<BodyCompositionCalculationData> callback) {
        // Four-pole counterpart of calMultiSingleEightComposition.
        compositionCalculator.queryFourPoleImpedanceComposition(profile, info,
                CallbackManager.getInstance().wrapCallback(callback));
    }

}
