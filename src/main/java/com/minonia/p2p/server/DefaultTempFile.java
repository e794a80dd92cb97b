package com.minonia.p2p.server;

import java.io.File;
import java.io.IOException;

/**
 * A temporary file created in a given directory, removed by delete().
 */
public class DefaultTempFile {
	private final File file;

	public DefaultTempFile(String tempDir) throws IOException {
		this.file = File.createTempFile("p2p-", ".tmp", new File(tempDir));
	}

	public final void delete() throws IOException {
		if (file.exists() && !file.delete()) {
			throw new IOException("could not delete " + file);
		}
	}
}
