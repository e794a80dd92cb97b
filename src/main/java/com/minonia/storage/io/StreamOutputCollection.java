package com.minonia.storage.io;

import java.io.OutputStream;

/**
 * The output streams opened through a FileOutputStreamFactoryImpl and not closed yet.
 */
public class StreamOutputCollection extends StreamCollection<OutputStream> {
}
