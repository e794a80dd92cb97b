package com.minonia.cloudsdk.utils.units;

/**
 * Units of data size, each 1024 times the one before, with the abbreviation shown next to a value.
 */
public enum ByteUnit {
    BYTES("B", 1L),
    KILO_BYTES("KB", 1024L),
    MEGA_BYTES("MB", 1024L * 1024L),
    GIGA_BYTES("GB", 1024L * 1024L * 1024L),
    TERA_BYTES("TB", 1024L * 1024L * 1024L * 1024L);

    private final String mAbbrv;
    private final long mConversionUnit;

    ByteUnit(String abbrv, long conversionUnit) {
        mAbbrv = abbrv;
        mConversionUnit = conversionUnit;
    }

    /**
     * @return the abbreviation, e.g. "MB"
     */
    public String getAbbrv() {
        return mAbbrv;
    }

    /**
     * @return the number of bytes in one of this unit, e.g. 1048576 for MEGA_BYTES
     */
    public long getConversionUnit() {
        return mConversionUnit;
    }
}
