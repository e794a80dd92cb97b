package com.bridato.lcc.platform;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

/**
 * Wraps a stream in a buffer of the given size.
 */
public interface BufferedOutputStreamFactory {

    BufferedOutputStream createBufferedOutputStream(OutputStream out, int size);
}
