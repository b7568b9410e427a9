/*
 * Splits TLV hex text into TLV items, recursing into parent tags, and can copy numeric values into
 * a bean's annotated fields by reflection. Parsing walks a byte array for the offsets but slices
 * each value from the original hex string, so values stay hex text taken at twice the byte
 * offsets.
 */
package com.huawei.hiresearch.sensorprosdk.utils;

import com.huawei.hiresearch.sensorprosdk.datatype.TLVChild;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLV;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVException;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVFather;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses TLV hex text: a one-byte tag, a length field as HEXUtils.getTotalLengthHex writes it,
 * then that many value bytes. Tags with bit 0x80 set hold a nested TLV list.
 */
public class TLVUtils {
    private TLVUtils() {
    }

    /**
     * Parses a nested TLV list.
     *
     * @param hex TLV hex text
     * @return the list; parent items come back as TLVFathers
     * @throws TLVException if the text is malformed
     */
    public static TLVFather builderTlvList(String hex) throws TLVException {
        TLVFather father = new TLVFather();
        for (TLV tlv : builderOneLayerTLV(hex)) {
            // Bit 0x80 of the tag byte marks a parent: tag 81 recurses into its value, tag 01 is a
            // leaf. Only the nested list of a parent is stored, not its own tag.
            if ((Integer.parseInt(tlv.getTag(), 16) & 0x80) != 0) {
                father.tlvfathers.add(builderTlvList(tlv.getValue()));
            } else {
                father.tlvs.add(tlv);
            }
        }
        return father;
    }

    /**
     * Parses one level of TLVs; values of parent tags stay hex text.
     *
     * @param hex TLV hex text
     * @return the items in order
     * @throws TLVException if the text is malformed
     */
    public static List<TLV> builderOneLayerTLV(String hex) throws TLVException {
        // Checked before conversion because hexToBytes would silently drop an odd last character.
        if (hex == null || hex.length() % 2 != 0) {
            throw new TLVException("tlv hex length error");
        }
        byte[] bytes = HEXUtils.hexToBytes(hex);
        List<TLV> tlvs = new ArrayList<>();
        int index = 0;
        while (index < bytes.length) {
            String tag = HEXUtils.byteToStr(bytes[index++]);
            int[] len = tlvLength(index, bytes);
            index += len[1];
            // Rejects a length field that ran off the end (-1) and a value longer than the bytes
            // left; comparing against the remaining count means index + length is never computed
            // past the array.
            if (len[0] < 0 || len[0] > bytes.length - index) {
                throw new TLVException("tlv length error at tag " + tag);
            }
            // Byte offsets double into string offsets: for "0102ABCD" the tag is 01, the length 2,
            // and the value is characters 4 to 8, "ABCD".
            tlvs.add(new TLV(tag, hex.substring(index * 2, (index + len[0]) * 2)));
            index += len[0];
        }
        return tlvs;
    }

    /**
     * Reads a TLV length field.
     *
     * @param index offset of the length field
     * @param bytes data
     * @return {value length, bytes used by the length field}; {-1, used} if the field runs off the
     *     end
     */
    public static int[] tlvLength(int index, byte[] bytes) {
        int length = 0;
        int used = 0;
        while (index + used < bytes.length) {
            int b = bytes[index + used++] & 0xFF;
            // Seven bits per byte, most significant group first: 81 48 gives (1 << 7) | 0x48 =
            // 200.
            length = (length << 7) | (b & 0x7F);
            if ((b & 0x80) == 0) {
                return new int[] {length, used};
            }
        }
        // Reached only when every remaining byte had the continuation bit set.
        return new int[] {-1, used};
    }

    /**
     * Fills the bean's {@link TLVChild} fields (int or long) whose typeValue equals a tag of the
     * one-level list, with the value read as a big-endian number.
     *
     * @param hex TLV hex text
     * @param bean bean to fill
     * @throws TLVException if the text is malformed or a field cannot be set
     */
    public static void setTlvValueList(String hex, Object bean) throws TLVException {
        List<TLV> tlvs = builderOneLayerTLV(hex);
        // Only fields declared on the bean's own class are seen, not inherited ones.
        for (Field field : bean.getClass().getDeclaredFields()) {
            TLVChild child = field.getAnnotation(TLVChild.class);
            for (TLV tlv : tlvs) {
                // Tags compare case-insensitively, so typeValue "0a" matches tag "0A"; if a tag
                // repeats, the later item's value is the one left in the field.
                if (child != null && tlv.getTag().equalsIgnoreCase(child.typeValue())) {
                    // An empty value sets 0 and "0102" sets 258; an int field keeps only the low
                    // 32 bits of the long.
                    long number = tlv.getValue().isEmpty() ? 0 : Long.parseLong(tlv.getValue(), 16);
                    try {
                        field.setAccessible(true);
                        field.set(bean, field.getType() == long.class ? (Object) number : (Object) (int) number);
                    } catch (IllegalAccessException | IllegalArgumentException e) {
                        throw new TLVException("set tlv field error: " + field.getName());
                    }
                }
            }
        }
    }
}
