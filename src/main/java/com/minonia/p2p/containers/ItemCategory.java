package com.minonia.p2p.containers;

import java.io.Serializable;

/**
 * Per-category transfer figures: file counts (total, completed, failed) and byte counts (total,
 * completed). Sent to the peer inside a progress {@link Status}.
 */
public class ItemCategory implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final int totalFiles;
	private final int completedFiles;
	private final int errorFiles;
	private final long totalBytes;
	private final long completedBytes;

	public ItemCategory(String name, int totalFiles, int completedFiles, int errorFiles, long totalBytes, long completedBytes) {
		this.name = name;
		this.totalFiles = totalFiles;
		this.completedFiles = completedFiles;
		this.errorFiles = errorFiles;
		this.totalBytes = totalBytes;
		this.completedBytes = completedBytes;
	}

	public final String getName() {
		return name;
	}

	public final int getTotalFiles() {
		return totalFiles;
	}

	public final int getCompletedFiles() {
		return completedFiles;
	}

	public final int getErrorFiles() {
		return errorFiles;
	}

	public final long getTotalBytes() {
		return totalBytes;
	}

	public final long getCompletedBytes() {
		return completedBytes;
	}

	/**
	 * True once every file of the category has been handled: completed and failed files together
	 * reach the total (an empty category is done).
	 */
	public final boolean isDone() {
		return completedFiles + errorFiles >= totalFiles;
	}

	@Override
	public String toString() {
		return name + " " + completedFiles + "/" + totalFiles + " files, " + completedBytes + "/" + totalBytes + " bytes, " + errorFiles + " errors";
	}
}
