/*
 * Builds LocalFileBrowser instances rooted at the device's external storage. When only documents
 * are wanted, it first turns the configured extension text into a set of lowercase extensions
 * without dots.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl;

import android.os.Environment;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;

/**
 * Makes browsers of the device's external storage.
 */
public class LocalFileBrowserFactory {

    private final ApiConfigManager apiConfigManager;

    @Inject
    public LocalFileBrowserFactory(ApiConfigManager apiConfigManager) {
        this.apiConfigManager = apiConfigManager;
    }

    /**
     * @param documentsOnly list only files with a document extension of the configuration
     */
    public LocalFileBrowser create(boolean documentsOnly) {
        // Left empty when documentsOnly is false, because the browser then lists files without
        // looking at the set.
        Set<String> extensions = new HashSet<String>();
        if (documentsOnly) {
            String configured = apiConfigManager.getDocumentFileExtensions();
            if (configured != null) {
                // Splits on runs of commas, semicolons or whitespace and strips one leading dot.
                // For example, ".PDF, doc;;txt" gives pdf, doc and txt. Empty pieces, such as the
                // one a leading separator produces, are dropped.
                for (String extension : configured.split("[,;\\s]+")) {
                    String trimmed = extension.trim();
                    if (trimmed.startsWith(".")) {
                        trimmed = trimmed.substring(1);
                    }
                    if (trimmed.length() > 0) {
                        extensions.add(trimmed.toLowerCase(Locale.US));
                    }
                }
            }
        }
        return new LocalFileBrowser(Environment.getExternalStorageDirectory(), documentsOnly, extensions);
    }
}
