/*
 * Holds one page of file search results: the FileNode list and a separately stored total count,
 * which need not equal the list's size.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;

import java.util.List;

public class SearchResult
{
    private int mTotalCount;
    private List<FileNode> mFiles;

    public int getTotalCount()
    {
        return mTotalCount;
    }

    public List<FileNode> getFiles()
    {
        return mFiles;
    }

    public void setTotalCount(int totalCount)
    {
        mTotalCount = totalCount;
    }

    public void setFiles(List<FileNode> files)
    {
        mFiles = files;
    }
}
