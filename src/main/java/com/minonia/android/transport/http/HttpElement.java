package com.minonia.android.transport.http;

/**
 * One name/value pair of an HTTP message, such as a header or a query parameter.
 */
public class HttpElement {

    private final String name;
    private final String value;

    public HttpElement(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
