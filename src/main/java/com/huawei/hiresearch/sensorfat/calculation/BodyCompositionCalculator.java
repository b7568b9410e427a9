/*
 * Computes body composition figures from a user profile and scale impedance readings, and delivers
 * each result through a ResultCallback2 instead of returning it. queryDetailComposition passes
 * weight, height, gender, age and the legs-to-legs impedance to the separately packaged
 * BodyCompositionCalculator class, then packs its outputs into a BodyCompositionDetailData tagged
 * with four electrodes. The six other public query methods each pick an electrode count (4 or 8)
 * and a frequency count (1 or 2). They forward to calculateComposition for a single-frequency
 * FatMeasureData, or to calculateImpedanceComposition for a FatMaintainImpedance that carries both
 * 50 kHz and 250 kHz sets. Both helpers build an `a` object on each call, store its int result as
 * the check flag, and only have BodyCompositionConverter fill values when that result is 0. Code 1
 * with a null result means missing input; every other path reports code 0, so callers must read
 * the check flag to know whether values were filled.
 */
package com.huawei.hiresearch.sensorfat.calculation;

import com.huawei.algorithm.bodycomposition.a;
import com.huawei.hiresearch.sensorfat.callback.ResultCallback2;
import com.huawei.hiresearch.sensorfat.devicemgr.parser.BodyCompositionConverter;
import com.huawei.hiresearch.sensorfat.model.composition.BodyComposition;
import com.huawei.hiresearch.sensorfat.model.composition.BodyLevel;
import com.huawei.hiresearch.sensorfat.model.composition.FatDetailComposition;
import com.huawei.hiresearch.sensorfat.model.composition.MuscleDetailComposition;
import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionCalculationData;
import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionDetailData;
import com.huawei.hiresearch.sensorfat.model.scale.FatMaintainImpedance;
import com.huawei.hiresearch.sensorfat.model.scale.FatMeasureData;
import com.huawei.hiresearch.sensorfat.model.scale.Impedance;
import com.huawei.hiresearch.sensorfat.model.scale.UserProfileInfo;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

/**
 * 描述：分析算法计算工具
 * 
 */
public class BodyCompositionCalculator {
    /**
     * Lazily created shared instance; the class keeps no other state, so every calculation depends
     * only on its arguments.
     */
    private static BodyCompositionCalculator instance;

    private BodyCompositionCalculator() {
    }

    /**
     * 获取单例
     *
     * @return BodyCompositionCalculator
     */
    public static BodyCompositionCalculator getInstance() {
        // Double-checked creation: the outer test skips locking once the instance exists, and the
        // inner test stops two threads that both saw null from each constructing one.
        if (instance == null) {
            synchronized (BodyCompositionCalculator.class) {
                if (instance == null) {
                    instance = new BodyCompositionCalculator();
                }
            }
        }
        return instance;
    }

