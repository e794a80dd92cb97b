package com.bridato.syncdrive.android.model.application;

/**
 * Shows errors and warnings that come from background work.
 */
public interface ErrorListener {

    /**
     * @param code the error code, for example "err_backup_on_mobile"
     */
    void onError(String code);

    /**
     * Shows the warning screen of an action that could not go on.
     */
    void showWarningDialog();
}
