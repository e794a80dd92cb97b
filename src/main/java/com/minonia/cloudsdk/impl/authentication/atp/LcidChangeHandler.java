/*
 * Listener for LCID changes that holds the manager but does nothing when lcidChanged is called.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

class LcidChangeHandler implements LcidChangeListener {

    final ATPAuthenticationManager authenticationManager;

    LcidChangeHandler(ATPAuthenticationManager manager) {
        this.authenticationManager = manager;
    }

    @Override
    public void lcidChanged() {
    }
}
