package com.bridato.syncdrive.android.model.datalayer.api.dv.user;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.Usage;

/**
 * Storage usage of the signed-in user.
 */
public interface UsageManager {

    /**
     * @param throwOnLoginError when false, a login or connection failure gives a placeholder
     *            usage instead of an exception
     */
    Usage getUsage(boolean throwOnLoginError) throws ModelException;
}
