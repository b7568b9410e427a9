package com.solbevio.health;

/**
 * Stand-in for the closed one-impedance body-composition library (com.solbevio.health), which no
 * registry serves. Each getter works its value out of the inputs with one plain formula: fat-free
 * mass from height squared over impedance plus a share of the weight, the rest from that. It is
 * not the real model; the year is taken and not used.
 */
public class CSAlgorithmUtils {

    private float ffm(float weight, byte gender, float height, int impedance) {
        return Math.min(weight, 0.6f * height * height / impedance + 0.2f * weight + 3f * gender);
    }

    /** Total fat rate (%). */
    public float getTFR(float weight, byte gender, float height, int age, int impedance, int year) {
        return (weight - ffm(weight, gender, height, impedance)) / weight * 100;
    }

    /** Skeletal muscle (kg). */
    public float getSLM(float weight, byte gender, float height, int age, int impedance, int year) {
        return 0.9f * ffm(weight, gender, height, impedance);
    }

    /** Protein mass (kg). */
    public float getPM(float weight, byte gender, float height, int age, int impedance, int year) {
        return 0.2f * ffm(weight, gender, height, impedance);
    }

    /** Basal metabolic rate (kcal). */
    public float getBMR(float weight, byte gender, float height, int age, int impedance, int year) {
        return 370 + 21.6f * ffm(weight, gender, height, impedance);
    }

    /** Muscle and bone weight (kg). */
    public float getMSW(float weight, byte gender, float height, int age, int impedance, int year) {
        return 0.95f * ffm(weight, gender, height, impedance);
    }

    /** Visceral fat rate. */
    public float getVFR(float weight, byte gender, float height, int age, int impedance, int year) {
        return getTFR(weight, gender, height, age, impedance, year) / 2.5f;
    }

    /** Body age: the age moved by the fat rate's distance from 20 % (a year a point). */
    public float getBodyAge(float weight, byte gender, float height, int age, int impedance, int year) {
        return age + getTFR(weight, gender, height, age, impedance, year) - 20;
    }

    /** Health score: 100 less twice the fat rate's distance from 18 %. */
    public int getScore(float weight, byte gender, float height, int age, int impedance, int year) {
        return Math.round(100 - 2 * Math.abs(getTFR(weight, gender, height, age, impedance, year) - 18));
    }
}
