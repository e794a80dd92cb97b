package com.bridato.lcc.mm.model;

/**
 * The server's answer to a message import: how many messages it stored and how many it refused.
 */
public class ImportResults extends MMObject {

    protected Integer importedCount;
    protected Integer failedCount;

    public ImportResults() {
        _className = "ImportResults";
    }

    public Integer getImportedCount() {
        return importedCount;
    }

    public void setImportedCount(Integer value) {
        this.importedCount = value;
    }

    public Integer getFailedCount() {
        return failedCount;
    }

    public void setFailedCount(Integer value) {
        this.failedCount = value;
    }
}
