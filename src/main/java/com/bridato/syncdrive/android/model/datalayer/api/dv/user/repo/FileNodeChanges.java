/*
 * Pairs a file node as it was with the node that replaces it; both are set only by the
 * constructor, with no setters and no null checks.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo;

import java.io.Serializable;

public class FileNodeChanges implements Serializable
{
	private static final long serialVersionUID = -5194174387120454453L;

	private FileNode mFileNode;
	
	private FileNode mUpdatedFileNode;
	
	public FileNodeChanges(FileNode fileNode, FileNode updatedFileNode)
	{
		mFileNode = fileNode;
		mUpdatedFileNode = updatedFileNode;
	}

	public FileNode getFileNode()
    {
        return mFileNode;
    }
	
    public FileNode getUpdatedFileNode()
    {
        return mUpdatedFileNode;
    }
}
