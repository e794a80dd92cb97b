/*
 * Turns each byte into two hex digits, high nibble first, using the lowercase or uppercase digit
 * table; encode wraps the resulting char array in a String.
 */
package com.bridato.http;

/**
 * Hexadecimal text of bytes, as digests and signatures are sent.
 */
public final class Hex {

    private static final char[] LOWER = "0123456789abcdef".toCharArray();
    private static final char[] UPPER = "0123456789ABCDEF".toCharArray();

    private Hex() {
    }

    public static char[] encodeHex(byte[] data, boolean upperCase) {
        char[] digits = upperCase ? UPPER : LOWER;
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask after the shift drops the sign-extended bits, so the byte -1 (0xFF) gives
            // index 15 twice and yields "ff".
            out[2 * i] = digits[(data[i] >> 4) & 0x0F];
            out[2 * i + 1] = digits[data[i] & 0x0F];
        }
        return out;
    }

    public static String encode(byte[] data, boolean upperCase) {
        return new String(encodeHex(data, upperCase));
    }
}
