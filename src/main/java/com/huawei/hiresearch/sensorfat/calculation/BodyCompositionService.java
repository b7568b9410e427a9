/*
 * Computes body composition with a fallback from eight electrodes to four. Each public method
 * checks its inputs and builds an `a` object with eight electrodes, then stores its int result as
 * checkFlag8. When that result is 0, BodyCompositionConverter fills the output. Otherwise a second
 * `a` object is built with four electrodes, its result is stored as checkFlag4, and the simpler
 * converter methods fill the output when that result is 0. Both `a` objects are kept in fields of
 * the singleton, so each call overwrites those left by the previous one. Failure is reported in
 * two ways: calculateSingleComposition sends code 0 even when both checks fail, while the
 * multi-frequency, double-frequency and phase methods send the non-zero four-electrode value as
 * the code with a null result. calculatePhaseComposition also writes a phase angle into the
 * caller's measurement before anything else happens.
 */
package com.huawei.hiresearch.sensorfat.calculation;

import com.huawei.algorithm.bodycomposition.a;
import com.huawei.hiresearch.sensorfat.callback.ResultCallback2;
import com.huawei.hiresearch.sensorfat.devicemgr.parser.BodyCompositionConverter;
import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionDetailData;
import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionDoubleDetailData;
import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionMultiDetailData;
import com.huawei.hiresearch.sensorfat.model.scale.FatMaintainImpedance;
import com.huawei.hiresearch.sensorfat.model.scale.FatMaintainPhaseImpedance;
import com.huawei.hiresearch.sensorfat.model.scale.FatMeasureData;
import com.huawei.hiresearch.sensorfat.model.scale.Impedance;
import com.huawei.hiresearch.sensorfat.model.scale.UserProfileInfo;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProCallback;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

/**
 * 算法处理单例
 * <p>
 *     用于计算身体成分和处理计算结果
 * </p>
 * 
 */
public class BodyCompositionService {
    /**
     * Lazily created shared instance; its two calculator fields are reused by every caller.
     */
    private static BodyCompositionService instance;

    /**
     * 八电极分析计算器
     */
    private a eightPoleCalculator;

    /**
     * 四电极分析计算器
     */
    private a fourPoleCalculator;

    /**
     * Private so the only instances come from getInstance.
     */
    private BodyCompositionService() {}

    /**
     * 获取单例
     *
     * @return BodyCompositionService
     */
    public static BodyCompositionService getInstance() {
        // Double-checked creation that locks on BodyCompositionCalculator.class, so it shares that
        // monitor with BodyCompositionCalculator.getInstance.
        if (instance == null) {
            synchronized (BodyCompositionCalculator.class) {
                if (instance == null) {
                    instance = new BodyCompositionService();
                }
            }
        }
        return instance;
    }

