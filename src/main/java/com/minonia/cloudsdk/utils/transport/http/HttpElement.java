package com.minonia.cloudsdk.utils.transport.http;

/**
 * This class used as holder for the key/value pair fpr Headers and HttpFields and will provide the get the value as object or as String
 * 
 */
public class HttpElement {
    private String mKey;
    /**
     * The value is fixed at construction. Only the key can be replaced.
     */
    private final Object mValue;

    public HttpElement(String key, Object value) {
        this.mKey = key;
        this.mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public Object getValue() {
        return mValue;
    }

    /**
     * Removes at most one leading '[' and one trailing ']'. For example, a list whose toString is
     * "[a, b]" gives "a, b". A null value throws NullPointerException.
     */
    public String getValueAsString() {
        String toReturnString = mValue.toString();
        if (toReturnString.startsWith("[")) {
            toReturnString = toReturnString.substring(1);
        }

        if (toReturnString.endsWith("]")) {
            toReturnString = toReturnString.substring(0, toReturnString.length() - 1);
        }
        return toReturnString;

    }
}
