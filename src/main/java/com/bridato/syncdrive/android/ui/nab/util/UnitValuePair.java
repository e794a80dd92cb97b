package com.bridato.syncdrive.android.ui.nab.util;

import com.minonia.cloudsdk.utils.units.ByteUnit;

/**
 * The CloudSDK's size with unit, plus truncateSize for the settings screen's usage text.
 */
public class UnitValuePair extends com.minonia.cloudsdk.utils.units.UnitValuePair {

    public UnitValuePair(ByteUnit unit, double value) {
        super(unit, value);
    }

    /**
     * The size in the largest unit below 1024 of it: bytes exact, KB rounded, MB/GB/TB to one
     * decimal (e.g. 1,572,864 gives 1.5 MB); sizes of 1024 TB and more stay in TB.
     */
    public static UnitValuePair truncateSize(long size) {
        ByteUnit[] units = ByteUnit.values();
        int index = 0;
        double value = size;
        while (value >= 1024 && index < units.length - 1) {
            value /= 1024;
            index++;
        }
        if (index == 1) {
            value = Math.round(value);
        } else if (index > 1) {
            value = Math.round(value * 10) / 10.0;
        }
        return new UnitValuePair(units[index], value);
    }
}
