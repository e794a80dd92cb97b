/*
 * Forwards update, digest and reset one-to-one to a java.security digest chosen by algorithm name,
 * such as "SHA-1"; digest() also resets it, so the next update starts a new hash.
 */
package com.bridato.lcc.platform.android;

import com.bridato.lcc.platform.MessageDigest;

import java.security.NoSuchAlgorithmException;

/**
 * A java.security digest behind the platform's MessageDigest.
 */
class AndroidMessageDigest implements MessageDigest {

    /**
     * Not final, because clone must replace it in the copy.
     */
    private java.security.MessageDigest digest;

    AndroidMessageDigest(String algorithm) {
        try {
            digest = java.security.MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm name fails at construction, with the name as the message.
            throw new IllegalArgumentException(algorithm, e);
        }
    }

    @Override
    public void update(byte[] input, int offset, int len) {
        digest.update(input, offset, len);
    }

    @Override
    public byte[] digest() {
        return digest.digest();
    }

    @Override
    public void reset() {
        digest.reset();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        AndroidMessageDigest copy = (AndroidMessageDigest) super.clone();
        // super.clone copies only the reference, so without this step both objects would feed one
        // shared hash state.
        copy.digest = (java.security.MessageDigest) digest.clone();
        return copy;
    }
}
