package com.huawei.hiresearch.sensorproalg;

/**
 * 描述 R文件
 */
public final class R {
    private R() {
    }

    /**
     * 描述 string类
     */
    public static final class string {
        /**
         * r文件里定义的app_name_alg字段
         */
        public static final int app_name_alg = 2131755201;

        private string() {
        }
    }
}
