package com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp;

import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.FileNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the vault: its own node data (FileNode) and the files and subfolders it holds.
 */
public class FolderNode extends FileNode {

    private static final long serialVersionUID = 1L;

    private final List<FileNode> files = new ArrayList<FileNode>();
    private final List<FolderNode> folders = new ArrayList<FolderNode>();

    /**
     * The live list of files; callers add to it.
     */
    public final List<FileNode> getFiles() {
        return files;
    }

    /**
     * The live list of subfolders; callers add to it.
     */
    public final List<FolderNode> getFolders() {
        return folders;
    }
}
