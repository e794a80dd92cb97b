package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import android.os.Parcel;
import android.os.Parcelable;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFolderManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.FileNode;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.ItemRepositoryQuery;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.FolderNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * The sources a restore can take from: the folders of the user's vault that hold backed-up
 * files (each device backs up into its own folder at the top of the vault), and the listing of a
 * folder's files.
 */
public class RestoreUtils {

    /**
     * A folder of the vault a restore can take from: its name, path, the size of its files and
     * a description (how many files it holds).
     */
    public static class MobileFolder implements Parcelable {

        private final String name;
        private final String path;
        private final long size;
        private final String description;

        public MobileFolder(String name, String path, long size, String description) {
            this.name = name;
            this.path = path;
            this.size = size;
            this.description = description;
        }

        MobileFolder(Parcel in) {
            name = in.readString();
            path = in.readString();
            size = in.readLong();
            description = in.readString();
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }

        public long getSize() {
            return size;
        }

        public String getDescription() {
            return description;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(path);
            dest.writeLong(size);
            dest.writeString(description);
        }

        public static final Parcelable.Creator<MobileFolder> CREATOR = new Parcelable.Creator<MobileFolder>() {
            @Override
            public MobileFolder createFromParcel(Parcel in) {
                return new MobileFolder(in);
            }

            @Override
            public MobileFolder[] newArray(int size) {
                return new MobileFolder[size];
            }
        };
    }

    private final ApiConfigManager apiConfigManager;
    private final Provider<RemoteFolderManager> remoteFolderManagerProvider;

    @Inject
    public RestoreUtils(ApiConfigManager apiConfigManager, Provider<RemoteFolderManager> remoteFolderManagerProvider) {
        this.apiConfigManager = apiConfigManager;
        this.remoteFolderManagerProvider = remoteFolderManagerProvider;
    }

    /**
     * The top folders of the vault that hold files, with their sizes; blocks on the server.
     */
    public ArrayList<MobileFolder> getMobileFolders() throws ModelException {
        ArrayList<MobileFolder> folders = new ArrayList<MobileFolder>();
        FolderNode root = list("/");
        if (root == null || root.getFolders() == null) {
            return folders;
        }
        for (FolderNode folder : root.getFolders()) {
            String path = pathOf(folder);
            List<FileNode> files = listFiles(path);
            if (files.isEmpty()) {
                continue;
            }
            long size = 0;
            for (FileNode file : files) {
                size += Math.max(0L, file.getSize());
            }
            folders.add(new MobileFolder(folder.getName(), path, size, String.valueOf(files.size())));
        }
        return folders;
    }

    /**
     * The files of the folder and of its subfolders; blocks on the server.
     */
    public List<FileNode> listFiles(String path) throws ModelException {
        List<FileNode> files = new ArrayList<FileNode>();
        collect(path, files);
        return files;
    }

    private void collect(String path, List<FileNode> files) throws ModelException {
        FolderNode node = list(path);
        if (node == null) {
            return;
        }
        if (node.getFiles() != null) {
            files.addAll(node.getFiles());
        }
        if (node.getFolders() != null) {
            for (FolderNode sub : node.getFolders()) {
                collect(pathOf(sub), files);
            }
        }
    }

    private FolderNode list(String path) throws ModelException {
        FolderDetailQueryParameters query = new FolderDetailQueryParameters();
        List<Path> branches = new ArrayList<Path>();
        branches.add(new Path(path));
        query.setListOfBranches(branches);
        // the listing comes page by page; a page size of 0 would stop it
        query.setCount(100);
        ItemRepositoryQuery repository = new ItemRepositoryQuery();
        repository.setRepositoryName(apiConfigManager.getRepositoryName());
        return remoteFolderManagerProvider.get().listFolder(repository, query);
    }

    /**
     * The vault path of a node: its parent's path and its name (a file's name may be its path).
     */
    public static String pathOf(FileNode node) {
        String parent = node.getParentPath() != null ? node.getParentPath().getPath() : null;
        if (parent == null || parent.length() == 0 || "/".equals(parent)) {
            // a vault file listed without its parent is named by its whole path
            return node.getName().startsWith("/") ? node.getName() : "/" + node.getName();
        }
        return (parent.endsWith("/") ? parent : parent + "/") + node.getName();
    }
}
