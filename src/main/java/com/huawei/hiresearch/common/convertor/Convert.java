package com.huawei.hiresearch.common.convertor;

/**
 * Converts loosely typed values (numbers or numeric text) to numbers; null when not convertible.
 */
public class Convert {
    private Convert() {
    }

    /**
     * @param value a Number or numeric text
     * @return the value as Double, or null
     */
    public static Double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                // Surrounding spaces are trimmed, so " 3.7 " parses to 3.7, while text such as abc
                // yields null.
                return Double.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        // Any other type, and null, yields null.
        return null;
    }

    /**
     * @param value a Number or numeric text
     * @return the value as Integer (fraction dropped), or null
     */
    public static Integer toInt(Object value) {
        Double number = toDouble(value);
        // intValue truncates toward zero: 3.7 gives 3 and -2.9 gives -2.
        return number == null ? null : number.intValue();
    }

    /**
     * @param value a Number or numeric text
     * @return the value as Float, or null
     */
    public static Float toFloat(Object value) {
        Double number = toDouble(value);
        return number == null ? null : number.floatValue();
    }
}
