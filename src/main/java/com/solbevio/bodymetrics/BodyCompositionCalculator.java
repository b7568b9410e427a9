/*
 * Computes body-composition figures from one set of measurements by passing them to
 * CSAlgorithmUtils. Callers first store weight, height, gender, age and impedance with
 * setParameters; each getter then creates a new CSAlgorithmUtils and gives it those values plus
 * the year captured at construction. Every getter checks the authorized flag before computing, and
 * @SneakyThrows lets checked exceptions escape without a throws clause. getBodyAge also clamps its
 * result to within ten years of the stated age.
 */
package com.solbevio.bodymetrics;

import com.solbevio.health.CSAlgorithmUtils;

import java.util.Calendar;

import lombok.SneakyThrows;

/**
 * 基于 CSAlgorithmUtils 的体成分计算
 */
public class BodyCompositionCalculator {

    private float weight;

    private float height;
    private byte gender;
    private int age ;

    /**
     * Kept as a float but cast to int before every algorithm call, so 500.9 is passed as 500.
     */
    private float impedance ;

    private boolean authorized = true;

    /**
     * Read once in the constructor, so an instance kept past New Year keeps passing the earlier
     * year.
     */
    private int currentYear;

    public BodyCompositionCalculator(){
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
    }


    /**
     * Until this is called every field holds its default 0; each call overwrites all five values.
     */
    public void setParameters(float weight, float height, byte gender, int age,float impedance) {
        this.weight = weight;
        this.height = height;
        this.gender = gender;
        this.age = age;
        this.impedance = impedance;
    }


    @SneakyThrows
    public float getTotalFatRate() {
        if (authorized) {
            return new CSAlgorithmUtils().getTFR(weight, gender, height, age, (int) impedance, currentYear);
        } else {
            throw new UnauthorizedAccessException("No Authorized Access!");
        }
    }

    @SneakyThrows
    public float getSkeletalMuscle() {
        if (authorized) {
            return new CSAlgorithmUtils().getSLM(weight, gender, height, age, (int) impedance, currentYear);
        } else {
            throw new UnauthorizedAccessException("No Authorized Access!");
        }
    }

    @SneakyThrows
    public float getProteinMass() {
        if (authorized) {
            return new CSAlgorithmUtils().getPM(weight, gender, height, age, (int) impedance, currentYear);
        } else {
            throw new UnauthorizedAccessException("No Authorized Access!");
        }
    }


    @SneakyThrows
    public float getBasalMetabolicRate() {
        if (authorized) {
            return new CSAlgorithmUtils().getBMR(weight, gender, height, age, (int) impedance, currentYear);
        } else {
            throw new UnauthorizedAccessException("No Authorized Access!");
        }
    }

    @SneakyThrows
    public float getMuscleWeight() {
        if (authorized) {
            return new CSAlgorithmUtils().getMSW(weight, gender, height, age, (int) impedance, currentYear);
        } else {
            throw new UnauthorizedAccessException("No Authorized Access!");
        }
    }

    @SneakyThrows
    public float getVisceralFatRate() {
        if (authorized) {
            return new CSAlgorithmUtils().getVFR(weight, gender, height, age, (int) impedance, currentYear);
        } else {
            throw new UnauthorizedAccessException("No Authorized Access!");
        }
    }

    @SneakyThrows
    public float getBodyAge() {
        if (authorized) {
            float bodyAge = new CSAlgorithmUtils().getBodyAge(weight, gender, height, this.age, (int) impedance, currentYear);
            // 身体年龄与实际年龄相差不超过 10 岁
            if (bodyAge - this.age > 10){
                bodyAge = this.age  + 10;
            }
            else if (bodyAge - this.age < -10){
                bodyAge = this.age  - 10;
            }
            return bodyAge;
        } else {
            throw new UnauthorizedAccessException("No Authorized Access!");
        }
    }


    @SneakyThrows
    public int getHealthScore() {
        if (authorized) {
            return new CSAlgorithmUtils().getScore(weight, gender, height, age, (int) impedance, currentYear);
        } else {
            throw new UnauthorizedAccessException("No Authorized Access!");
        }
    }
}
