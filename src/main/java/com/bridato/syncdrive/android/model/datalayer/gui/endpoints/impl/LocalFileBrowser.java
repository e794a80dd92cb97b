package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl;

import com.minonia.cloudsdk.utils.ContentType;
import com.minonia.cloudsdk.utils.DescriptionItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Walks the folders below a root and lists the files a visitor accepts as description items.
 * Hidden files and folders (name starting with a dot) are skipped; with documentsOnly, so are
 * files whose extension is not a document extension. The walk stops as soon as the visitor says
 * it is cancelled, and the visitor is then told once.
 */
public class LocalFileBrowser {

    /**
     * Decides which files are listed and whether the walk goes on.
     */
    public interface FileTypeVisitor {

        boolean accept(File file);

        boolean isCancelled();

        void onCancelled();
    }

    private final File root;
    private final boolean documentsOnly;
    private final Set<String> documentExtensions;
    private FileTypeVisitor fileVisitor;

    LocalFileBrowser(File root, boolean documentsOnly, Set<String> documentExtensions) {
        this.root = root;
        this.documentsOnly = documentsOnly;
        this.documentExtensions = documentExtensions;
    }

    public final void setFileVisitor(FileTypeVisitor fileVisitor) {
        this.fileVisitor = fileVisitor;
    }

    /**
     * The files found; empty when the root can't be read. Items found before a cancel are kept.
     */
    public final List<DescriptionItem> listFiles() {
        List<DescriptionItem> items = new ArrayList<DescriptionItem>();
        boolean[] cancelled = new boolean[1];
        walk(root, items, cancelled);
        if (cancelled[0] && fileVisitor != null) {
            fileVisitor.onCancelled();
        }
        return items;
    }

    private void walk(File folder, List<DescriptionItem> items, boolean[] cancelled) {
        File[] children = folder != null ? folder.listFiles() : null;
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (fileVisitor != null && fileVisitor.isCancelled()) {
                cancelled[0] = true;
                return;
            }
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                walk(child, items, cancelled);
                if (cancelled[0]) {
                    return;
                }
            } else if (isListed(child) && (fileVisitor == null || fileVisitor.accept(child))) {
                items.add(toDescriptionItem(child));
            }
        }
    }

    private boolean isListed(File file) {
        return !documentsOnly || documentExtensions.contains(extensionOf(file.getName()));
    }

    private static String extensionOf(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot + 1).toLowerCase(Locale.US) : "";
    }

    private static DescriptionItem toDescriptionItem(File file) {
        DescriptionItem item = new DescriptionItem();
        String name = file.getName();
        item.setLocalFilePath(file.getAbsolutePath());
        item.setIdPathFile(file.getAbsolutePath());
        item.setFileName(name);
        item.setExtension(extensionOf(name));
        item.setSize(file.length());
        item.setContentType(new ContentType("", file.length()));
        item.setCreationDate(new Date(file.lastModified()));
        item.setAdapterType("DOCUMENT");
        return item;
    }
}
