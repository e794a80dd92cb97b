package com.bridato.syncdrive.android.ui.util;

import android.content.Context;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.util.RepositoryHelper;
import com.bridato.syncdrive.android.ui.R;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Names of the user's repositories: the name a repository is created under on the server (without
 * the characters a repository name can't hold) and the friendly name shown for it (the default
 * repository shows as the default_repository_name text).
 */
@Singleton
public class RepositoryHelperUtils implements RepositoryHelper, com.minonia.cloudsdk.utils.RepositoryHelper {

    private final Context context;
    private final ApiConfigManager apiConfigManager;

    @Inject
    public RepositoryHelperUtils(Context context, ApiConfigManager apiConfigManager) {
        this.context = context;
        this.apiConfigManager = apiConfigManager;
    }

    /**
     * For example "my/files: 2" becomes "my_files_ 2".
     */
    @Override
    public String formatRepositoryName(String repositoryName) {
        if (repositoryName == null) {
            return null;
        }
        return repositoryName.trim().replaceAll("[/\\\\:*?\"<>|]", "_");
    }

    @Override
    public String getFriendlyRepoName(String repositoryName) {
        if (!TextUtils.isEmpty(repositoryName) && repositoryName.equalsIgnoreCase(apiConfigManager.getRepositoryName())) {
            return context.getString(R.string.default_repository_name);
        }
        return repositoryName;
    }
}