    /**
     * 计算单频的体成分
     * <p>
     *     通过用户信息和阻抗信息，计算单频的体成分内容
     * </p>
     *
     * @param userProfile 用户信息
     * @param measureData 阻抗信息
     * @param callback 回调信息
     */
    public void calculateSingleComposition(UserProfileInfo userProfile, FatMeasureData measureData,
        SensorProCallback<BodyCompositionDetailData> callback) {
        // Null input gives code 1 through onResponse when a callback exists; otherwise the call
        // returns silently.
        if (userProfile == null || measureData == null || callback == null) {
            if (callback != null) {
                callback.onResponse(1, null);
            }
            return;
        }

        // 设置回读内容
        BodyCompositionDetailData bodyCompositionDetailData = new BodyCompositionDetailData();
        // The measurement is attached up front so it is returned on every later path, including
        // when both checks fail.
        bodyCompositionDetailData.setMeasureData(measureData);

        // Single frequency: the six 250 kHz slots are 0.0f, and the object replaces whatever the
        // field held from the previous call.
        eightPoleCalculator = new a(userProfile.getHeight(), measureData.getWeight(),
            userProfile.getGender(), userProfile.getAge(), 8, 1, measureData.getImpedance().getLeftToRightHands(),
            measureData.getImpedance().getLeftHandToLeftLeg(), measureData.getImpedance().getLeftHandToRightLeg(),
            measureData.getImpedance().getRightHandToLeftLeg(), measureData.getImpedance().getRightHandToRightLeg(),
            measureData.getImpedance().getLeftToRightLegs(), 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
        int checkValue8 = eightPoleCalculator.a();
        bodyCompositionDetailData.setCheckFlag8(checkValue8);
        // A result of 0 stops here with the full eight-electrode data; the four-electrode object
        // is not built.
        if (checkValue8 == 0) {
            bodyCompositionDetailData.setElectrodeNumber(8);
            LogUtils.info("BodyCompositionCalService", "single cal data queryUnitComposition 8 pole");
            BodyCompositionConverter.fillDetailData(bodyCompositionDetailData, eightPoleCalculator);
            callback.onResponse(0, bodyCompositionDetailData);
            // The data is logged after the callback returns, so the log shows any changes the
            // callback made to it.
            LogUtils.info("BodyCompositionCalService", "cal data:" + bodyCompositionDetailData.toString());
            return;
        }

        LogUtils.info("BodyCompositionCalService", "HwFatAlgUtil8 check value = " + checkValue8);
        // Same profile and impedances as the eight-electrode attempt; only the electrode count
        // changes to 4.
        fourPoleCalculator = new a(userProfile.getHeight(),
            measureData.getWeight(), userProfile.getGender(), userProfile.getAge(), 4, 1,
            measureData.getImpedance().getLeftToRightHands(), measureData.getImpedance().getLeftHandToLeftLeg(),
            measureData.getImpedance().getLeftHandToRightLeg(), measureData.getImpedance().getRightHandToLeftLeg(),
            measureData.getImpedance().getRightHandToRightLeg(),
            measureData.getImpedance().getLeftToRightLegs(), 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
        int checkValue4 = fourPoleCalculator.a();
        bodyCompositionDetailData.setCheckFlag4(checkValue4);
        // The four-electrode path is filled through fillSimpleDetailData, and electrode number 4
        // marks which path produced the values.
        if (checkValue4 == 0) {
            bodyCompositionDetailData.setElectrodeNumber(4);
            LogUtils.info("BodyCompositionCalService", "single cal data queryUnitComposition 4 pole");
            //算法有效范围内，取值
            BodyCompositionConverter.fillSimpleDetailData(bodyCompositionDetailData,fourPoleCalculator);
            callback.onResponse(0, bodyCompositionDetailData);
            return;
        }
        LogUtils.info("BodyCompositionCalService", "HwFatAlgUtil4 check value = " + checkValue4);
        // When both checks fail, code 0 is still sent; the data holds the measurement and both
        // check flags but no computed values, so callers must read those flags.
        callback.onResponse(0, bodyCompositionDetailData);
    }

    /**
     * 多频数据分析
     * <p>
     *     通过用户信息和多频数据，获取详细的体成分数据内容
     * </p>
     *
     * @param userProfile 用户信息
     * @param measureData 多频数据
     * @param responseCallback 回调内容
     */
    public void calculateMultiComposition(UserProfileInfo userProfile,
        FatMaintainImpedance measureData, ResultCallback2<BodyCompositionMultiDetailData> responseCallback) {
        // Null input gives code 1 and a null result when a callback exists.
        if (userProfile == null || measureData == null || responseCallback == null) {
            if (responseCallback != null) {
                responseCallback.onResult(1, null);
            }
            return;
        }
        // Only the 50 kHz set is used here; when it is null, code 1 is returned just as for null
        // input.
        Impedance impedance50KHZ = measureData.getImpedance50KHZ();
        if(impedance50KHZ == null){
            responseCallback.onResult(1, null);
            return;

        }
        BodyCompositionMultiDetailData bodyCompositionMultiDetailData = new BodyCompositionMultiDetailData();
        bodyCompositionMultiDetailData.setMeasureData(measureData);
        // Frequency 1 with zeros in the 250 kHz slots, even though measureData may also carry a
        // 250 kHz set.
        eightPoleCalculator = new a(userProfile.getHeight(), measureData.getWeight(),
            userProfile.getGender(), userProfile.getAge(), 8, 1,
            impedance50KHZ.getLeftToRightHands(), impedance50KHZ.getLeftHandToLeftLeg(),
            impedance50KHZ.getLeftHandToRightLeg(), impedance50KHZ.getRightHandToLeftLeg(),
            impedance50KHZ.getRightHandToRightLeg(), impedance50KHZ.getLeftToRightLegs(), 0.0f,
            0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
        int checkValue8 = eightPoleCalculator.a();
        bodyCompositionMultiDetailData.setCheckFlag8(checkValue8);
        // Eight-electrode success fills the result through fillMultiDetailData and returns code 0.
        if (checkValue8 == 0) {
            bodyCompositionMultiDetailData.setElectrodeNumber(8);
            BodyCompositionConverter.fillMultiDetailData(bodyCompositionMultiDetailData,eightPoleCalculator);
            responseCallback.onResult(0, bodyCompositionMultiDetailData);
            return;
        }

        // Fallback with the same 50 kHz values and four electrodes.
        fourPoleCalculator = new a(userProfile.getHeight(), measureData.getWeight(),
            userProfile.getGender(), userProfile.getAge(), 4, 1,
            impedance50KHZ.getLeftToRightHands(), impedance50KHZ.getLeftHandToLeftLeg(),
            impedance50KHZ.getLeftHandToRightLeg(), impedance50KHZ.getRightHandToLeftLeg(),
            impedance50KHZ.getRightHandToRightLeg(),
            impedance50KHZ.getLeftToRightLegs(), 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
        int checkValue4 = fourPoleCalculator.a();
        bodyCompositionMultiDetailData.setCheckFlag4(checkValue4);
        // Four-electrode success fills the result through fillSimpleMultiDetailData.
        if (checkValue4 == 0) {
            bodyCompositionMultiDetailData.setElectrodeNumber(4);
            //算法有效范围内，取值
            BodyCompositionConverter.fillSimpleMultiDetailData(bodyCompositionMultiDetailData,fourPoleCalculator);
            responseCallback.onResult(0, bodyCompositionMultiDetailData);
            return;
        }
        // Both failed: the four-electrode result itself becomes the code, and with the result null
        // neither stored check flag reaches the caller.
        responseCallback.onResult(checkValue4, null);
    }

    /**
     * 双频数据分析
     * <p>
     *     通过用户信息和双频数据，计算双频的数据内容
     * </p>
     *
     * @param userProfile 用户信息
     * @param measureData 双频数据
     * @param callback 回调接口
     */
    public void calculateDoubleFrequencyComposition(UserProfileInfo userProfile,
        FatMaintainImpedance measureData, ResultCallback2<BodyCompositionMultiDetailData> callback) {
        LogUtils.info("BodyCompositionCalService", "start cal double frequency composition");
        // Null input gives code 1 and a null result when a callback exists.
        if (userProfile == null || measureData == null || callback == null) {
            if (callback != null) {
                callback.onResult(1, null);
            }
            return;
        }
        // The frequency count 2 is recorded on the result before any calculation.
        BodyCompositionMultiDetailData multiDetailData = new BodyCompositionMultiDetailData();
        multiDetailData.setFrequency(2);
        multiDetailData.setMeasureData(measureData);

        // Neither set is null-checked; a null set throws a NullPointerException when its getters
        // run below.
        Impedance impedance50KHZ = measureData.getImpedance50KHZ();
        Impedance impedance250KHZ = measureData.getImpedance250KHZ();

        // Both frequencies feed the calculation: the six 50 kHz values, then the six 250 kHz
        // values in the same path order.
        eightPoleCalculator = new a(userProfile.getHeight(), measureData.getWeight(),
            userProfile.getGender(), userProfile.getAge(),  8,2,
            impedance50KHZ.getLeftToRightHands(), impedance50KHZ.getLeftHandToLeftLeg(),
            impedance50KHZ.getLeftHandToRightLeg(),impedance50KHZ.getRightHandToLeftLeg(),
            impedance50KHZ.getRightHandToRightLeg(),impedance50KHZ.getLeftToRightLegs(),
            impedance250KHZ.getLeftToRightHands(), impedance250KHZ.getLeftHandToLeftLeg(),
            impedance250KHZ.getLeftHandToRightLeg(), impedance250KHZ.getRightHandToLeftLeg(),
            impedance250KHZ.getRightHandToRightLeg(), impedance250KHZ.getLeftToRightLegs());
        int checkValue8 = eightPoleCalculator.a();
        multiDetailData.setCheckFlag8(checkValue8);
        if (checkValue8 == 0) {
            multiDetailData.setElectrodeNumber(8);
            // Instead of one fill call, four converter methods each build one part of the result
            // from the eight-electrode object.
            multiDetailData.setBodyComposition(BodyCompositionConverter.toBodyComposition(eightPoleCalculator));
            multiDetailData.setMuscleDetail(BodyCompositionConverter.toMuscleDetail(eightPoleCalculator));
            multiDetailData.setFatDetail(BodyCompositionConverter.toFatDetail(eightPoleCalculator));
            multiDetailData.setBodyLevel(BodyCompositionConverter.toBodyLevel(eightPoleCalculator));
            callback.onResult(0, multiDetailData);
            return;
        }

        // Fallback with identical impedances and four electrodes.
        fourPoleCalculator = new a(userProfile.getHeight(), measureData.getWeight(),
            userProfile.getGender(), userProfile.getAge(), 4,2,
            impedance50KHZ.getLeftToRightHands(), impedance50KHZ.getLeftHandToLeftLeg(),
            impedance50KHZ.getLeftHandToRightLeg(),impedance50KHZ.getRightHandToLeftLeg(),
            impedance50KHZ.getRightHandToRightLeg(),impedance50KHZ.getLeftToRightLegs(),
            impedance250KHZ.getLeftToRightHands(), impedance250KHZ.getLeftHandToLeftLeg(),
            impedance250KHZ.getLeftHandToRightLeg(), impedance250KHZ.getRightHandToLeftLeg(),
            impedance250KHZ.getRightHandToRightLeg(), impedance250KHZ.getLeftToRightLegs());
        int checkValue4 = fourPoleCalculator.a();
        multiDetailData.setCheckFlag4(checkValue4);
        if (checkValue4 == 0) {
            multiDetailData.setElectrodeNumber(4);
            // The four-electrode path uses the toSimple counterparts for every part.
            multiDetailData.setBodyComposition(BodyCompositionConverter.toSimpleBodyComposition(fourPoleCalculator));
            multiDetailData.setMuscleDetail(BodyCompositionConverter.toSimpleMuscleDetail(fourPoleCalculator));
            multiDetailData.setFatDetail(BodyCompositionConverter.toSimpleFatDetail(fourPoleCalculator));
            multiDetailData.setBodyLevel(BodyCompositionConverter.toSimpleBodyLevel(fourPoleCalculator));
            callback.onResult(0, multiDetailData);
            return;
        }
        // Both failed: the non-zero four-electrode result is sent as the code with a null result.
        callback.onResult(checkValue4, null);
    }

    /**
     * 多频数据分析
     * <p>
     *     通过用户信息和双频数据，计算双频的数据内容
     * </p>
     *
     * @param userProfile 用户信息
     * @param measureData 双频数据
     * @param responseCallback 回调接
     */
    public void calculatePhaseComposition(UserProfileInfo userProfile,
        FatMaintainPhaseImpedance measureData, ResultCallback2<BodyCompositionDoubleDetailData> responseCallback) {
        LogUtils.info("BodyCompositionCalService", "start cal double frequency composition");
        // The phase is worked out only with a profile and a non-zero Z34q, the divisor. If the
        // ratio Z32Mix/Z34q falls outside -1..1, Math.acos returns NaN and NaN is stored as the
        // phase. The phase is written into the caller's measureData before the inputs are checked
        // below.
        if(userProfile != null && measureData != null && 0.0f!=measureData.getZ34qImpedance()){
            // Only the numerator is cast, which makes the division run in double. Worked case:
            // with Z32Mix equal to Z34q = 500, acos(1) is 0, the arctangent term is about 0.0899,
            // and theta is about 0.1899 for gender 0 or 0.3899 for gender 1.
            double theta =  -Math.acos((double) measureData.getZ32MixImpedance()/measureData.getZ34qImpedance())
                + (Math.atan(measureData.getZ34qImpedance() * 3.1366655e-06) * 180.0 / Math.PI + 0.1 + (userProfile.getGender()*0.2));
            // The phase is written into the caller's object, which is later attached to the
            // result.
            measureData.setPhase(theta);
        }
        // This check runs after the phase step, so with a null callback the phase has still been
        // set before the method returns.
        if (userProfile == null || measureData == null || responseCallback == null) {
            if (responseCallback != null) {
                responseCallback.onResult(1, null);
            }
            return;
        }
        BodyCompositionDoubleDetailData doubleDetailData = new BodyCompositionDoubleDetailData();
        // The frequency count 2 and the measurement, now carrying its phase, go on the result
        // before the calculation.
        doubleDetailData.setFrequency(2);
        doubleDetailData.setMeasureData(measureData);

        // These sets are used without a null check; a null set throws a NullPointerException when
        // its getters are called.
        Impedance impedance50KHZ = measureData.getImpedance50KHZ();
        Impedance impedance250KHZ = measureData.getImpedance250KHZ();

        // Two-frequency, eight-electrode attempt with the same argument order as
        // calculateDoubleFrequencyComposition.
        eightPoleCalculator = new a(userProfile.getHeight(), measureData.getWeight(),
                userProfile.getGender(), userProfile.getAge(),  8,2,
                impedance50KHZ.getLeftToRightHands(), impedance50KHZ.getLeftHandToLeftLeg(),
                impedance50KHZ.getLeftHandToRightLeg(),impedance50KHZ.getRightHandToLeftLeg(),
                impedance50KHZ.getRightHandToRightLeg(),impedance50KHZ.getLeftToRightLegs(),
                impedance250KHZ.getLeftToRightHands(), impedance250KHZ.getLeftHandToLeftLeg(),
                impedance250KHZ.getLeftHandToRightLeg(), impedance250KHZ.getRightHandToLeftLeg(),
                impedance250KHZ.getRightHandToRightLeg(), impedance250KHZ.getLeftToRightLegs());
        int checkValue8 = eightPoleCalculator.a();
        doubleDetailData.setCheckFlag8(checkValue8);
        // Success assembles the result from four separate converter calls on the eight-electrode
        // object.
        if (checkValue8 == 0) {
            doubleDetailData.setElectrodeNumber(8);
            doubleDetailData.setBodyComposition(BodyCompositionConverter.toBodyComposition(eightPoleCalculator));
            doubleDetailData.setMuscleDetail(BodyCompositionConverter.toMuscleDetail(eightPoleCalculator));
            doubleDetailData.setFatDetail(BodyCompositionConverter.toFatDetail(eightPoleCalculator));
            doubleDetailData.setBodyLevel(BodyCompositionConverter.toBodyLevel(eightPoleCalculator));
            responseCallback.onResult(0, doubleDetailData);
            return;
        }

        // Fallback with the same impedances and four electrodes.
        fourPoleCalculator = new a(userProfile.getHeight(), measureData.getWeight(),
            userProfile.getGender(), userProfile.getAge(), 4,2,
            impedance50KHZ.getLeftToRightHands(), impedance50KHZ.getLeftHandToLeftLeg(),
            impedance50KHZ.getLeftHandToRightLeg(),impedance50KHZ.getRightHandToLeftLeg(),
            impedance50KHZ.getRightHandToRightLeg(),impedance50KHZ.getLeftToRightLegs(),
            impedance250KHZ.getLeftToRightHands(), impedance250KHZ.getLeftHandToLeftLeg(),
            impedance250KHZ.getLeftHandToRightLeg(), impedance250KHZ.getRightHandToLeftLeg(),
            impedance250KHZ.getRightHandToRightLeg(), impedance250KHZ.getLeftToRightLegs());
        int checkValue4 = fourPoleCalculator.a();
        doubleDetailData.setCheckFlag4(checkValue4);
        // Four-electrode success fills each part through the toSimple converter methods.
        if (checkValue4 == 0) {
            doubleDetailData.setElectrodeNumber(4);
            doubleDetailData.setBodyComposition(BodyCompositionConverter.toSimpleBodyComposition(fourPoleCalculator));
            doubleDetailData.setMuscleDetail(BodyCompositionConverter.toSimpleMuscleDetail(fourPoleCalculator));
            doubleDetailData.setFatDetail(BodyCompositionConverter.toSimpleFatDetail(fourPoleCalculator));
            doubleDetailData.setBodyLevel(BodyCompositionConverter.toSimpleBodyLevel(fourPoleCalculator));
            responseCallback.onResult(0, doubleDetailData);
            return;
        }
        // Both failed: the four-electrode result becomes the error code and no data object is
        // delivered.
        responseCallback.onResult(checkValue4, null);

    }

}
