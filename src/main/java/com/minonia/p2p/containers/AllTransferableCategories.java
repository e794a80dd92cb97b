/*
 * Collects TransferableCategory entries and keeps running totals of files and bytes. add updates
 * every total as each entry is appended, so the getters return sums without walking the list.
 */
package com.minonia.p2p.containers;

import java.io.Serializable;
import java.util.ArrayList;

public class AllTransferableCategories implements Serializable { 
	private static final long serialVersionUID = 1L;
	
	ArrayList<TransferableCategory> categories = new ArrayList<TransferableCategory>();
	int totalFiles;
	int transferredFiles;
	long bytesRemaining;
	long bytesTransferred;
	long sizeInBytes;
	
	/**
	 * Transferred bytes are derived as size minus remaining: a 500-byte category with 200
	 * remaining adds 200 to bytesRemaining, 300 to bytesTransferred and 500 to sizeInBytes.
	 */
	public void add(TransferableCategory aTransferableCategory) { 
		categories.add(aTransferableCategory);
		totalFiles += aTransferableCategory.getCount();
		transferredFiles += aTransferableCategory.getTransferredFiles();
		bytesRemaining += aTransferableCategory.getRemaining();
		bytesTransferred += aTransferableCategory.getSizeInBytes() - aTransferableCategory.getRemaining();
		sizeInBytes += aTransferableCategory.getSizeInBytes();
	}
	
	public TransferableCategory get(int aIndex) { 
		return categories.get(aIndex);
	}
	
	public int size() { 
		return categories.size();
	}
	
	public int getTotalFiles() { 
		return totalFiles;
	}
	
	public int getTransferredFiles() { 
		return transferredFiles;
	}
	
	public long getBytesTransferred() { 
		return bytesTransferred;
	}
	
	public long getBytesRemaining() { 
		return bytesRemaining;
	}
	
	public long getSizeInBytes() { 
		return sizeInBytes;
	}
	
	/**
	 * True when all added bytes count as transferred; with no categories added both totals are 0,
	 * so an empty collection reports complete.
	 */
	public boolean isComplete() { 
		return sizeInBytes == bytesTransferred;
	}
	

}
