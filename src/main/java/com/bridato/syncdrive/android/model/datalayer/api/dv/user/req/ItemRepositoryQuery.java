package com.bridato.syncdrive.android.model.datalayer.api.dv.user.req;

/**
 * Names the repository a request goes to: its name, the name formatted for the server, and the
 * account it belongs to.
 */
public class ItemRepositoryQuery {

    private String repositoryName;
    private String formattedName;
    private String accountId;

    public final String getRepositoryName() {
        return repositoryName;
    }

    public final void setRepositoryName(String repositoryName) {
        this.repositoryName = repositoryName;
    }

    public final void setFormattedName(String formattedName) {
        this.formattedName = formattedName;
    }

    public final void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * The repository as the server names it: the formatted name when one was set, else the name.
     */
    public final String getRepository() {
        return formattedName != null && formattedName.length() > 0 ? formattedName : repositoryName;
    }
}
