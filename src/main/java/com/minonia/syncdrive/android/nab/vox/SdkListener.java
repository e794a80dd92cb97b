package com.minonia.syncdrive.android.nab.vox;

/**
 * Told when the sync SDK's services stop; SdkAccess then forgets its listeners.
 */
public interface SdkListener {
    void onSdkStopped();
}
