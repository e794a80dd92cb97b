package com.minonia.util;

import java.util.Arrays;

/**
 * Wraps values handed to a log call so they are turned into text only when the line is really
 * written: {@link #toString()} formats them then, as "[a, b, c]", following nested arrays.
 */
public final class ObjectArray {

    private final Object[] mValues;

    public ObjectArray(Object... values) {
        mValues = values;
    }

    @Override
    public String toString() {
        return Arrays.deepToString(mValues);
    }
}
