package com.bridato.lcc.platform;

/**
 * One name and value: a header, a URL or form parameter.
 */
public class KeyValuePair {

    private final String key;
    private final String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
