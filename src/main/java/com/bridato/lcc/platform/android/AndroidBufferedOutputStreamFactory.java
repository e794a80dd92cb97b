/*
 * Wraps any output stream in a standard java.io BufferedOutputStream with a size-byte buffer; a
 * size of zero or less makes the constructor throw IllegalArgumentException.
 */
package com.bridato.lcc.platform.android;

import com.bridato.lcc.platform.BufferedOutputStreamFactory;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

class AndroidBufferedOutputStreamFactory implements BufferedOutputStreamFactory {

    @Override
    public BufferedOutputStream createBufferedOutputStream(OutputStream out, int size) {
        return new BufferedOutputStream(out, size);
    }
}
