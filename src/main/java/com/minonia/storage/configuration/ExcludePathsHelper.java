package com.minonia.storage.configuration;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tells which local files are not to be backed up: the application's own folders (cache,
 * temporary, thumbnail, log and download folders from the {@link PathsConfig}, the last being
 * copies of what is already in the cloud), files in hidden folders or hidden themselves, and for
 * documents also the application's private directories.
 */
public class ExcludePathsHelper {

    private volatile List<String> mExcludedPaths = Collections.emptyList();

    /**
     * Reads the folders to leave out from the configuration; call again when it changes.
     */
    public void loadExcludedPaths(PathsConfig pathsConfig) {
        List<String> paths = new ArrayList<String>();
        if (pathsConfig != null) {
            addFolder(paths, pathsConfig.getCachePath());
            addFolder(paths, pathsConfig.getTempPath());
            addFolder(paths, pathsConfig.getThumbnailPath());
            addFolder(paths, pathsConfig.getLogPath());
            addFolder(paths, pathsConfig.getDownloadPath());
        }
        mExcludedPaths = paths;
    }

    /**
     * @param path absolute path of a local file of the given kind
     * @return true when the file is to be left out
     */
    public boolean isExcluded(String path, ExcludePathsHelper$ContentType contentType, PathsConfig pathsConfig) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        if (mExcludedPaths.isEmpty() && pathsConfig != null) {
            loadExcludedPaths(pathsConfig);
        }
        if (isHidden(path)) {
            return true;
        }
        for (String folder : mExcludedPaths) {
            if (path.startsWith(folder)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Document check: as {@link #isExcluded}, and files in the application's private directories
     * are left out too.
     */
    public boolean isFileExcluded(File file, Context context, PathsConfig pathsConfig) {
        if (file == null) {
            return true;
        }
        String path = file.getAbsolutePath();
        if (context != null) {
            List<String> privateDirs = new ArrayList<String>();
            addDir(privateDirs, context.getFilesDir());
            addDir(privateDirs, context.getCacheDir());
            addDir(privateDirs, context.getExternalCacheDir());
            File externalFiles = context.getExternalFilesDir(null);
            addDir(privateDirs, (externalFiles == null) ? null : externalFiles.getParentFile());
            for (String dir : privateDirs) {
                if (path.startsWith(dir)) {
                    return true;
                }
            }
        }
        return isExcluded(path, ExcludePathsHelper$ContentType.DOCUMENTS, pathsConfig);
    }

    /**
     * A path is hidden when one of its names starts with '.'.
     */
    private static boolean isHidden(String path) {
        return path.contains("/.") || path.startsWith(".");
    }

    private static void addFolder(List<String> paths, String folder) {
        if (!TextUtils.isEmpty(folder)) {
            paths.add(folder.endsWith("/") ? folder : folder + "/");
        }
    }

    private static void addDir(List<String> paths, File dir) {
        if (dir != null) {
            addFolder(paths, dir.getAbsolutePath());
        }
    }
}
