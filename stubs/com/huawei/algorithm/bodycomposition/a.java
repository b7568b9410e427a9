package com.huawei.algorithm.bodycomposition;

/**
 * Stand-in for the closed body-composition algorithm library (package
 * com.huawei.algorithm.bodycomposition, class "a", logged as HwFatAlgUtil8/HwFatAlgUtil4), which no
 * registry serves. It keeps the members the scale SDK calls and works every value out of its
 * inputs with one plain formula: fat-free mass from height squared over impedance plus a share of
 * the weight, the rest from that. It is not the real model.
 */
public class a {
    private final int height;
    private final float weight;
    private final int gender;
    private final int age;
    private final int pole;
    private final int frequency;
    private final float[] z50;
    private final float[] z250;

    /**
     * Impedances (Ω) in the order hands, left hand-left leg, left hand-right leg, right hand-left
     * leg, right hand-right leg, legs; first at 50 kHz, then at 250 kHz.
     */
    public a(int height, float weight, int gender, int age, int pole, int frequency,
            float z1, float z2, float z3, float z4, float z5, float z6,
            float y1, float y2, float y3, float y4, float y5, float y6) {
        this.height = height;
        this.weight = weight;
        this.gender = gender;
        this.age = age;
        this.pole = pole;
        this.frequency = frequency;
        this.z50 = new float[] {z1, z2, z3, z4, z5, z6};
        this.z250 = new float[] {y1, y2, y3, y4, y5, y6};
    }

    /**
     * Input check: 0 when height, weight, age, gender, electrodes, frequency and the impedances
     * used (all six with 8 electrodes, legs with 4; 250 kHz too with frequency 2) are in range,
     * else 1.
     */
    public int a() {
        boolean ok = height >= 90 && height <= 220 && weight >= 10 && weight <= 200
                && age >= 6 && age <= 99 && (gender == 0 || gender == 1)
                && (pole == 8 || pole == 4) && (frequency == 1 || frequency == 2)
                && inRange(z50) && (frequency == 1 || inRange(z250));
        return ok ? 0 : 1;
    }

    private boolean inRange(float[] z) {
        for (int i = pole == 8 ? 0 : 5; i < 6; i++) {
            if (z[i] < 100 || z[i] > 1500) {
                return false;
            }
        }
        return true;
    }

    /** Whole-body impedance: mean of the four hand-to-leg paths with 8 electrodes, legs with 4. */
    private float zBody() {
        return pole == 8 ? (z50[1] + z50[2] + z50[3] + z50[4]) / 4 : z50[5];
    }

    private float heightM2() {
        return (height / 100f) * (height / 100f);
    }

    /** Fat mass. */
    private float fat() {
        return weight - d();
    }

    public float b() { return 0.73f * d(); }

    public float c() { return b() / weight * 100; }

    /** Fat-free mass: 0.6 height² / impedance + 0.2 weight + 3 per gender, at most the weight. */
    public float d() { return Math.min(weight, 0.6f * height * height / zBody() + 0.2f * weight + 3f * gender); }

    public float e() { return 0.9f * d(); }

    public float f() { return 0.05f * d(); }

    public float g() { return d() - b() - f(); }

    public float h() { return fat() / weight * 100; }

    public float i() { return weight / heightM2(); }

    public float j() { return 0.17f * e(); }

    public float k() { return 0.17f * e(); }

    public float l() { return 0.05f * e(); }

    public float m() { return 0.05f * e(); }

    public float n() { return 0.56f * e(); }

    public float o() { return 0.16f * fat(); }

    public float p() { return 0.16f * fat(); }

    public float q() { return 0.06f * fat(); }

    public float r() { return 0.06f * fat(); }

    public float s() { return 0.56f * fat(); }

    public float t() { return o() / (o() + j()) * 100; }

    public float u() { return p() / (p() + k()) * 100; }

    public float v() { return q() / (q() + l()) * 100; }

    public float w() { return r() / (r() + m()) * 100; }

    public float x() { return s() / (s() + n()) * 100; }

    /** Basal metabolic rate (kcal) from fat-free mass. */
    public float y() { return 370 + 21.6f * d(); }

    public float z() { return 0.7f + h() / 200; }

    public float A() { return 0.35f + h() / 200; }

    public float B() { return 0.55f * e(); }

    public float C() { return f() / weight * 100; }

    public float D() { return 0.75f * (j() + k() + l() + m()) / heightM2(); }

    public float E() { return 0.1f * fat(); }

    public int F() { return Math.round(h() / 2.5f); }

    public int G() { return Math.round(100 - 2 * Math.abs(h() - 18)); }

    public int H() { return Math.round(age + (h() - 20) / 2); }

    public int I() { return Math.round(i() / 5); }

    public int J() { return Math.round(h() / 10); }

    public int K() { return Math.round(Math.abs(z50[1] - z50[4]) / 10); }

    public int L() { return Math.round(Math.abs(z50[0] - z50[5]) / 10); }

    public float M() { return d(); }

    public float N() { return e(); }

    public float O() { return b(); }

    public float P() { return c(); }

    public float Q() { return f(); }

    public float R() { return g(); }

    public float S() { return h(); }

    public float T() { return y(); }

    public float U() { return E(); }

    public int V() { return F(); }

    public int W() { return G(); }

    public int X() { return H(); }

    public float Y() { return B(); }

    public int Z() { return I(); }
}
