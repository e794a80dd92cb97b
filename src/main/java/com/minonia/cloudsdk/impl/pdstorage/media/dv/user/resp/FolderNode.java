/*
 * A FileNode subtype that describes a folder. It adds child folder and file lists, a total count
 * and a map of client attributes to what it inherits. Its links, name and parent path are read and
 * written straight through fields declared in FileNode, so changes made here are visible through
 * FileNode's own accessors on the same object. Every collection is stored by reference, with no
 * copying.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Link;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FolderNode extends FileNode
{
    private List<FolderNode> mFolders;
    private List<FileNode> mFiles;
    /**
     * Set independently of mFolders and mFiles, so it need not equal the number of entries in
     * those lists.
     */
    private int mTotalCount;
    private Map<String, String> mClientAttributes;

    public FolderNode()
    {
        super();
        // Assigns null explicitly, so getClientAttributes returns null until setClientAttributes
        // is called.
        mClientAttributes = null;
    }

    public List<Link> getLinks()
    {
        return mLinks;
    }

    public void setLinks(List<Link> links)
    {
        mLinks = links;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    @Override
    public Path getParentPath()
    {
        return mParentPath;
    }

    @Override
    public void setParentPath(Path parentPath)
    {
        mParentPath = parentPath;
    }

    public List<FolderNode> getFolders()
    {
        return mFolders;
    }

    public void setFolders(List<FolderNode> folders)
    {
        mFolders = folders;
    }

    public List<FileNode> getFiles()
    {
        return mFiles;
    }

    public void setFiles(List<FileNode> files)
    {
        mFiles = files;
    }

    public int getTotalCount()
    {
        return mTotalCount;
    }

    public void setTotalCount(int totalCount)
    {
        mTotalCount = totalCount;
    }

    /**
     * Accepts only a HashMap, while the getter hands it back typed as Map.
     */
    public void setClientAttributes(HashMap<String, String> attributes)
    {
        mClientAttributes = attributes;
    }

    public Map<String, String> getClientAttributes()
    {
        return mClientAttributes;
    }
}
