/*
 * Builds fixed tables of integer ids lazily: each getter fills its static collection the first
 * time it finds it empty, then returns that same instance on every call. getAllIds yields 1
 * through 33, each getIdsTypeN yields the ids listed for type N, and getIdsByType maps 20 type
 * numbers to those per-type lists by calling their getters. The returned collections are the
 * shared static objects, not copies, so anything a caller adds or removes is seen by all later
 * callers.
 */
package com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IdTable {
    /**
     * Backs getAllIds and stays empty until that method first runs.
     */
    private static final List<Integer> allIds = new ArrayList<Integer>();
    /**
     * Keys are type numbers; values are the same list objects held in the idsTypeN fields, so the
     * map and those fields always show the same contents.
     */
    private static final Map<Integer, List<Integer>> idsByType = new HashMap<Integer, List<Integer>>();
    /**
     * Each idsTypeN list backs getIdsTypeN and starts empty. There is one list for each of the 20
     * keys that getIdsByType puts in the map, and none for types such as 5 or 6.
     */
    private static final List<Integer> idsType1 = new ArrayList<>();
    private static final List<Integer> idsType2 = new ArrayList<>();
    private static final List<Integer> idsType3 = new ArrayList<>();

    private static final List<Integer> idsType4 = new ArrayList<>();
    private static final List<Integer> idsType7 = new ArrayList<>();
    private static final List<Integer> idsType8 = new ArrayList<>();
    private static final List<Integer> idsType9 = new ArrayList<>();
    private static final List<Integer> idsType10 = new ArrayList<>();

    private static final List<Integer> idsType11 = new ArrayList<>();
    private static final List<Integer> idsType12 = new ArrayList<>();
    private static final List<Integer> idsType15 = new ArrayList<>();
    private static final List<Integer> idsType22 = new ArrayList<>();
    private static final List<Integer> idsType23 = new ArrayList<>();

    private static final List<Integer> idsType24 = new ArrayList<>();

    private static final List<Integer> idsType25 = new ArrayList<>();

    private static final List<Integer> idsType26 = new ArrayList<>();

    private static final List<Integer> idsType27 = new ArrayList<>();

    private static final List<Integer> idsType29 = new ArrayList<>();

    private static final List<Integer> idsType32 = new ArrayList<>();

    private static final List<Integer> idsType33 = new ArrayList<>();

    /**
     * Fills the list only when it is empty, so a second call does not add duplicates; the result
     * holds 33 values in ascending order, 1 first and 33 last.
     */
    public static List<Integer> getAllIds() {
        // Size 0 marks the list as not yet filled; if a caller clears the returned list, the next
        // call fills it again.
        if (allIds.size() == 0) {
            allIds.add(1);
            allIds.add(2);
            allIds.add(3);
            allIds.add(4);
            allIds.add(5);
            allIds.add(6);
            allIds.add(7);
            allIds.add(8);
            allIds.add(9);
            allIds.add(10);
            allIds.add(11);
            allIds.add(12);
            allIds.add(13);
            allIds.add(14);
            allIds.add(15);
            allIds.add(16);
            allIds.add(17);
            allIds.add(18);
            allIds.add(19);
            allIds.add(20);
            allIds.add(21);
            allIds.add(22);
            allIds.add(23);
            allIds.add(24);
            allIds.add(25);
            allIds.add(26);
            allIds.add(27);
            allIds.add(28);
            allIds.add(29);
            allIds.add(30);
            allIds.add(31);
            allIds.add(32);
            allIds.add(33);
        }
        return allIds;
    }


    /**
     * Map.get on the result returns null for type numbers with no entry: 5, 6, 13, 14, 16 to 21,
     * 28, 30 and 31.
     */
    public static Map<Integer, List<Integer>> getIdsByType() {
        // Calling each getIdsTypeN here also fills that list, so the first call to getIdsByType
        // leaves all 20 per-type lists populated.
        if (idsByType.size() == 0) {
            // HashMap does not keep this insertion order, so iterating the map gives no guaranteed
            // order of types.
            idsByType.put(1, getIdsType1());
            idsByType.put(2, getIdsType2());
            idsByType.put(3, getIdsType3());

            idsByType.put(4, getIdsType4());
            idsByType.put(7, getIdsType7());
            idsByType.put(8, getIdsType8());
            idsByType.put(9, getIdsType9());
            idsByType.put(10, getIdsType10());

            idsByType.put(11, getIdsType11());
            idsByType.put(12, getIdsType12());
            idsByType.put(15, getIdsType15());
            idsByType.put(22, getIdsType22());
            idsByType.put(23, getIdsType23());

            idsByType.put(24, getIdsType24());
            idsByType.put(25, getIdsType25());
            idsByType.put(26, getIdsType26());
            idsByType.put(27, getIdsType27());
            idsByType.put(29, getIdsType29());

            idsByType.put(32, getIdsType32());
            idsByType.put(33, getIdsType33());

        }
        return idsByType;
    }

    /**
     * Holds 14 ids in insertion order, not sorted: 27 is added before 26, so index 12 holds 27 and
     * index 13 holds 26.
     */
    public static List<Integer> getIdsType1() {
        // Uses the same empty check as getAllIds: the list is filled once and reused, and is
        // refilled only if someone empties it.
        if (idsType1.size() == 0) {
            idsType1.add(4);
            idsType1.add(7);
            idsType1.add(8);
            idsType1.add(9);
            idsType1.add(10);
            idsType1.add(13);
            idsType1.add(14);
            idsType1.add(16);
            idsType1.add(17);
            idsType1.add(18);
            idsType1.add(19);
            idsType1.add(20);
            idsType1.add(27);
            idsType1.add(26);
        }
        return idsType1;
    }

    public static List<Integer> getIdsType2() {
        if (idsType2.size() == 0) {
            idsType2.add(1);
            idsType2.add(4);
            idsType2.add(5);
        }
        return idsType2;
    }

    /**
     * Several types (3, 4, 9, 12, 15, 25, 26 and 27) map to a list holding only the value 1.
     */
    public static List<Integer> getIdsType3() {
        if (idsType3.size() == 0) {
            idsType3.add(1);
        }
        return idsType3;
    }

    public static List<Integer> getIdsType4() {
        if (idsType4.size() == 0) {
            idsType4.add(1);
        }
        return idsType4;
    }


    /**
     * Holds 13 ids; 22 is added before 21, so, like type 1, this list is not in ascending order.
     */
    public static List<Integer> getIdsType7() {
        if (idsType7.size() == 0) {
            idsType7.add(1);
            idsType7.add(3);
            idsType7.add(5);

            idsType7.add(7);
            idsType7.add(8);
            idsType7.add(9);
            idsType7.add(10);

            idsType7.add(14);
            idsType7.add(16);
            idsType7.add(19);
            idsType7.add(22);
            idsType7.add(21);

            idsType7.add(23);
        }
        return idsType7;
    }

    public static List<Integer> getIdsType8() {
        if (idsType8.size() == 0) {
            idsType8.add(1);
            idsType8.add(2);
        }
        return idsType8;
    }

    public static List<Integer> getIdsType9() {
        if (idsType9.size() == 0) {
            idsType9.add(1);
        }
        return idsType9;
    }

    public static List<Integer> getIdsType10() {
        if (idsType10.size() == 0) {
            idsType10.add(1);
            idsType10.add(9);
            idsType10.add(10);
        }
        return idsType10;
    }

    public static List<Integer> getIdsType11() {
        if (idsType11.size() == 0) {
            idsType11.add(1);
            idsType11.add(3);

        }
        return idsType11;
    }

    public static List<Integer> getIdsType12() {
        if (idsType12.size() == 0) {
            idsType12.add(1);
        }
        return idsType12;
    }

    public static List<Integer> getIdsType15() {
        if (idsType15.size() == 0) {
            idsType15.add(1);
        }
        return idsType15;
    }


    public static List<Integer> getIdsType22() {
        if (idsType22.size() == 0) {
            idsType22.add(1);
            idsType22.add(3);
            idsType22.add(7);

        }
        return idsType22;
    }

    public static List<Integer> getIdsType23() {
        if (idsType23.size() == 0) {
            idsType23.add(1);
            idsType23.add(4);
            idsType23.add(6);
            idsType23.add(7);

            idsType23.add(11);
            idsType23.add(12);
        }
        return idsType23;
    }

    public static List<Integer> getIdsType24() {
        if (idsType24.size() == 0) {
            idsType24.add(1);
            idsType24.add(2);
            idsType24.add(4);
        }
        return idsType24;
    }

    public static List<Integer> getIdsType25() {
        if (idsType25.size() == 0) {
            idsType25.add(1);
        }
        return idsType25;
    }

    public static List<Integer> getIdsType26() {
        if (idsType26.size() == 0) {
            idsType26.add(1);
        }
        return idsType26;
    }

    public static List<Integer> getIdsType27() {
        if (idsType27.size() == 0) {
            idsType27.add(1);
        }
        return idsType27;
    }

    /**
     * Holds the full run 1 to 9, the longest consecutive run among the per-type lists.
     */
    public static List<Integer> getIdsType29() {
        if (idsType29.size() == 0) {
            idsType29.add(1);
            idsType29.add(2);
            idsType29.add(3);
            idsType29.add(4);
            idsType29.add(5);
            idsType29.add(6);
            idsType29.add(7);
            idsType29.add(8);
            idsType29.add(9);
        }
        return idsType29;
    }

    /**
     * Types 32 and 33 both hold runs starting at 1: 1 to 4 here and 1 to 2 in getIdsType33.
     */
    public static List<Integer> getIdsType32() {
        if (idsType32.size() == 0) {
            idsType32.add(1);
            idsType32.add(2);
            idsType32.add(3);
            idsType32.add(4);
        }
        return idsType32;
    }

    public static List<Integer> getIdsType33() {
        if (idsType33.size() == 0) {
            idsType33.add(1);
            idsType33.add(2);
        }
        return idsType33;
    }
}
