/*
 * Collects key/value pairs into one ContentValues through chained with calls, each of which puts a
 * single entry and returns the same builder. Putting a key again replaces its earlier value, and
 * withNull stores an explicit null for that key.
 */
package com.minonia.cloudsdk.utils;

import android.content.ContentValues;

/**
 * The Helper class for working with content values parameter in a content provider. 
 */
public class ContentValuesBuilder {

    private final ContentValues mContentValues = new ContentValues();

    public ContentValuesBuilder with(String key, Byte value) {
        mContentValues.put(key, value);
        return this;
    }

    public ContentValuesBuilder with(String key, Integer value) {
        mContentValues.put(key, value);
        return this;
    }

    public ContentValuesBuilder with(String key, Float value) {
        mContentValues.put(key, value);
        return this;
    }

    public ContentValuesBuilder with(String key, Short value) {
        mContentValues.put(key, value);
        return this;
    }

    public ContentValuesBuilder with(String key, byte[] value) {
        mContentValues.put(key, value);
        return this;
    }

    public ContentValuesBuilder with(String key, String value) {
        mContentValues.put(key, value);
        return this;
    }

    public ContentValuesBuilder with(String key, Double value) {
        mContentValues.put(key, value);
        return this;
    }

    public ContentValuesBuilder with(String key, Long value) {
        mContentValues.put(key, value);
        return this;
    }

    public ContentValuesBuilder with(String key, Boolean value) {
        mContentValues.put(key, value);
        return this;
    }

    /**
     * Entries from values overwrite any keys already set on this builder.
     */
    public ContentValuesBuilder withAll(final ContentValues values) {
        mContentValues.putAll(values);
        return this;
    }

    public ContentValuesBuilder withNull(final String key) {
        mContentValues.putNull(key);
        return this;
    }

    /**
     * Returns the builder's own instance rather than a copy, so with calls made after build still
     * change the values handed out.
     */
    public ContentValues build() {
        return mContentValues;
    }
}
