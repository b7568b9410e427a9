/*
 * Copies results held by an algorithm object of type a into the composition models. Each to*
 * method creates a new model and fills it from one set of getters. The full variants read one
 * group, the simple variants read a separate, smaller group, and fields a variant does not set
 * keep the model's defaults. The fill* methods assemble the same four parts (composition, muscle,
 * fat, level) into the three target types, so full and simple results differ only in which getters
 * feed them, not in how the target is built.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.parser;

import com.huawei.algorithm.bodycomposition.a;
import com.huawei.hiresearch.sensorfat.model.composition.BodyComposition;
import com.huawei.hiresearch.sensorfat.model.composition.BodyLevel;
import com.huawei.hiresearch.sensorfat.model.composition.FatDetailComposition;
import com.huawei.hiresearch.sensorfat.model.composition.MuscleDetailComposition;
import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionCalculationData;
import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionDetailData;
import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionMultiDetailData;

/** 将 a 身体成分参数转换为 BodyComposition 相关模型的工具类。 */
public class BodyCompositionConverter {

    /**
     * 将核心身体成分参数转换为 BodyComposition。
     *
     * @param algorithm 源参数对象
     * @return BodyComposition 对象
     */
    public static BodyComposition toBodyComposition(a algorithm) {
        // Full mode reads b() to i(), y() and C(); every other BodyComposition field stays at its
        // default.
        BodyComposition bodyComposition = new BodyComposition();
        bodyComposition.setBodyWater(algorithm.b()); // 体水分
        bodyComposition.setWaterRate(algorithm.c()); // 水分率
        bodyComposition.setNonFatContent(algorithm.d()); // 非脂肪物质
        bodyComposition.setMuscleContent(algorithm.e()); // 肌肉含量
        bodyComposition.setInorganicSalt(algorithm.f()); // 无机盐
        bodyComposition.setProtein(algorithm.g()); // 蛋白质
        bodyComposition.setFatRate(algorithm.h()); // 脂肪率
        bodyComposition.setBMI(algorithm.i()); // BMI
        bodyComposition.setBasalMetabolicRate(algorithm.y()); // 基础代谢
        // Bone strength index is set only in full mode; toSimpleBodyComposition leaves it unset.
        bodyComposition.setBoneStrengthIndex(algorithm.C()); // 骨强度指数
        return bodyComposition;
    }

    /** 将简化模式的身体成分参数转换为 BodyComposition（不含骨强度指数）。 */
    public static BodyComposition toSimpleBodyComposition(a algorithm) {
        // Simple mode uses its own getters O() to T() for the same fields as full mode, so the two
        // modes never mix values except BMI.
        BodyComposition bodyComposition = new BodyComposition();
        bodyComposition.setBodyWater(algorithm.O()); // 体水分
        bodyComposition.setWaterRate(algorithm.P()); // 水分率
        bodyComposition.setNonFatContent(algorithm.M()); // 非脂肪物质
        bodyComposition.setMuscleContent(algorithm.N()); // 肌肉含量
        bodyComposition.setInorganicSalt(algorithm.Q()); // 无机盐
        bodyComposition.setProtein(algorithm.R()); // 蛋白质
        bodyComposition.setFatRate(algorithm.S()); // 脂肪率
        // BMI comes from i() in both modes, the one getter the full and simple variants share.
        bodyComposition.setBMI(algorithm.i()); // BMI
        bodyComposition.setBasalMetabolicRate(algorithm.T()); // 基础代谢
        return bodyComposition;
    }

    /**
     * 将肌肉参数转换为 MuscleDetailComposition。
     *
     * @param algorithm 源参数对象
     * @return MuscleDetailComposition 对象
     */
    public static MuscleDetailComposition toMuscleDetail(a algorithm) {
        // Reads per-limb and trunk muscle plus skeletal muscle and its limb index; left arm takes
        // m() and right arm takes l().
        MuscleDetailComposition muscleDetail = new MuscleDetailComposition();
        muscleDetail.setRightLegMuscle(algorithm.j()); // 右腿肌肉
        muscleDetail.setLeftLegMuscle(algorithm.k()); // 左腿肌肉
        muscleDetail.setLeftArmMuscle(algorithm.m()); // 左手臂肌肉
        muscleDetail.setRightArmMuscle(algorithm.l()); // 右手臂肌肉
        muscleDetail.setTruckMuscle(algorithm.n()); // 躯干肌肉
        muscleDetail.setSkeletalMuscle(algorithm.B()); // 骨骼肌
        muscleDetail.setLimbsSkeletalMuscleIndex(algorithm.D()); // 四肢骨骼肌指数
        return muscleDetail;
    }