    /**
     * 计算详细的身体成分内容
     * <p>
     *     计算四电极测量的体成分详细数据
     * </p>
     * 
     * @param userProfile 用户信息
     * @param measureData 测量数据
     * @param responseCallback 回调类
     */
    public void queryDetailComposition(UserProfileInfo userProfile, FatMeasureData measureData,
        ResultCallback2<BodyCompositionDetailData> responseCallback) {
        // When any argument is null, code 1 and a null result go to the callback if there is one;
        // with no callback the call just returns.
        if (userProfile == null || measureData == null || responseCallback == null) {
            if (responseCallback != null) {
                responseCallback.onResult(1, null);
            }
            return;
        }

        // 设置回读内容
        BodyCompositionDetailData bodyCompositionDetailData = new BodyCompositionDetailData();
        // The raw measurement is attached first so the caller gets the inputs back beside the
        // computed figures.
        bodyCompositionDetailData.setMeasureData(measureData);

        // A new calculator is built on every call and kept local to it, so concurrent calls do not
        // share one.
        com.solbevio.bodymetrics.BodyCompositionCalculator solbevioCalculator =
            new com.solbevio.bodymetrics.BodyCompositionCalculator();
        // Only the legs-to-legs impedance reaches this calculator, narrowed to int, and gender is
        // cast to byte, which keeps only its low 8 bits.
        solbevioCalculator.setParameters(measureData.getWeight(), userProfile.getHeight(),
            (byte) userProfile.getGender(), userProfile.getAge(),
            (int) measureData.getImpedance().getLeftToRightLegs());

        float fatRate = solbevioCalculator.getTotalFatRate();
        float basalMetabolism = solbevioCalculator.getBasalMetabolicRate();
        float visceralFatGrade = solbevioCalculator.getVisceralFatRate();
        float muscleMass = solbevioCalculator.getSkeletalMuscle();

        float muscleAndBoneWeight = solbevioCalculator.getMuscleWeight();
        // The cast to int drops any fractional part toward zero, so a body age of 31.9 is reported
        // as 31.
        int bodyAgeValue = (int) solbevioCalculator.getBodyAge();

        float protein = solbevioCalculator.getProteinMass();
        int healthGradeValue = solbevioCalculator.getHealthScore();

        // Outputs map to fields as follows: getMuscleWeight is passed to setBoneContent, and
        // getSkeletalMuscle is passed to setMuscleContent.
        BodyComposition bodyComposition = new BodyComposition();
        bodyComposition.setBasalMetabolicRate(basalMetabolism);
        bodyComposition.setFatRate(fatRate);
        bodyComposition.setProtein(protein);
        bodyComposition.setBoneContent(muscleAndBoneWeight);
        bodyComposition.setMuscleContent(muscleMass);

        MuscleDetailComposition muscleDetailComposition = new MuscleDetailComposition();

        FatDetailComposition fatDetailComposition = new FatDetailComposition();
        fatDetailComposition.setVisceraFat(visceralFatGrade);

        BodyLevel bodyLevel = new BodyLevel();
        bodyLevel.setBodyScore(healthGradeValue);
        bodyLevel.setBodyAge(bodyAgeValue);

        bodyCompositionDetailData.setBodyComposition(bodyComposition);
        bodyCompositionDetailData.setBodyLevel(bodyLevel);
        bodyCompositionDetailData.setFatDetail(fatDetailComposition);
        bodyCompositionDetailData.setMuscleDetail(muscleDetailComposition);
        // The electrode number is fixed at 4 whatever the input holds, and code 0 follows with no
        // range check on the calculator's outputs.
        bodyCompositionDetailData.setElectrodeNumber(4);
        responseCallback.onResult(0, bodyCompositionDetailData);
    }

    /**
     * 八电极阻抗单频计算
     * <p>
     *     通过用户信息和阻抗信息，计算8电极50KHZ下阻抗的体成分数据
     * </p>
     * 
     * @param userProfileInfo 用户信息
     * @param measureData 阻抗测量数据
     * @param responseCallback 回调接口
     */
    public void queryEightPoleComposition(UserProfileInfo userProfileInfo, FatMeasureData measureData,
        ResultCallback2<BodyCompositionCalculationData> responseCallback) {
        // Eight electrodes at one frequency; only the single impedance set in FatMeasureData is
        // used.
        calculateComposition(8, 1, userProfileInfo, measureData, responseCallback);
    }

    /**
     * 四电极阻抗单频计算
     * <p>
     *     通过用户信息和阻抗信息，计算4电极50KHZ下阻抗的体成分数据
     * </p>
     * @param userProfileInfo 用户信息
     * @param measureData 阻抗测量数据
     * @param responseCallback 回调接口
     */
    public void queryFourPoleComposition(UserProfileInfo userProfileInfo, FatMeasureData measureData,
        ResultCallback2<BodyCompositionCalculationData> responseCallback) {
        // Same path as the eight-electrode variant, but pole 4 sends the result through
        // fillSimpleCalculationData.
        calculateComposition(4, 1, userProfileInfo, measureData, responseCallback);
    }

    /**
     * 八电极双频计算体成分结果
     * <p>
     *     通过用户信息和阻抗信息，计算8电极双频下阻抗的体成分数据
     * </p>
     * @param userProfileInfo 用户信息
     * @param measureData 阻抗测量数据
     * @param responseCallback 回调接口
     */
    public void queryEightPoleDoubleComposition(UserProfileInfo userProfileInfo, FatMaintainImpedance measureData,
        ResultCallback2<BodyCompositionCalculationData> responseCallback) {
        // Eight electrodes, two frequencies: both the 50 kHz and 250 kHz sets of measureData feed
        // the calculation.
        calculateImpedanceComposition(8, 2, userProfileInfo, measureData, responseCallback);
    }

