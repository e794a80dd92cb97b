package com.bridato.lcc.platform;

/**
 * A message digest (MD5, SHA-256) that can be copied to read a partial result.
 */
public interface MessageDigest extends Cloneable {

    void update(byte[] input, int offset, int len);

    byte[] digest();

    void reset();

    Object clone() throws CloneNotSupportedException;
}