    /** 将简化模式的肌肉参数转换为 MuscleDetailComposition（仅含骨骼肌）。 */
    public static MuscleDetailComposition toSimpleMuscleDetail(a algorithm) {
        MuscleDetailComposition muscleDetail = new MuscleDetailComposition();
        // Simple mode fills only skeletal muscle, from Y() rather than the full-mode B(); all
        // per-limb values stay unset.
        muscleDetail.setSkeletalMuscle(algorithm.Y()); // 骨骼肌
        return muscleDetail;
    }

    /**
     * 将脂肪参数转换为 FatDetailComposition。
     *
     * @param algorithm 源参数对象
     * @return FatDetailComposition 对象
     */
    public static FatDetailComposition toFatDetail(a algorithm) {
        FatDetailComposition fatDetail = new FatDetailComposition();
        // Fills five fat masses from o() to s() and their matching rates from t() to x(), each
        // group in the order right leg, left leg, right arm, left arm, trunk, then the visceral
        // values.
        fatDetail.setRightLegFat(algorithm.o()); // 右腿脂肪
        fatDetail.setLeftLegFat(algorithm.p()); // 左腿脂肪
        fatDetail.setRightArmFat(algorithm.q()); // 右手臂脂肪
        fatDetail.setLeftArmFat(algorithm.r()); // 左手臂脂肪
        fatDetail.setTruckFat(algorithm.s()); // 躯干脂肪
        fatDetail.setRightLegFatRate(algorithm.t()); // 右腿脂肪率
        fatDetail.setLeftLegFatRate(algorithm.u()); // 左腿脂肪率
        fatDetail.setRightArmFatRate(algorithm.v()); // 右手臂脂肪率
        fatDetail.setLeftArmFatRate(algorithm.w()); // 左手臂脂肪率
        fatDetail.setTruckFatRate(algorithm.x()); // 躯干脂肪率
        fatDetail.setVisceraFat(algorithm.E()); // 内脏脂肪
        fatDetail.setVisceraFatLevel(algorithm.F()); // 内脏脂肪等级
        return fatDetail;
    }

    /** 将简化模式的脂肪参数转换为 FatDetailComposition（仅含内脏脂肪及等级）。 */
    public static FatDetailComposition toSimpleFatDetail(a algorithm) {
        FatDetailComposition fatDetail = new FatDetailComposition();
        // Only visceral fat and its level are filled, from U() and V() instead of E() and F().
        fatDetail.setVisceraFat(algorithm.U()); // 内脏脂肪
        fatDetail.setVisceraFatLevel(algorithm.V()); // 内脏脂肪等级
        return fatDetail;
    }

    /**
     * 将身体等级参数转换为 BodyLevel。
     *
     * @param algorithm 源参数对象
     * @return BodyLevel 对象
     */
    public static BodyLevel toBodyLevel(a algorithm) {
        BodyLevel bodyLevel = new BodyLevel();
        // Full level data includes the waist ratios and balance values that the simple variant
        // omits.
        bodyLevel.setWaistHipRate(algorithm.z()); // 腰臀比
        bodyLevel.setWaistHeightRate(algorithm.A()); // 腰高比
        bodyLevel.setBodyScore(algorithm.G()); // 身体评分
        bodyLevel.setBodyAge(algorithm.H()); // 身体年龄
        bodyLevel.setBodyType(algorithm.I()); // 身体类型
        bodyLevel.setBodyShape(algorithm.J()); // 体型
        bodyLevel.setMuscleBalance(algorithm.K()); // 肌肉平衡
        bodyLevel.setFatBalance(algorithm.L()); // 脂肪平衡
        return bodyLevel;
    }

