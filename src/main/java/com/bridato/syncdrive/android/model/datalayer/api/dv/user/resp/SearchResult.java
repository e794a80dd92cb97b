/*
 * A plain mutable holder for one search reply: the matched file nodes and a separate total count,
 * each stored and read back exactly as given.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp;

import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.FileNode;

import java.util.List;

/**
 * Files found by a search and their number.
 */
public class SearchResult {

    private List<FileNode> fileNodes;
    private int totalCount;

    /**
     * Returns the stored list itself, which stays null until setFileNodes is called.
     */
    public final List<FileNode> getFileNodes() {
        return fileNodes;
    }

    public final void setFileNodes(List<FileNode> fileNodes) {
        this.fileNodes = fileNodes;
    }

    public final int getTotalCount() {
        return totalCount;
    }

    public final void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
