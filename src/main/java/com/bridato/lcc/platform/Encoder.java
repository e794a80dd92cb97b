package com.bridato.lcc.platform;

/**
 * URL-encodes a string (UTF-8, form encoding).
 */
public interface Encoder {

    String encode(String s);
}
