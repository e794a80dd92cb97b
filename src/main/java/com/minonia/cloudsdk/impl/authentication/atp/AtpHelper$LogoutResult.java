/*
 * The login result callback, reused for logout requests; it keeps its own reference to the same
 * helper.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

/**
 * The Class LogoutResult.
 *
 */
public class AtpHelper$LogoutResult extends AtpHelper$LoginResult {

    final AtpHelper atpHelper;

    protected AtpHelper$LogoutResult(final AtpHelper atpHelper) {
        super(atpHelper);
        this.atpHelper = atpHelper;
    }
}