    /**
     * 八电极阻抗单频计算
     * <p>
     *     通过用户信息和阻抗信息，计算8电极50KHZ下阻抗的体成分数据
     * </p>
     * @param userProfileInfo 用户信息
     * @param measureData 阻抗测量数据
     * @param responseCallback 回调接口
     */
    public void queryEightPoleImpedanceComposition(UserProfileInfo userProfileInfo,
        FatMaintainImpedance measureData, ResultCallback2<BodyCompositionCalculationData> responseCallback) {
        // Frequency 1 here, yet calculateImpedanceComposition still reads and passes the 250 kHz
        // set, so that set must be present.
        calculateImpedanceComposition(8, 1, userProfileInfo, measureData, responseCallback);
    }

    /**
     * 四电极阻抗单频计算
     * <p>
     *     通过用户信息和阻抗信息，计算4电极50KHZ下阻抗的体成分数据
     * </p>
     * @param userProfileInfo 用户信息
     * @param measureData 阻抗测量数据
     * @param responseCallback 回调接口
     */
    public void queryFourPoleImpedanceComposition(UserProfileInfo userProfileInfo,
        FatMaintainImpedance measureData, ResultCallback2<BodyCompositionCalculationData> responseCallback) {
        // Four electrodes at one frequency from a FatMaintainImpedance; the 250 kHz set is still
        // read and must be non-null.
        calculateImpedanceComposition(4, 1, userProfileInfo, measureData, responseCallback);
    }

    /**
     * 四电极双频结果计算
     * <p>
     *     通过用户信息和阻抗信息，计算四电极双频下阻抗的体成分数据
     * </p>
     * @param userProfileInfo 用户信息
     * @param measureData 阻抗测量数据
     * @param responseCallback 回调接口
     */
    public void queryFourPoleDoubleComposition(UserProfileInfo userProfileInfo,
        FatMaintainImpedance measureData, ResultCallback2<BodyCompositionCalculationData> responseCallback) {
        // Four electrodes, two frequencies; the result is filled through the simple converter
        // because pole is not 8.
        calculateImpedanceComposition(4, 2, userProfileInfo, measureData, responseCallback);
    }

    /**
     * 根据体成分算法计算体成分值
     *
     * @param pole 阻抗电极
     * @param frequency 频段
     * @param userProfile 用户
     * @param measureData 测量数据
     * @param responseCallback 回调接口
     */
    private void calculateComposition(int pole, int frequency, UserProfileInfo userProfile,
        FatMeasureData measureData, ResultCallback2<BodyCompositionCalculationData> responseCallback) {
        // Null input yields code 1 and a null result when a callback exists; nothing else is
        // computed.
        if (userProfile == null || measureData == null || responseCallback == null) {
            if (responseCallback != null) {
                responseCallback.onResult(1, null);
            }
            return;
        }

        // 设置回读内容
        BodyCompositionCalculationData simpleBodyCompositionData = new BodyCompositionCalculationData();
        // Inputs are copied into the result before the check, so even a measurement that fails the
        // check returns the profile, weight, fat rate and impedance it was judged on.
        simpleBodyCompositionData.setAge(userProfile.getAge());
        simpleBodyCompositionData.setGender(userProfile.getGender());
        simpleBodyCompositionData.setHeight(userProfile.getHeight());
        simpleBodyCompositionData.setWeight(measureData.getWeight());
        simpleBodyCompositionData.setFatRate(measureData.getFat());
        simpleBodyCompositionData.setImpedance50kHz(measureData.getImpedance());
        // measureData.getTime() must be non-null; otherwise a NullPointerException is thrown here
        // and the callback is never called.
        simpleBodyCompositionData.setMeasureTime(measureData.getTime().getTimeStamp());
        simpleBodyCompositionData.setElectrode(pole);
        simpleBodyCompositionData.setFrequency(frequency);
        simpleBodyCompositionData.setImpedance50kHz(measureData.getImpedance());
        // Argument order is height, weight, gender, age, electrode count, frequency count, then
        // six impedances (hands, left hand to left leg, left hand to right leg, right hand to left
        // leg, right hand to right leg, legs); the last six slots are 0.0f because FatMeasureData
        // carries only one set.
        a algorithm = new a(userProfile.getHeight(), measureData.getWeight(),
            userProfile.getGender(), userProfile.getAge(), pole,frequency,
            measureData.getImpedance().getLeftToRightHands(),measureData.getImpedance().getLeftHandToLeftLeg(),
            measureData.getImpedance().getLeftHandToRightLeg(),measureData.getImpedance().getRightHandToLeftLeg(),
            measureData.getImpedance().getRightHandToRightLeg(),measureData.getImpedance().getLeftToRightLegs(),
            0.0f,0.0f,0.0f,0.0f,0.0f,0.0f);
        int checkValue = algorithm.a();
        // The int returned by algorithm.a() is kept on the result so callers can see why values
        // are missing.
        simpleBodyCompositionData.setCheckFlag(checkValue);
        LogUtils.info("BodyCompositionCalService", "[Scale]: HwFatAlgUtil8 check with pole=  " + pole + ",frequency = " +frequency + ",value = " + checkValue);
        // A non-zero result still reports code 0, with only the copied inputs and the flag set.
        if (checkValue != 0) {
            responseCallback.onResult(0, simpleBodyCompositionData);
            return;
        }
        //算法有效范围内，取值
        if (pole == 8) {
            BodyCompositionConverter.fillCalculationData(simpleBodyCompositionData, algorithm);
        } else {
            BodyCompositionConverter.fillSimpleCalculationData(simpleBodyCompositionData, algorithm);
        }
        responseCallback.onResult(0, simpleBodyCompositionData);
    }

