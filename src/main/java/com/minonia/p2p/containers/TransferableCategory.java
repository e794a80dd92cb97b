package com.minonia.p2p.containers;

import java.io.Serializable;

/**
 * A category offered for transfer: its file count, its size and the bytes still to transfer, plus
 * the number of files already transferred.
 */
public class TransferableCategory implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final int count;
	private final long sizeInBytes;
	private final long remaining;
	private int transferredFiles;

	public TransferableCategory(String name, int count, long sizeInBytes, long remaining) {
		this.name = name;
		this.count = count;
		this.sizeInBytes = sizeInBytes;
		this.remaining = remaining;
	}

	public final String getName() {
		return name;
	}

	public final int getCount() {
		return count;
	}

	public final long getSizeInBytes() {
		return sizeInBytes;
	}

	public final long getRemaining() {
		return remaining;
	}

	public final int getTransferredFiles() {
		return transferredFiles;
	}

	public final void setTransferredFiles(int transferredFiles) {
		this.transferredFiles = transferredFiles;
	}

	@Override
	public String toString() {
		return name + " " + transferredFiles + "/" + count + " files, " + (sizeInBytes - remaining) + "/" + sizeInBytes + " bytes";
	}
}
