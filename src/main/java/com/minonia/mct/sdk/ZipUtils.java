package com.minonia.mct.sdk;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Packs files into a zip and unpacks it again (the MMS attachments travel as one zip).
 */
public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * Zips the given files, each under its own name; a folder is zipped with its contents, under
     * paths relative to the folder's parent. Missing files are skipped.
     */
    public static void zip(List<File> files, File zip) throws IOException {
        File parent = zip.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zip)));
        try {
            for (File file : files) {
                if (file.exists()) {
                    add(out, file, file.getName());
                }
            }
        } finally {
            out.close();
        }
    }

    /**
     * Zips one file, or a folder with its contents.
     */
    public static void zip(File file, File zip) throws IOException {
        zip(Collections.singletonList(file), zip);
    }

    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            if (children != null) {
                for (File child : children) {
                    add(out, child, name + "/" + child.getName());
                }
            }
        } else {
            out.putNextEntry(new ZipEntry(name));
            InputStream in = new BufferedInputStream(new FileInputStream(file));
            try {
                IOUtils.copy(in, out);
            } finally {
                in.close();
            }
            out.closeEntry();
        }
    }

    /**
     * Unpacks the zip into dir, which is created when missing. An entry that would land outside
     * dir is refused.
     */
    public static void unzip(File zip, File dir) throws IOException {
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        String root = dir.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    File parent = target.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                    try {
                        IOUtils.copy(in, out);
                    } finally {
                        out.close();
                    }
                }
                in.closeEntry();
            }
        } finally {
            in.close();
        }
    }
}
