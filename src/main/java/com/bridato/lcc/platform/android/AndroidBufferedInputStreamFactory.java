/*
 * Wraps any input stream in a standard java.io BufferedInputStream whose buffer holds size bytes;
 * a size of zero or less makes the constructor throw IllegalArgumentException.
 */
package com.bridato.lcc.platform.android;

import com.bridato.lcc.platform.BufferedInputStreamFactory;

import java.io.BufferedInputStream;
import java.io.InputStream;

class AndroidBufferedInputStreamFactory implements BufferedInputStreamFactory {

    @Override
    public BufferedInputStream createBufferedInputStream(InputStream in, int size) {
        return new BufferedInputStream(in, size);
    }
}