    /** 将简化模式的身体等级参数转换为 BodyLevel（仅含评分、身体年龄、身体类型）。 */
    public static BodyLevel toSimpleBodyLevel(a algorithm) {
        BodyLevel bodyLevel = new BodyLevel();
        // Score, body age and body type come from W(), X() and Z(), replacing G(), H() and I() of
        // full mode; shape and balances stay unset.
        bodyLevel.setBodyScore(algorithm.W()); // 身体评分
        bodyLevel.setBodyAge(algorithm.X()); // 身体年龄
        bodyLevel.setBodyType(algorithm.Z()); // 身体类型
        return bodyLevel;
    }

    /**
     * 将源身体成分参数填充到 BodyCompositionDetailData 中。
     *
     * @param data 目标详情数据对象
     * @param algorithm 源参数对象
     */
    public static void fillDetailData(BodyCompositionDetailData data, a algorithm) {
        // Every call builds four new model objects and overwrites all four parts of data, so
        // nothing from a previous fill survives.
        data.setBodyComposition(toBodyComposition(algorithm));
        data.setMuscleDetail(toMuscleDetail(algorithm));
        data.setFatDetail(toFatDetail(algorithm));
        data.setBodyLevel(toBodyLevel(algorithm));
    }

    /** 将简化模式的身体成分参数填充到 BodyCompositionDetailData 中。 */
    public static void fillSimpleDetailData(BodyCompositionDetailData data, a algorithm) {
        // Same four setters as fillDetailData, fed by the simple converters, so parts missing from
        // simple mode are present but hold default values.
        data.setBodyComposition(toSimpleBodyComposition(algorithm));
        data.setMuscleDetail(toSimpleMuscleDetail(algorithm));
        data.setFatDetail(toSimpleFatDetail(algorithm));
        data.setBodyLevel(toSimpleBodyLevel(algorithm));
    }

    /**
     * 将源身体成分参数填充到 BodyCompositionMultiDetailData 中。
     *
     * @param data 目标多人详情数据对象
     * @param algorithm 源参数对象
     */
    public static void fillMultiDetailData(BodyCompositionMultiDetailData data, a algorithm) {
        // Identical assembly to fillDetailData for the multi-user detail type.
        data.setBodyComposition(toBodyComposition(algorithm));
        data.setMuscleDetail(toMuscleDetail(algorithm));
        data.setFatDetail(toFatDetail(algorithm));
        data.setBodyLevel(toBodyLevel(algorithm));
    }

    /** 将简化模式的身体成分参数填充到 BodyCompositionMultiDetailData 中。 */
    public static void fillSimpleMultiDetailData(
            BodyCompositionMultiDetailData data, a algorithm) {
        // Simple-mode counterpart for the multi-user type; the unset fields of each part keep
        // their defaults.
        data.setBodyComposition(toSimpleBodyComposition(algorithm));
        data.setMuscleDetail(toSimpleMuscleDetail(algorithm));
        data.setFatDetail(toSimpleFatDetail(algorithm));
        data.setBodyLevel(toSimpleBodyLevel(algorithm));
    }

    /**
     * 将源身体成分参数填充到 BodyCompositionCalculationData 中。
     *
     * @param data 目标计算数据对象
     * @param algorithm 源参数对象
     */
    public static void fillCalculationData(BodyCompositionCalculationData data, a algorithm) {
        // Identical assembly for the calculation type; data must not be null, as its setters are
        // called directly.
        data.setBodyComposition(toBodyComposition(algorithm));
        data.setMuscleDetail(toMuscleDetail(algorithm));
        data.setFatDetail(toFatDetail(algorithm));
        data.setBodyLevel(toBodyLevel(algorithm));
    }

    /** 将简化模式的身体成分参数填充到 BodyCompositionCalculationData 中。 */
    public static void fillSimpleCalculationData(BodyCompositionCalculationData data, a algorithm) {
        // Simple-mode counterpart for the calculation type.
        data.setBodyComposition(toSimpleBodyComposition(algorithm));
        data.setMuscleDetail(toSimpleMuscleDetail(algorithm));
        data.setFatDetail(toSimpleFatDetail(algorithm));
        data.setBodyLevel(toSimpleBodyLevel(algorithm));
    }
}