    /**
     * 根据体成分算法计算分析数据
     *
     * @param pole 电极个数
     * @param frequency 频段
     * @param userProfile 用户信息
     * @param measureData 测量数据
     * @param responseCallback 回调接口
     */
    private void calculateImpedanceComposition(int pole, int frequency, UserProfileInfo userProfile,
        FatMaintainImpedance measureData, ResultCallback2<BodyCompositionCalculationData>responseCallback) {
        // Only the three arguments are null-checked; the two impedance sets are not.
        if (userProfile == null || measureData == null || responseCallback == null) {
            if (responseCallback != null) {
                responseCallback.onResult(1, null);
            }
            return;
        }

        // 设置回读内容
        BodyCompositionCalculationData simpleBodyCompositionData = new BodyCompositionCalculationData();
        // Unlike calculateComposition, no measure time is copied into the result here.
        simpleBodyCompositionData.setAge(userProfile.getAge());
        simpleBodyCompositionData.setGender(userProfile.getGender());
        simpleBodyCompositionData.setHeight(userProfile.getHeight());
        simpleBodyCompositionData.setWeight(measureData.getWeight());
        simpleBodyCompositionData.setFatRate(measureData.getFat());
        // A null 50 kHz or 250 kHz set throws a NullPointerException when the getters are called
        // below.
        Impedance impedance50k = measureData.getImpedance50KHZ();
        Impedance impedance250k = measureData.getImpedance250KHZ();
        simpleBodyCompositionData.setImpedance50kHz(impedance50k);
        simpleBodyCompositionData.setImpedance250kHz(impedance250k);
        simpleBodyCompositionData.setElectrode(pole);
        simpleBodyCompositionData.setFrequency(frequency);
        // Same argument order as in calculateComposition, with the six 250 kHz values filling the
        // last slots even when frequency is 1.
        a algorithm = new a(userProfile.getHeight(), measureData.getWeight(),
            userProfile.getGender(), userProfile.getAge(), pole,frequency,
            impedance50k.getLeftToRightHands(),impedance50k.getLeftHandToLeftLeg(),
            impedance50k.getLeftHandToRightLeg(),impedance50k.getRightHandToLeftLeg(),
            impedance50k.getRightHandToRightLeg(),impedance50k.getLeftToRightLegs(),
            impedance250k.getLeftToRightHands(),impedance250k.getLeftHandToLeftLeg(),
            impedance250k.getLeftHandToRightLeg(),impedance250k.getRightHandToLeftLeg(),
            impedance250k.getRightHandToRightLeg(),impedance250k.getLeftToRightLegs());
        int checkValue = algorithm.a();
        simpleBodyCompositionData.setCheckFlag(checkValue);
        LogUtils.info("BodyCompositionCalService", "[Scale]: HwFatAlgUtil8 check with pole=  " + pole + ",frequency = " +frequency + ",value = " + checkValue);
        // On a non-zero result, code 0 is sent with inputs and the flag only, matching
        // calculateComposition.
        if (checkValue != 0) {
            responseCallback.onResult(0, simpleBodyCompositionData);
            return;
        }
        //算法有效范围内，取值
        if (pole == 8) {
            // Eight electrodes use fillCalculationData; every other pole uses
            // fillSimpleCalculationData.
            BodyCompositionConverter.fillCalculationData(simpleBodyCompositionData, algorithm);
        } else {
            BodyCompositionConverter.fillSimpleCalculationData(simpleBodyCompositionData, algorithm);
        }
        responseCallback.onResult(0, simpleBodyCompositionData);
    }

}
