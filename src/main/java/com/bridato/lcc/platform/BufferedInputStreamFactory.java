package com.bridato.lcc.platform;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Wraps a stream in a buffer of the given size.
 */
public interface BufferedInputStreamFactory {

    BufferedInputStream createBufferedInputStream(InputStream in, int size);
}
