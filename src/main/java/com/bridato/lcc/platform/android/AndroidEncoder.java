/*
 * Wraps URLEncoder so callers get form-encoded text without having to handle a checked exception.
 */
package com.bridato.lcc.platform.android;

import com.bridato.lcc.platform.Encoder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encodes with UTF-8.
 */
class AndroidEncoder implements Encoder {

    @Override
    public String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not reached in practice.
            throw new IllegalStateException(e);
        }
    }
}
