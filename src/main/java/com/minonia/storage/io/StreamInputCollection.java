package com.minonia.storage.io;

import java.io.InputStream;

/**
 * The input streams opened through a CustomFileInputStreamFactoryImpl and not closed yet.
 */
public class StreamInputCollection extends StreamCollection<InputStream> {
}
