package com.minonia.storage.io;

import java.io.RandomAccessFile;

/**
 * The random access files opened through a RandomAccessFileFactoryImpl and not closed yet.
 */
public class StreamRandomAccessCollection extends StreamCollection<RandomAccessFile> {
}
