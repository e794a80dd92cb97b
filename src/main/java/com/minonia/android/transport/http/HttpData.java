package com.minonia.android.transport.http;

import java.util.ArrayList;
import java.util.List;

public abstract class HttpData {
    private final List<HttpElement> elements = new ArrayList<HttpElement>();
    private final List<String> names = new ArrayList<String>();
    private int version = 0;
    private String encoding = "";

    protected HttpData() {
    }

    public final List<HttpElement> getElements() {
        return elements;
    }

    public final void addElement(String name, String value) {
        elements.add(new HttpElement(name, value));
    }


    /**
     * This list is separate from the elements; addElement does not add to it.
     */
    public final List<String> getNames() {
        return names;
    }

    protected final String toQueryString(List<HttpElement> elements) {
        StringBuilder queryString = new StringBuilder();
        for (HttpElement element : elements) {
            // Elements with a null name or value are skipped instead of failing.
            if (element == null || element.getName() == null || element.getValue() == null)
                continue;
            // Every pair ends with "&", so a non-empty result has a trailing "&"; for example a=1
            // and b="x y" give "a=1&b=x%20y&".
            String eQueryString = element.getName() + "=" + element.getValue().toString() + "&";
            if (eQueryString != null)
                eQueryString = eQueryString.replace(" ", "%20");
            queryString.append(eQueryString);
        }
        return queryString.toString();
    }

    public final void setVersion(int version) {
        this.version = version;
    }

    public final int getVersion() {
        return version;
    }

    public final void setEncoding(String encoding) {
        this.encoding = encoding;
    }

}
