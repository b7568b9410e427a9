/*
 * Part of the stand-in watch (see StandInWatch): writes the records of its data files.
 */
package com.huawei.hiresearch.watch;

import java.io.ByteArrayOutputStream;

/**
 * Builds a watch data file from records, numbers little-endian as the SDK's file parsers read
 * them (DataConvertUtils, RawOsaDataUtils, FileDataParser).
 */
public class Records {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * Appends an unsigned number of 1, 2 or 4 bytes.
     */
    public Records number(long value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((int) (value >> (8 * i)));
        }
        return this;
    }

    /**
     * Appends each value as a number of the given width.
     */
    public Records numbers(int width, long... values) {
        for (long value : values) {
            number(value, width);
        }
        return this;
    }

    /**
     * Appends a series record: time u32 | n u16 | n values of the given width.
     */
    public Records series(long time, int width, long... values) {
        return number(time, 4).number(values.length, 2).numbers(width, values);
    }

    /**
     * Appends bytes as they are.
     */
    public Records raw(byte... bytes) {
        out.write(bytes, 0, bytes.length);
        return this;
    }

    /**
     * The file.
     */
    public byte[] bytes() {
        return out.toByteArray();
    }
}
