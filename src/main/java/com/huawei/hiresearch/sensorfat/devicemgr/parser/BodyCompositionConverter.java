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
     * @param detailParams 源参数对象
     * @return BodyComposition 对象
     */
    public static BodyComposition toBodyComposition(a detailParams) {
        BodyComposition bodyComposition = new BodyComposition();
        bodyComposition.setBodyWater(detailParams.b()); // 体水分
        bodyComposition.setWaterRate(detailParams.c()); // 水分率
        bodyComposition.setNonFatContent(detailParams.d()); // 非脂肪物质
        bodyComposition.setMuscleContent(detailParams.e()); // 肌肉含量
        bodyComposition.setInorganicSalt(detailParams.f()); // 无机盐
        bodyComposition.setProtein(detailParams.g()); // 蛋白质
        bodyComposition.setFatRate(detailParams.h()); // 脂肪率
        bodyComposition.setBMI(detailParams.i()); // BMI
        bodyComposition.setBasalMetabolicRate(detailParams.y()); // 基础代谢
        bodyComposition.setBoneStrengthIndex(detailParams.C()); // 骨强度指数
        return bodyComposition;
    }

    /** 将简化模式的身体成分参数转换为 BodyComposition（不含骨强度指数）。 */
    public static BodyComposition toSimpleBodyComposition(a p) {
        BodyComposition bodyComposition = new BodyComposition();
        bodyComposition.setBodyWater(p.O()); // 体水分
        bodyComposition.setWaterRate(p.P()); // 水分率
        bodyComposition.setNonFatContent(p.M()); // 非脂肪物质
        bodyComposition.setMuscleContent(p.N()); // 肌肉含量
        bodyComposition.setInorganicSalt(p.Q()); // 无机盐
        bodyComposition.setProtein(p.R()); // 蛋白质
        bodyComposition.setFatRate(p.S()); // 脂肪率
        bodyComposition.setBMI(p.i()); // BMI
        bodyComposition.setBasalMetabolicRate(p.T()); // 基础代谢
        return bodyComposition;
    }

    /**
     * 将肌肉参数转换为 MuscleDetailComposition。
     *
     * @param detailParams 源参数对象
     * @return MuscleDetailComposition 对象
     */
    public static MuscleDetailComposition toMuscleDetail(a detailParams) {
        MuscleDetailComposition muscleDetail = new MuscleDetailComposition();
        muscleDetail.setRightLegMuscle(detailParams.j()); // 右腿肌肉
        muscleDetail.setLeftLegMuscle(detailParams.k()); // 左腿肌肉
        muscleDetail.setLeftArmMuscle(detailParams.m()); // 左手臂肌肉
        muscleDetail.setRightArmMuscle(detailParams.l()); // 右手臂肌肉
        muscleDetail.setTruckMuscle(detailParams.n()); // 躯干肌肉
        muscleDetail.setSkeletalMuscle(detailParams.B()); // 骨骼肌
        muscleDetail.setLimbsSkeletalMuscleIndex(detailParams.D()); // 四肢骨骼肌指数
        return muscleDetail;
    }

    /** 将简化模式的肌肉参数转换为 MuscleDetailComposition（仅含骨骼肌）。 */
    public static MuscleDetailComposition toSimpleMuscleDetail(a p) {
        MuscleDetailComposition muscleDetail = new MuscleDetailComposition();
        muscleDetail.setSkeletalMuscle(p.Y()); // 骨骼肌
        return muscleDetail;
    }

    /**
     * 将脂肪参数转换为 FatDetailComposition。
     *
     * @param detailParams 源参数对象
     * @return FatDetailComposition 对象
     */
    public static FatDetailComposition toFatDetail(a detailParams) {
        FatDetailComposition fatDetail = new FatDetailComposition();
        fatDetail.setRightLegFat(detailParams.o()); // 右腿脂肪
        fatDetail.setLeftLegFat(detailParams.p()); // 左腿脂肪
        fatDetail.setRightArmFat(detailParams.q()); // 右手臂脂肪
        fatDetail.setLeftArmFat(detailParams.r()); // 左手臂脂肪
        fatDetail.setTruckFat(detailParams.s()); // 躯干脂肪
        fatDetail.setRightLegFatRate(detailParams.t()); // 右腿脂肪率
        fatDetail.setLeftLegFatRate(detailParams.u()); // 左腿脂肪率
        fatDetail.setRightArmFatRate(detailParams.v()); // 右手臂脂肪率
        fatDetail.setLeftArmFatRate(detailParams.w()); // 左手臂脂肪率
        fatDetail.setTruckFatRate(detailParams.x()); // 躯干脂肪率
        fatDetail.setVisceraFat(detailParams.E()); // 内脏脂肪
        fatDetail.setVisceraFatLevel(detailParams.F()); // 内脏脂肪等级
        return fatDetail;
    }

    /** 将简化模式的脂肪参数转换为 FatDetailComposition（仅含内脏脂肪及等级）。 */
    public static FatDetailComposition toSimpleFatDetail(a p) {
        FatDetailComposition fatDetail = new FatDetailComposition();
        fatDetail.setVisceraFat(p.U()); // 内脏脂肪
        fatDetail.setVisceraFatLevel(p.V()); // 内脏脂肪等级
        return fatDetail;
    }

    /**
     * 将身体等级参数转换为 BodyLevel。
     *
     * @param levelParams 源参数对象
     * @return BodyLevel 对象
     */
    public static BodyLevel toBodyLevel(a levelParams) {
        BodyLevel bodyLevel = new BodyLevel();
        bodyLevel.setWaistHipRate(levelParams.z()); // 腰臀比
        bodyLevel.setWaistHeightRate(levelParams.A()); // 腰高比
        bodyLevel.setBodyScore(levelParams.G()); // 身体评分
        bodyLevel.setBodyAge(levelParams.H()); // 身体年龄
        bodyLevel.setBodyType(levelParams.I()); // 身体类型
        bodyLevel.setBodyShape(levelParams.J()); // 体型
        bodyLevel.setMuscleBalance(levelParams.K()); // 肌肉平衡
        bodyLevel.setFatBalance(levelParams.L()); // 脂肪平衡
        return bodyLevel;
    }

    /** 将简化模式的身体等级参数转换为 BodyLevel（仅含评分、身体年龄、身体类型）。 */
    public static BodyLevel toSimpleBodyLevel(a p) {
        BodyLevel bodyLevel = new BodyLevel();
        bodyLevel.setBodyScore(p.W()); // 身体评分
        bodyLevel.setBodyAge(p.X()); // 身体年龄
        bodyLevel.setBodyType(p.Z()); // 身体类型
        return bodyLevel;
    }

    /**
     * 将源身体成分参数填充到 BodyCompositionDetailData 中。
     *
     * @param data 目标详情数据对象
     * @param detailParams 源参数对象
     */
    public static void fillDetailData(BodyCompositionDetailData data, a detailParams) {
        data.setBodyComposition(toBodyComposition(detailParams));
        data.setMuscleDetail(toMuscleDetail(detailParams));
        data.setFatDetail(toFatDetail(detailParams));
        data.setBodyLevel(toBodyLevel(detailParams));
    }

    /** 将简化模式的身体成分参数填充到 BodyCompositionDetailData 中。 */
    public static void fillSimpleDetailData(BodyCompositionDetailData data, a detailParams) {
        data.setBodyComposition(toSimpleBodyComposition(detailParams));
        data.setMuscleDetail(toSimpleMuscleDetail(detailParams));
        data.setFatDetail(toSimpleFatDetail(detailParams));
        data.setBodyLevel(toSimpleBodyLevel(detailParams));
    }

    /**
     * 将源身体成分参数填充到 BodyCompositionMultiDetailData 中。
     *
     * @param data 目标多人详情数据对象
     * @param detailParams 源参数对象
     */
    public static void fillMultiDetailData(BodyCompositionMultiDetailData data, a detailParams) {
        data.setBodyComposition(toBodyComposition(detailParams));
        data.setMuscleDetail(toMuscleDetail(detailParams));
        data.setFatDetail(toFatDetail(detailParams));
        data.setBodyLevel(toBodyLevel(detailParams));
    }

    /** 将简化模式的身体成分参数填充到 BodyCompositionMultiDetailData 中。 */
    public static void fillSimpleMultiDetailData(
            BodyCompositionMultiDetailData data, a detailParams) {
        data.setBodyComposition(toSimpleBodyComposition(detailParams));
        data.setMuscleDetail(toSimpleMuscleDetail(detailParams));
        data.setFatDetail(toSimpleFatDetail(detailParams));
        data.setBodyLevel(toSimpleBodyLevel(detailParams));
    }

    /**
     * 将源身体成分参数填充到 BodyCompositionCalculationData 中。
     *
     * @param data 目标计算数据对象
     * @param detailParams 源参数对象
     */
    public static void fillCalculationData(BodyCompositionCalculationData data, a detailParams) {
        data.setBodyComposition(toBodyComposition(detailParams));
        data.setMuscleDetail(toMuscleDetail(detailParams));
        data.setFatDetail(toFatDetail(detailParams));
        data.setBodyLevel(toBodyLevel(detailParams));
    }

    /** 将简化模式的身体成分参数填充到 BodyCompositionCalculationData 中。 */
    public static void fillSimpleCalculationData(BodyCompositionCalculationData data, a p) {
        data.setBodyComposition(toSimpleBodyComposition(p));
        data.setMuscleDetail(toSimpleMuscleDetail(p));
        data.setFatDetail(toSimpleFatDetail(p));
        data.setBodyLevel(toSimpleBodyLevel(p));
    }
}
