/*
 * Keeps only the path of a URL: it drops the scheme and authority when "://" is present, then cuts
 * off any query or fragment.
 */
package com.bridato.http;

/**
 * The parts of an absolute or host-relative URL that request signing needs.
 */
public class URI {

    private final String path;

    public URI(String uri) {
        String rest = uri;
        int scheme = rest.indexOf("://");
        if (scheme >= 0) {
            rest = rest.substring(scheme + 3);
            int slash = rest.indexOf('/');
            rest = slash >= 0 ? rest.substring(slash) : "/";
        }
        int end = rest.length();
        int query = rest.indexOf('?');
        int fragment = rest.indexOf('#');
        if (query >= 0) {
            end = query;
        }
        // Whichever of '?' and '#' comes first ends the path, so "/a#f?q" gives "/a".
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        path = rest.substring(0, end);
    }

    public String getPath() {
        return path;
    }
}
